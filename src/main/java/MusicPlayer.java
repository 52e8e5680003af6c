/*
 * Plays MIDI tracks from bundled resources: the constructor reads every path fully into midiData
 * once, and later starts build a fresh Player from those cached bytes. play and requestStop only
 * record requests, and applyPending carries them out, doing the stop before the start. An index of
 * -1 turns play into a vibration instead of a track. Track 0, or any play made with loop set,
 * repeats without end.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer {
	public Player player;

	private String[] resourcePaths = { "/audio/titulo.mid" };

	public static byte[][] midiData = null;
	public static int trackCount = 0;

	/**
	 * Deferred play request, kept until applyPending consumes it.
	 */
	private boolean pendingPlay;
	private int pendingIndex;

	public boolean loop;
	public boolean pendingStop;

	public MusicPlayer() {
		init();
	}

	private void init() {
		pendingPlay = false;
		trackCount = resourcePaths.length;
		loadMidiData();
	}

	private void loadMidiData() {
		midiData = new byte[trackCount][];
		try {
			for (int i = 0; i < trackCount; i++) {
				InputStream in = getClass().getResourceAsStream(resourcePaths[i]);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] chunk = new byte[40];
				int read = 0;
				boolean eof = false;
				// Copies the stream in 40-byte chunks until read reports -1, yielding to other
				// threads on each pass.
				while (!eof) {
					Thread.yield();
					for (int j = 0; j < chunk.length; j++) {
						chunk[j] = 0;
					}
					try {
						read = in.read(chunk, 0, chunk.length);
					} catch (Exception e) {
					}
					if (read != -1) {
						out.write(chunk, 0, read);
					} else {
						eof = true;
					}
				}
				midiData[i] = out.toByteArray();
				in.close();
			}
		} catch (Exception e) {
		}
	}

	public final void applyPending() {
		// Stop runs first, so a stop and a play requested before the same applyPending end with
		// the new track playing.
		if (pendingStop) {
			release();
			pendingStop = false;
		}
		if (pendingPlay) {
			pendingPlay = false;
			startTrack(pendingIndex);
		}
	}

	private void createPlayer(int index) {
		try {
			ByteArrayInputStream stream = new ByteArrayInputStream(midiData[index]);
			player = Manager.createPlayer(stream, "audio/midi");
			player.realize();
			if (player.getState() != Player.REALIZED)
				Thread.yield();
			stream.close();
		} catch (Exception e) {
		}
	}

	public final void play(int index, boolean loop) {
		if (index != -1) {
			pendingPlay = true;
			pendingIndex = index;
			this.loop = loop;
		} else {
			vibrate(index);
		}
	}

	private static void vibrate(int index) {
		// Vibrates for 700 ms only when asked with index -1 and vibrationSetting is not 1.
		if (MainCanvas.vibrationSetting != 1 && index == -1) {
			Display.getDisplay(CuandoVasAMorirMidlet.myMIDlet).vibrate(700);
		}
	}

	private void startTrack(int index) {
		// Does nothing when musicSetting is 1 or the index is outside 0 to trackCount - 1.
		if (MainCanvas.musicSetting == 1 || index < 0 || index >= trackCount)
			return;

		try {
			if (player != null)
				release();
			createPlayer(index);
			if (player != null) {
				// loop is one-shot: it is cleared once it sets an endless loop count of -1, so the
				// next play must ask again.
				if (index == 0 || loop) {
					loop = false;
					player.setLoopCount(-1);
				}
				if (player.getState() != Player.PREFETCHED)
					player.prefetch();
				player.start();
			}
		} catch (Exception e) {
		}
	}

	public final void requestStop() {
		pendingStop = true;
	}

	/**
	 * Steps the player down by state, stopping it when STARTED, deallocating it when PREFETCHED
	 * and closing it when REALIZED or UNREALIZED. The finally block sets the reference to null
	 * even if a step throws.
	 */
	public final void release() {
		if (player != null) {
			try {
				if (player.getState() == Player.STARTED) {
					player.stop();
					if (player.getState() != Player.PREFETCHED)
						Thread.yield();
				}
				if (player.getState() == Player.PREFETCHED) {
					player.deallocate();
					if (player.getState() != Player.REALIZED)
						Thread.yield();
				}
				if (player.getState() == Player.REALIZED || player.getState() == Player.UNREALIZED) {
					player.close();
					if (player.getState() != Player.CLOSED)
						Thread.yield();
				}
			} catch (Exception e) {
				if (player != null)
					player.close();
			} finally {
				if (player != null)
					player = null;
			}
		}
	}
}

/*
 * Runs the app's lifecycle: the first start builds the MainCanvas, shows it, vibrates briefly and
 * starts its loop, while later starts only ask for a redraw. Pausing releases music, and
 * destroying syncs storage before dropping the canvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CuandoVasAMorirMidlet extends MIDlet {
	public static CuandoVasAMorirMidlet myMIDlet;
	public static MainCanvas myGame;

	public void startApp() {
		// myGame doubles as the first-start flag, and destroyApp nulls it, so a start after
		// destroy rebuilds everything.
		if (myGame == null) {
			myMIDlet = this;
			myGame = new MainCanvas();
			Display.getDisplay(this).setCurrent(myGame);
			Display.getDisplay(this).vibrate(50);
			myGame.startGameLoop();
		} else {
			MainCanvas.requestRedraw();
		}
	}

	public void pauseApp() {
		myGame.releaseMusic();
	}

	public void destroyApp(boolean unconditional) {
		if (myGame != null) {
			// Record store is synced before the music player is released.
			myGame.syncRecordStore(true);
			if (myGame.music != null) {
				myGame.music.release();
			}
			if (MainCanvas.screenState != -1) {
				MainCanvas.screenState = -1;
			}
			myGame = null;
		}
		notifyDestroyed();
	}
}

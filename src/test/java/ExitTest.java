/*
 * Makes a first run to the main menu and declines the exit question once. It then confirms the
 * question and checks that the MIDlet is gone and the settings were written to the record store.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Exit asks first, then ends the MIDlet and saves the settings. */
public class ExitTest {
	@Test
	public void exitAsksFirstThenEndsTheGameAndSavesTheSettings() throws Exception {
		Phone.firstRunToMainMenu();
		Phone.choose("Exit");
		Phone.waitFor(8);
		// The right soft key declines and goes back to the main menu.
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(7);
		Phone.choose("Exit");
		Phone.waitFor(8);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(-1, MainCanvas.screenState);
		assertNull("destroyed", CuandoVasAMorirMidlet.myGame);

		// With false, opening fails unless the exit created the store.
		RecordStore store = RecordStore.openRecordStore("CVAMKMML", false);
		byte[] record = store.getRecord(store.enumerateRecords(null, null, false).nextRecordId());
		store.closeRecordStore();
		assertEquals(173, record.length);
		// language 0, sound off, vibration 1, difficulty -1, tutorial done
		assertArrayEquals(new byte[] { 0, 1, 1, -1, 1 }, new byte[] { record[0], record[1], record[2], record[3], record[4] });
	}
}

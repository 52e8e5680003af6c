import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.nio.file.Files;

import org.junit.Test;

/** The next launch reads the saved settings back and skips the first-run menus. */
public class NextLaunchTest {
	@Test
	public void theNextLaunchGoesStraightToLoadingInTheSavedLanguageAndSound() throws Exception {
		// The record store lives in files under user.home, as on a phone it outlives the MIDlet.
		System.setProperty("user.home", Files.createTempDirectory("phone").toString());
		Phone.launch("--rms", "file");
		Phone.waitFor(3);
		Phone.choose(MainCanvas.texts[2]);
		Phone.waitFor(4);
		Phone.press(Phone.UP, Phone.FIRE);
		Phone.waitFor(6);
		Phone.press(Phone.FIRE);
		Phone.waitFor(7);
		Phone.press(Phone.UP, Phone.FIRE);
		Phone.waitFor(8);
		Phone.press(Phone.FIRE);
		assertNull(CuandoVasAMorirMidlet.myGame);

		MainCanvas.language = 0;
		MainCanvas.musicSetting = 1;
		MainCanvas.tutorialDone = 0;
		Phone.launch("--rms", "file");
		// No key is pressed: loading comes without the language and sound menus.
		Phone.waitFor(5);
		assertEquals(1, MainCanvas.language);
		assertEquals("Cargando...", MainCanvas.texts[14]);
		assertEquals(0, MainCanvas.musicSetting);
		assertNotNull("the Spanish logo", MainCanvas.images[12]);
		assertNull(MainCanvas.images[13]);
		Phone.waitFor(6);
	}
}

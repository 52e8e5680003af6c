/*
 * Follows a first run from launch through the intro, splash, language and sound menus, loading and
 * title to the main menu. Along the way it checks the state that each screen leaves behind.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.media.Player;

import org.junit.Test;

/** Launch, the first-run menus, loading and title. */
public class LaunchTest {
	@Test
	public void firstRunGoesThroughIntroSplashFirstRunMenusLoadingAndTitleToTheMainMenu() throws Exception {
		Phone.launch();
		Phone.waitFor(1);
		assertNotNull("a light frame of the intro", MainCanvas.images[4]);
		Phone.waitFor(2);
		Phone.waitFor(3);
		assertEquals("English", MainCanvas.texts[0]);
		assertEquals("first run", 0, MainCanvas.tutorialDone);
		Phone.press(Phone.FIRE);
		Phone.waitFor(4);
		assertEquals("Sound off", Phone.selectedRow());
		// UP from Sound off reaches Sound on, which is stored as musicSetting 0.
		Phone.press(Phone.UP, Phone.FIRE);
		assertEquals("sound on", 0, MainCanvas.musicSetting);
		Phone.waitFor(6);
		assertEquals("five frames of the bar, then the title", 6, MainCanvas.subState);
		assertEquals("loading sets the tutorial flag", 1, MainCanvas.tutorialDone);
		assertEquals("title music", Player.STARTED, CuandoVasAMorirMidlet.myGame.music.player.getState());
		// Twenty frames pass with no key and the title stays up; any key, here 3, goes on to the
		// main menu.
		Phone.frames(20);
		assertEquals("title waits for a key", 6, MainCanvas.screenState);
		Phone.press('3');
		Phone.waitFor(7);
		assertEquals("Start the test", Phone.selectedRow());
	}
}

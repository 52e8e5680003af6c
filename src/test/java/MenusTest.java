/*
 * Checks the menus reached from the main menu and the ScrollMenu rules, reading the statics of
 * MainCanvas and ScrollMenu after each key. The first run happens once for the class, and each
 * test starts by waiting for the main menu, so each one must end there. Static state carries over
 * between tests, which is why the scroll test restores ScrollMenu.maxVisible in a finally block.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Language, sound, options, about, more games, and pause and resume by the phone, from the main menu, and the ScrollMenu rules; each test ends there. */
public class MenusTest {
	@BeforeClass
	public static void firstRun() throws Exception {
		Phone.firstRunToMainMenu();
	}

	@Before
	public void atTheMainMenu() throws Exception {
		Phone.waitFor(7);
	}

	/** From the options menu, the sound menu's row, and back. */
	private static void sound(String row) throws InterruptedException {
		Phone.choose("Sound");
		Phone.waitFor(4);
		Phone.choose(row);
		Phone.waitFor(11);
	}

	@Test
	public void optionsSoundOnStartsTheTitleMusicAndOffReleasesIt() throws Exception {
		Phone.choose("Options");
		Phone.waitFor(11);
		sound("Sound on");
		assertEquals(0, MainCanvas.musicSetting);
		// Sound on starts the title music at once; Sound off releases the player and leaves the
		// field null.
		assertEquals("started", Player.STARTED, CuandoVasAMorirMidlet.myGame.music.player.getState());
		sound("Sound off");
		assertEquals(1, MainCanvas.musicSetting);
		assertNull("released", CuandoVasAMorirMidlet.myGame.music.player);
		Phone.press(Phone.RIGHT_SOFT);
	}

	@Test
	public void optionsLanguageReloadsTheTextsAndSwitchesTheLogo() throws Exception {
		Phone.choose("Options");
		Phone.waitFor(11);
		Phone.choose("Language");
		Phone.waitFor(3);
		// Picking a language reloads the texts, so the options rows then read in Spanish, and only
		// that language's logo stays loaded.
		Phone.choose("Español");
		Phone.waitFor(11);
		assertEquals("Sonido", Phone.selectedRow());
		assertNotNull("logoJuegoEsp", MainCanvas.images[12]);
		assertNull(MainCanvas.images[13]);
		// The Language row now carries its Spanish name; choosing English swaps the logos back.
		Phone.choose("Idioma");
		Phone.waitFor(3);
		Phone.choose("English");
		Phone.waitFor(11);
		assertEquals("Sound", Phone.selectedRow());
		assertNull(MainCanvas.images[12]);
		assertNotNull("logoJuegoIngles", MainCanvas.images[13]);
		Phone.press(Phone.RIGHT_SOFT);
	}

	@Test
	public void optionsFromTheMainMenuGoBackThereOnTheRightSoftKey() throws Exception {
		Phone.choose("Options");
		Phone.waitFor(11);
		Phone.choose("Language");
		Phone.waitFor(3);
		// Each right soft key goes back one level: from the language menu to options, then from
		// options to the main menu.
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(11);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(7);
	}

	@Test
	public void aboutShowsItsTextUntilTheRightSoftKey() throws Exception {
		Phone.choose("About");
		Phone.waitFor(10);
		// Fire and digit keys leave the about screen as it is.
		Phone.press(Phone.FIRE, '5');
		assertEquals(10, MainCanvas.screenState);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(7);
	}

	@Test
	public void moreGamesComesBackToTheMenuWhenThePhoneNeedNotCloseTheGame() throws Exception {
		// From the first row, UP wraps to the last row, Exit, and a second UP moves on to More
		// games.
		Phone.press(Phone.UP, Phone.UP);
		assertEquals("More games", Phone.selectedRow());
		Phone.press(Phone.FIRE);
		Phone.waitFor(7);
		// previousScreen 7 shows that the main menu was entered anew, with its selection reset to
		// the first row.
		assertEquals("the menu was set up anew", 7, MainCanvas.previousScreen);
		assertEquals(0, ScrollMenu.selected);
	}

	@Test
	public void pauseReleasesTheMusicAndResumeRedraws() throws Exception {
		Phone.choose("Options");
		Phone.waitFor(11);
		sound("Sound on");
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(7);
		MainCanvas game = CuandoVasAMorirMidlet.myGame;
		assertEquals("playing", Player.STARTED, game.music.player.getState());
		// As the emulator calls them when its window is minimised and restored.
		MIDletAccess phone = MIDletBridge.getMIDletAccess(CuandoVasAMorirMidlet.myMIDlet);
		// Pausing the MIDlet releases the player; resuming only asks for a redraw and keeps the
		// same canvas.
		phone.pauseApp();
		assertNull(game.music.player);
		MainCanvas.redrawRequested = false;
		phone.startApp();
		assertTrue(MainCanvas.redrawRequested);
		assertSame("the same game goes on", game, CuandoVasAMorirMidlet.myGame);
	}

	@Test
	public void selectionWrapsAtBothEndsAndALongListScrolls() throws Exception {
		// UP from the first row wraps to Exit, and DOWN from there wraps back to the first row.
		Phone.press(Phone.UP);
		assertEquals("Exit", Phone.selectedRow());
		Phone.press(Phone.DOWN);
		assertEquals("Start the test", Phone.selectedRow());

		// Three visible rows force the five-row language list to scroll; finally restores 6 so the
		// later tests see the usual menus.
		ScrollMenu.maxVisible = 3;
		try {
			Phone.choose("Options");
			Phone.waitFor(11);
			Phone.choose("Language");
			Phone.waitFor(3);
			// One row's height plus the gap is how far the list moves for each scrolled row.
			int step = ScrollMenu.rowHeight + ScrollMenu.rowGap;
			Phone.press(Phone.DOWN, Phone.DOWN);
			assertEquals("rows 0 to 2 still show", 0, ScrollMenu.firstVisible);
			assertEquals(ScrollMenu.baseY, ScrollMenu.listY);
			// Selecting row 3 of rows 0 to 4 shows rows 1 to 3 and moves the list up one step.
			Phone.press(Phone.DOWN);
			assertEquals(1, ScrollMenu.firstVisible);
			assertEquals(3, ScrollMenu.lastVisible);
			assertEquals(ScrollMenu.baseY - step, ScrollMenu.listY);
			// This reaches row 4, then DOWN wraps to row 0 and the list returns to its top.
			Phone.press(Phone.DOWN, Phone.DOWN);
			assertEquals("back to the top", 0, ScrollMenu.firstVisible);
			assertEquals(ScrollMenu.baseY, ScrollMenu.listY);
			// UP from row 0 wraps to row 4, which shows rows 2 to 4, so the list moves up two
			// steps.
			Phone.press(Phone.UP);
			assertEquals("the end of the list", 4, ScrollMenu.selected);
			assertEquals(2, ScrollMenu.firstVisible);
			assertEquals(ScrollMenu.baseY - 2 * step, ScrollMenu.listY);
		} finally {
			ScrollMenu.maxVisible = 6;
		}
		// Back to options, then to the main menu.
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(11);
		Phone.press(Phone.RIGHT_SOFT);
	}
}

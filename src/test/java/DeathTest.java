/*
 * Drives the death test through MicroEmulator with the Phone helper, and after each key checks the
 * static fields of OptionsScreen. The first run to the main menu happens once for the class, and
 * each test starts by waiting for screen 7. So every test must leave the game at the main menu, or
 * the next one fails after 10 s. The tests cover the full path from name through date and six
 * questions to the tombstone, the pause menu, the rules of both entry stages, and the soft keys.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;

/** The death test and its pause menu, with the rules of its stages; each test starts at the main menu. */
public class DeathTest {
	/**
	 * Read once from the JVM's clock; birth years are written relative to it, so the expected
	 * ages, scores and death years hold in any year.
	 */
	private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

	@BeforeClass
	public static void firstRun() throws Exception {
		Phone.firstRunToMainMenu();
	}

	@Before
	public void atTheMainMenu() throws Exception {
		Phone.waitFor(7);
	}

	/**
	 * The entry text of the current stage, compared with the characters typed so far.
	 */
	private static String input() {
		return OptionsScreen.input.toString();
	}

	/** Name BDM, born on 15 March forty years ago: the questions start with the score 60. */
	private static void nameAndDate() throws InterruptedException {
		Phone.startDeathTest();
		// Multi-tap: 2 twice gives B, then 3 gives D and 6 gives M, so the name is BDM; fire
		// accepts it and opens the date stage.
		Phone.press('2', '2', '3', '6', Phone.FIRE);
		assertEquals(1, OptionsScreen.stage);
		// type skips the slashes, since the date entry keeps them in place itself.
		Phone.type("15/03/" + (YEAR - 40));
		Phone.press(Phone.FIRE);
		assertEquals(2, OptionsScreen.stage);
		// 60 is 100 minus the age of 40, the rule the date test checks again.
		assertEquals(60, OptionsScreen.score);
	}

	@Test
	public void theDeathTestRunsFromNameAndDateThroughSixQuestionsToTheTombstone() throws Exception {
		nameAndDate();
		String[] answers = { "A woman", "A glass now and then", "I quit years ago", "By car", "Fruit and vegetables", "I never worry" };
		for (int i = 0; i < answers.length; i++) {
			// stepIndex counts the questions from 0; one frame after each answer lets the next
			// question be set up before the check.
			assertEquals("question", i, OptionsScreen.stepIndex);
			Phone.choose(answers[i]);
			Phone.frames(1);
		}
		// After the sixth answer the header shows the name, the birth year and the current year
		// plus the final score, 58 here.
		assertEquals("tombstone", 3, OptionsScreen.stage);
		// 60, then 0 %, -5 % (57), 0, 0, +2 % (58), 0; no worst answer: phrase 73 is the cause of death.
		assertEquals("BDM " + (YEAR - 40) + "-" + (YEAR + 58), OptionsScreen.headerText);
		assertEquals("Your heart stops in your sleep. You liked a glass of wine. Quitting smoking paid off."
				+ " You drove like everyone else. You ate your greens.", OptionsScreen.resultText);
		// Fire on the tombstone returns to the main menu, which the next test's setup requires.
		Phone.press(Phone.FIRE);
		Phone.waitFor(7);
	}

	@Test
	public void thePauseMenuContinuesOpensOptionsAndAsksBeforeLeaving() throws Exception {
		Phone.startDeathTest();
		// The right soft key opens the pause menu over the stage as screenState 1, without leaving
		// screen 14.
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals("pause menu", 1, OptionsScreen.screenState);
		Phone.choose("Continue");
		assertEquals("back to the stage", 0, OptionsScreen.screenState);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.choose("Options");
		// Options leaves for the options menu, screen 11; its right soft key comes back to screen
		// 14 with the pause menu still open.
		Phone.waitFor(11);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(14);
		assertEquals("Options goes back to the pause menu", 1, OptionsScreen.screenState);
		Phone.choose("Exit");
		// Exit and Main menu each ask first, on screens 8 and 13; the right soft key declines and
		// returns to the pause menu.
		Phone.waitFor(8);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(14);
		assertEquals(1, OptionsScreen.screenState);
		Phone.choose("Main menu");
		Phone.waitFor(13);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(14);
		// In the pause menu itself, the right soft key closes the menu.
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals("the right soft key goes back to the stage", 0, OptionsScreen.screenState);
		Phone.leaveDeathTest();
	}

	@Test
	public void nameEntryTypesMultiTapAtMostTenCharactersAndNeedsOne() throws Exception {
		Phone.startDeathTest();
		// Three presses of 2 cycle to C; 3 is another key, so D is appended without waiting.
		Phone.press('2', '2', '2', '3');
		assertEquals("a second press within 900 ms changes the letter, another key appends", "CD", input());
		// This is longer than the 900 ms window, so pressing the same key again starts a new
		// letter instead of changing D.
		Thread.sleep(1000);
		Phone.press('3');
		assertEquals("CDD", input());
		// Four deletes on three characters leave the entry empty, and fire then does nothing.
		Phone.press('*', '*', '*', '*', Phone.FIRE);
		assertEquals("OK needs one character", 0, OptionsScreen.stage);
		// Eleven digits still leave the entry at ten characters.
		Phone.type("45454545454");
		assertEquals("GJGJGJGJGG", input());
		Phone.press('*');
		assertEquals("GJGJGJGJG", input());
		Phone.leaveDeathTest();
	}

	@Test
	public void dateEntryKeepsItsPerDigitRulesAndTheYearRange() throws Exception {
		Phone.startDeathTest();
		// A one-letter name is enough to reach the date stage.
		Phone.press('2', Phone.FIRE);
		// Unfilled places show as *, and the slashes stay fixed; a refused digit leaves the entry
		// as it was.
		Phone.type("4323");
		assertEquals("4 refused first, after a 3 only 0 or 1", "3*/**/****", input());
		Phone.type("1 2 1 3 2 3 1");
		assertEquals("31/12/1***", input());
		Phone.press('*', '*');
		assertEquals("* steps back over the slashes", "31/1*/****", input());
		// The 0 completes month 10, followed by the four digits of the current year.
		Phone.type("0" + YEAR);
		Phone.press(Phone.FIRE);
		assertEquals("this year is cleared", "31/10/****", input());
		Phone.type("" + (YEAR - 96));
		Phone.press(Phone.FIRE);
		assertEquals("96 years back is cleared", "31/10/****", input());
		// 95 years back is accepted where 96 was not, giving the score 100 - 95 = 5.
		Phone.type("" + (YEAR - 95));
		Phone.press(Phone.FIRE);
		assertEquals("questions", 2, OptionsScreen.stage);
		assertEquals("100 minus the age", 5, OptionsScreen.score);
		Phone.leaveDeathTest();
	}

	@Test
	public void answersPickTheBonusTableChangeTheScoreAndFillTheResultRows() throws Exception {
		nameAndDate();
		// Expected score after each of the six answers, from 60 down to 14; the final 14 appears
		// in the header as the current year plus 14.
		int[] scores = { 57, 35, 21, 21, 20, 14 };
		String[] answers = { "A man", "A lot, every day", "Two packs and cigars", "On foot", "A bit of everything", "I am always angry" };
		for (int i = 0; i < answers.length; i++) {
			Phone.choose(answers[i]);
			Phone.frames(1);
			assertEquals("score after question " + (i + 1), scores[i], OptionsScreen.score);
		}
		assertEquals("a man picks table A", 0, OptionsScreen.tableIndex);
		assertEquals("BDM " + (YEAR - 40) + "-" + (YEAR + 14), OptionsScreen.headerText);
		// Row 1 holds the first cause of death; the later worst answers go to their question's row 2.
		assertEquals("Your liver gives up. Tobacco cost you years. Work ate your time. You ate a bit of everything."
				+ " You walked everywhere.", OptionsScreen.resultText);
		// The left soft key also leaves the tombstone for the main menu.
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(7);
	}

	@Test
	public void softKeysAndADigitKeyThatAlsoReportsAGameActionKeepTheirOwnBits() throws Exception {
		// A phone whose 2 key also reports the game action UP.
		DeviceFactory.getDevice().getButtons().insertElementAt(new J2SEButton(2, "UP", null, '2', null, null, null, false), 0);
		// Checks that the emulator now maps the 2 key to UP before the game sees any key.
		assertEquals(Canvas.UP, CuandoVasAMorirMidlet.myGame.getGameAction('2'));
		Phone.startDeathTest();
		// The 2 still types A, and the UP press leaves the entry unchanged.
		Phone.press('2', Phone.UP);
		assertEquals("A", input());
		Phone.press(Phone.LEFT_SOFT);
		assertEquals("the left soft key accepts", 1, OptionsScreen.stage);
		Phone.press(Phone.RIGHT_SOFT);
		assertTrue("the right soft key pauses", OptionsScreen.isPaused);
		// The added button is removed before leaving, so later tests in this JVM get the plain
		// keypad again.
		DeviceFactory.getDevice().getButtons().removeElementAt(0);
		Phone.choose("Main menu");
		Phone.waitFor(13);
		// Answers the leave question; the next test's setup then waits for the main menu.
		Phone.press(Phone.FIRE);
	}
}

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet suite in MicroEmulator with no display, as the phone does, and
 * presses keys through the canvas. Each test class runs in a JVM of its own (see pom.xml).
 */
final class Phone {
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, FIRE = -5;

	static void launch(String... options) throws InterruptedException {
		List<String> args = new ArrayList<String>(Arrays.asList("--rms", "memory", "--appclassloader", "system"));
		args.addAll(Arrays.asList(options));
		args.add("CuandoVasAMorirMidlet");
		Headless.main(args.toArray(new String[0]));
	}

	/** Waits for the screen, at most 10 s, then for two more frames so that it is set up. */
	static void waitFor(int screen) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (MainCanvas.screenState != screen && System.currentTimeMillis() < end) {
			Thread.sleep(5);
		}
		assertEquals("screen", screen, MainCanvas.screenState);
		frames(2);
	}

	static void frames(int n) throws InterruptedException {
		int target = MainCanvas.frameCount + n;
		long end = System.currentTimeMillis() + 1000;
		while (MainCanvas.frameCount < target && System.currentTimeMillis() < end) {
			Thread.sleep(2);
		}
	}

	/** Presses and releases each key, leaving two frames after each so the game reads it. */
	static void press(int... keys) throws InterruptedException {
		for (int key : keys) {
			MainCanvas canvas = CuandoVasAMorirMidlet.myGame;
			canvas.keyPressed(key);
			frames(2);
			canvas.keyReleased(key);
			frames(1);
		}
	}

	static String selectedRow() {
		return MainCanvas.texts[ScrollMenu.items[ScrollMenu.selected]];
	}

	/** Moves down the menu on screen to the row that shows the text and presses fire. */
	static void choose(String row) throws InterruptedException {
		for (int i = 0; i < ScrollMenu.items.length && !row.equals(selectedRow()); i++) {
			press(DOWN);
		}
		assertEquals(row, selectedRow());
		press(FIRE);
	}

	/** Types each digit of the text on the keypad; other characters are skipped. */
	static void type(String digits) throws InterruptedException {
		for (int i = 0; i < digits.length(); i++) {
			if (Character.isDigit(digits.charAt(i))) {
				press(digits.charAt(i));
			}
		}
	}

	/** From the main menu, its first row: the name entry of the death test. */
	static void startDeathTest() throws InterruptedException {
		waitFor(7);
		press(FIRE);
		waitFor(14);
		assertEquals("name entry", 0, OptionsScreen.stage);
	}

	/** From a stage of the death test through the pause menu's Main menu row and its question. */
	static void leaveDeathTest() throws InterruptedException {
		press(RIGHT_SOFT);
		choose("Main menu");
		waitFor(13);
		press(FIRE);
		waitFor(7);
	}

	/** A first run from the start up to the main menu: English, sound off. */
	static void firstRunToMainMenu() throws InterruptedException {
		launch();
		waitFor(3);
		press(FIRE);
		waitFor(4);
		press(FIRE);
		waitFor(6);
		press(FIRE);
		waitFor(7);
	}
}

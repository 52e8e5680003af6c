import static org.junit.Assert.assertEquals;

import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet suite in MicroEmulator with no display, as the phone does, and
 * presses keys through the canvas. Each test class runs in a JVM of its own (see pom.xml).
 */
final class Phone {
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, FIRE = -5;

	static void launch() throws InterruptedException {
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "CuandoVasAMorirMidlet" });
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
		long end = System.currentTimeMillis() + 5000;
		while (MainCanvas.frameCount < target && System.currentTimeMillis() < end) {
			Thread.sleep(2);
		}
	}

	/** Presses and releases each key, leaving two frames after each so the game reads it. */
	static void press(int... keys) throws InterruptedException {
		for (int key : keys) {
			CuandoVasAMorirMidlet.myGame.keyPressed(key);
			frames(2);
			CuandoVasAMorirMidlet.myGame.keyReleased(key);
			frames(1);
		}
	}

	/** A first run from the start up to the main menu: English, sound off. */
	static void firstRunToMainMenu() throws InterruptedException {
		launch();
		waitFor(3);
		press(FIRE);
		waitFor(4);
		press(FIRE);
		waitFor(7);
	}
}

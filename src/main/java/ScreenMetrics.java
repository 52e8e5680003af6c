/**
 * Canvas size and the layout values the screens derive from it. update() reads the size again,
 * so the layout follows the screen of the phone the game runs on.
 */
public final class ScreenMetrics {
	public static int width;
	public static int height;
	public static int centerX;
	public static int centerY;
	public static int logoX;
	public static int barMargin;
	public static int barOffset;
	public static int margin;
	public static int bottomY;

	public static void update() {
		width = CuandoVasAMorirMidlet.myGame.getWidth();
		height = CuandoVasAMorirMidlet.myGame.getHeight();
		centerX = width >> 1;
		centerY = height >> 1;
		logoX = centerX;
		// The loading bar and the entry box leave a sixth of the width free, 40 px on a 240 px
		// screen; the bar's top lies a quarter of the height above the bottom.
		barMargin = width / 6;
		barOffset = height >> 2;
		margin = width / 6;
		// Entry box, tombstone and question list are centred on the middle line.
		bottomY = centerY;
	}
}

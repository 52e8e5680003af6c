import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's two fonts, built on the phone's system fonts. Font 0 is white, for black screens
 * and the red help strip; font 1 is bold red, readable on black screens and on the white entry
 * box. All text is drawn in the font that setFont chose last.
 */
public final class TextRenderer {
	private static final Font[] fonts = new Font[2];
	private static final int[] colors = { 0xffffff, 0xff0000 };

	public static int[] fontHeights = new int[2];
	public static int[] lineHeights = new int[2];
	public static int fontIndex;

	public static void loadFont(int i) {
		fonts[i] = Font.getFont(Font.FACE_PROPORTIONAL, i == 1 ? Font.STYLE_BOLD : Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		fontHeights[i] = fonts[i].getHeight();
		lineHeights[i] = fontHeights[i] + 2;
	}

	public static void setFont(int i) {
		fontIndex = i;
	}

	public static int textWidth(String s) {
		return fonts[fontIndex].stringWidth(s);
	}

	/**
	 * One line at an anchor point. The text is placed here from its size, since lcdui's drawString
	 * refuses VCENTER and an anchor with no vertical part; the latter is taken as TOP.
	 */
	public static void drawText(Graphics g, String s, int x, int y, int anchor) {
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= textWidth(s) >> 1;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= textWidth(s);
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= fontHeights[fontIndex] >> 1;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= fontHeights[fontIndex];
		}
		g.setFont(fonts[fontIndex]);
		g.setColor(colors[fontIndex]);
		g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Breaks s at spaces into lines no wider than w (a single longer word keeps a line of its own)
	 * and centres the block of lines in the box's height h. The anchor's horizontal part aligns each
	 * line in the box.
	 */
	public static void drawText(Graphics g, String s, int x, int y, int w, int h, int anchor) {
		Vector lines = new Vector();
		String line = "";
		int from = 0;
		while (from <= s.length()) {
			int space = s.indexOf(' ', from);
			if (space < 0) {
				space = s.length();
			}
			String word = s.substring(from, space);
			String joined = line.length() == 0 ? word : line + " " + word;
			if (line.length() != 0 && textWidth(joined) > w) {
				lines.addElement(line);
				line = word;
			} else {
				line = joined;
			}
			from = space + 1;
		}
		lines.addElement(line);

		int lineX = x;
		if ((anchor & Graphics.HCENTER) != 0) {
			lineX = x + (w >> 1);
		} else if ((anchor & Graphics.RIGHT) != 0) {
			lineX = x + w;
		}
		int top = y + ((h - lines.size() * lineHeights[fontIndex]) >> 1);
		for (int i = 0; i < lines.size(); i++) {
			drawText(g, (String) lines.elementAt(i), lineX, top + i * lineHeights[fontIndex], anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT));
		}
	}
}

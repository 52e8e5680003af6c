/*
 * Draws and drives a vertical menu of text ids, with all state held in static fields. setItems
 * fixes the list, a window of at most maxVisible rows and the list's y position, then handleInput
 * is called each frame to draw and move the selection. Up and down wrap around, sliding the window
 * by one row and shifting listY so the selected row stays in view. The confirm key sets state 2
 * and returns true, while state 3 makes the next call set finished. A selected label wider than
 * its space scrolls sideways two pixels per frame.
 */
import javax.microedition.lcdui.Graphics;

public final class ScrollMenu {
	public static int state;
	public static boolean finished = false;

	public static int[] items;
	public static int selected;
	public static int maxVisible = 6;
	public static boolean scrollable;
	public static int visibleCount;
	public static int firstVisible;
	public static int lastVisible;

	public static int listY;
	public static int baseY;
	public static int overflowCount;

	/**
	 * Rows are drawn at listY plus rowHeight times their absolute index, so scrolling moves listY
	 * instead of reindexing.
	 */
	public static final int rowHeight = TextRenderer.fontHeights[0] + 6;
	public static final int rowGap = 0;

	public static int listHeight;
	public static int titleTextId;

	public static boolean selectionChanged;

	public static int textScroll;

	public static void loadMenuImages() {
		MainCanvas.loadImage(9);
		MainCanvas.loadImage(14);
		// Loads one of images 12 and 13 by language and unloads the other.
		if (MainCanvas.language == 1) {
			MainCanvas.unloadImage(13);
			MainCanvas.loadImage(12);
		} else {
			MainCanvas.unloadImage(12);
			MainCanvas.loadImage(13);
		}
	}

	public static void cleanup() {
		MainCanvas.unloadImage(9);
		System.gc();
	}

	public static void setItems(int[] itemList, int selectedIndex, int titleId) {
		items = itemList;
		selected = selectedIndex;

		scrollable = maxVisible < items.length;
		// With 8 items and maxVisible 6, the list is scrollable, shows rows 0 to 5 and has an
		// overflowCount of 2.
		visibleCount = maxVisible < items.length ? maxVisible : items.length;

		firstVisible = 0;
		lastVisible = visibleCount - 1;

		listHeight = visibleCount * rowHeight + (visibleCount - 1) * rowGap;
		titleTextId = titleId;
		textScroll = 0;

		// Small screens with six or more items centre the list on screen. Otherwise it is centred
		// between y 69 and the top of image 11. With a height of 160 and image 11 at 20 px high,
		// that gives 69 + 35 - listHeight/2.
		if (ScreenMetrics.height < 128 && items.length >= 6) {
			listY = ScreenMetrics.centerY - (listHeight >> 1);
		} else {
			listY = 69 + (ScreenMetrics.height - 69 - MainCanvas.images[11].getHeight() >> 1)
					- (listHeight >> 1);
		}

		// In the question stage the list starts at the screen's centre, under the question, and
		// handleInput skips the background for it, keeping what is already on screen.
		if (MainCanvas.screenState == 14 && OptionsScreen.screenState == 0 && OptionsScreen.stage == 2) {
			listY = ScreenMetrics.centerY;
		}

		baseY = listY;
		overflowCount = maxVisible < items.length ? items.length - maxVisible : 0;

		finished = false;
		state = 0;
	}

	public static boolean handleInput(Graphics g) {
		switch (state) {
		case 0:
		case 1:
			if (selectionChanged) {
				selectionChanged = false;
			}

			if (MainCanvas.screenState != 14 || OptionsScreen.screenState != 0 || OptionsScreen.stage != 2) {
				drawBackground(g);
			}

			drawItems(g);

			// The first key mask moves the selection down, and the second moves it up.
			if (MainCanvas.isKeyPressed(8448)) {
				selected = selected < items.length - 1 ? selected + 1 : 0;
				if (scrollable) {
					if (selected == 0) {
						// Réinitialiser si on est revenu au début
						firstVisible = 0;
						lastVisible = visibleCount - 1;
						listY = baseY;
					} else if (selected > lastVisible) {
						// Moving below the window slides it by one row and raises listY by a row.
						// With 8 items, going from 5 to 6 shows rows 1 to 6 and takes one row
						// height off listY.
						lastVisible = selected;
						firstVisible = lastVisible - visibleCount + 1;
						listY -= rowHeight + rowGap;
					}
				}
				textScroll = 0;
				selectionChanged = true;
			} else if (MainCanvas.isKeyPressed(4100)) {
				selected = selected > 0 ? selected - 1 : items.length - 1;
				if (scrollable) {
					if (selected == items.length - 1) {
						// Afficher la fin de la liste
						lastVisible = items.length - 1;
						firstVisible = lastVisible - visibleCount + 1;
						// Wrapping to the last item shows the window's end. With an overflowCount
						// of 2, listY sits two rows above baseY.
						listY = baseY - overflowCount * (rowHeight + rowGap);
					} else if (selected < firstVisible) {
						firstVisible = selected;
						lastVisible = firstVisible + visibleCount - 1;
						listY += rowHeight + rowGap;
					}
				}
				textScroll = 0;
				selectionChanged = true;
			} else if (MainCanvas.isKeyPressed(196640)) {
				state = 2;
				return true;
			}

			if (MainCanvas.redrawRequested) {
				MainCanvas.redrawRequested = false;
			}
			break;
		case 2:
		case 3:
			// State 2 keeps returning true on each call until other code changes state, and state
			// 3 sets finished and returns false.
			if (state == 2) {
				return true;
			}
			finished = true;
			break;
		default:
			break;
		}
		return false;
	}

	private static void drawBackground(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, ScreenMetrics.width, ScreenMetrics.height);

		g.drawImage(MainCanvas.images[9], ScreenMetrics.width
				- MainCanvas.images[9].getWidth(), ScreenMetrics.height
				- MainCanvas.images[9].getHeight(), 0);

		// Uses the same condition as setItems, so the logo is skipped only in the compact centred
		// layout.
		if (ScreenMetrics.height >= 128 || items.length < 6) {
			MainCanvas.drawGameLogo(g, ScreenMetrics.logoX, 5, Graphics.TOP | Graphics.HCENTER);
		}
	}

	private static void drawItems(Graphics g) {
		// The title appears only for lists of four items or fewer, fitted in the band from y 69
		// down to listY.
		if (titleTextId != -1 && items.length <= 4) {
			TextRenderer.setFont(1);
			TextRenderer.drawText(g, MainCanvas.texts[titleTextId], 5, 69, ScreenMetrics.width - 10, listY - 69, Graphics.HCENTER);
		}

		int startY = listY;

		int textX = 5 + MainCanvas.images[14].getWidth() + 5;
		for (int i = firstVisible; i <= lastVisible; i++) {
			TextRenderer.setFont(i == selected ? 1 : 0);

			if (i == selected) {
				g.drawImage(MainCanvas.images[14], 5, startY + (rowHeight + rowGap) * i - 6, 0);
				// Clips text to the area right of the highlight image with a 5 px margin, and
				// resets the clip to the full screen afterwards.
				g.setClip(textX, 0, ScreenMetrics.width - (textX + 5), ScreenMetrics.height);
				int textDrawX = textX - textScroll;
				TextRenderer.drawText(g, MainCanvas.texts[items[i]], textDrawX, startY + (rowHeight + rowGap) * i, Graphics.LEFT | Graphics.VCENTER);
				// Once textScroll reaches the label's full width, it resets to minus half the clip
				// width, so the text comes back in from the right.
				if (TextRenderer.textWidth(MainCanvas.texts[items[i]]) > ScreenMetrics.width - (textX + 5)) {
					textScroll += 2;
					if (textScroll >= TextRenderer.textWidth(MainCanvas.texts[items[i]])) {
						textScroll = -(ScreenMetrics.width - (textX + 5) >> 1);
					}
				}
				g.setClip(0, 0, ScreenMetrics.width, ScreenMetrics.height);
			} else {
				g.setClip(textX, 0, ScreenMetrics.width - (textX + 5), ScreenMetrics.height);
				TextRenderer.drawText(g, MainCanvas.texts[items[i]], textX, startY + (rowHeight + rowGap) * i, Graphics.LEFT | Graphics.VCENTER);
				g.setClip(0, 0, ScreenMetrics.width, ScreenMetrics.height);
			}
		}
	}
}

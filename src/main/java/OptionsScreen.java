/*
 * Runs a keypad-driven questionnaire and its pause menu, one frame per paint() call, with all
 * state in static fields. paint() dispatches on screenState. Each stage method runs its own setup
 * on the first frame after stageNeedsInit is raised, then draws and reads keys, and may increment
 * stage. paint() notices that change and raises stageNeedsInit for the next frame. The stages are
 * name entry, then birth date (which seeds score as 100 minus age), then six answer menus that
 * scale score and place text ids into grid, then a result built from grid, birthYear and
 * currentYear plus score.
 */
import java.util.Calendar;

import javax.microedition.lcdui.Graphics;

/**
 * Pause menu plus a four-stage test: name entry, date entry, six answer steps, result. All
 * state is static and is driven one frame at a time from paint().
 */
public final class OptionsScreen
{
	public static boolean isPaused;			// true from the pause menu until the test goes on or is left
	public static int screenState;  			// 0 = stages of the test, 1 = pause menu
	public static boolean menuNeedsInit;		// if the pause menu needs its setup

	/**
	 * Stage of the test: 0 name, 1 date, 2 answer steps, 3 result; the stage methods only ever
	 * move it forward by one.
	 */
	public static int stage;
	/**
	 * Copy of stage taken at the start of each paint(), compared afterwards to detect a stage
	 * change made during that frame.
	 */
	public static int previousStage;
	/**
	 * Raised by paint() on a stage change, by resuming from the pause menu and between answer
	 * steps; each stage method clears it after its setup.
	 */
	public static boolean stageNeedsInit;

	// מדפיסים כל שלב: מספר מופע בטקסטים לבחירה
	public static final int[] stepTextIds = {
        26,
        29,
        34,
        39,
        44,
        49
	};

	// כל שלב: הפניות למספר מופע לטקסטים לבחירה
	public static final int[][] stepAnswerIds = 
	{
		{ 27, 28 },
		{ 30, 31, 32, 33 },
		{ 35, 36, 37, 38 },
		{ 40, 41, 42, 43 },
		{ 45, 46, 47, 48 },
		{ 50, 51, 52, 53 }
	};

	// ערכי תוצאה לכל שלב ובחירה
    public static final int[][] stepValues = {
    	{ -1, -1 },
    	{ 54, 55, 56, 57 },
    	{ 58, 59, 60, 61 },
    	{ 62, 63, 64, 65 },
    	{ 66, 67, 68, 69 },
    	{ 70, 71, 72, 73 },
    };

	// שורת תוצאה לכל שלב ובחירה
    // 1-4 = מספר שורה, -1 = ללא
    public static final int[][] stepRows = {
    	{ -1, -1 },
    	{ 4, 3, 2, 1 },
    	{ 2, 3, 4, 1 },
    	{ 2, 3, 4, 1 },
    	{ 4, 3, 2, 1 },
    	{ 4, 3, 2, 1 }
    };

	// Values, percentage multiplier on score
	public static final int[][] bonusTableA = {
		{ -5, 0 },
		{ 0, -10, -20, -40 },
		{ -30, 0, 5, -40 },
		{ -10, 0, 2, -5 },
		{ 2, -5, -10, -40 },
		{ 0, 2, -10, -30 }
	};
	/**
	 * Same layout as bonusTableA. The answer to step 0 picks the table and is itself scored from
	 * it: answer 0 selects table A and applies -5, answer 1 selects table B and applies 0.
	 */
	public static final int[][] bonusTableB = {
		{ 0, 0 },
		{ 5, -5, -10, -20 },
		{ -15, 0, 5, -30 },
		{ -10, 0, 2, -5 },
		{ 2, -5, -10, -40 },
		{ 0, 2, -10, -30 }
	};
	/**
	 * Indexed as [tableIndex][stepIndex][choice]. Each inner array's length matches stepAnswerIds for
	 * that step.
	 */
	public static final int[][][] bonusTables = { bonusTableA, bonusTableB };

	// Possible images to use in each step
	public static final int[] pickImageIds = {
		17,
		18,
		19
	};
	/**
	 * Chosen as pickImageIds[frameCount % 3], so the image shown depends on the frame on which the
	 * previous stage or step ended.
	 */
	public static int currentImageId; // Currently selected image from pick array
	/**
	 * Index into stepTextIds, stepAnswerIds, stepValues, stepRows and the chosen bonus table; runs
	 * 0 to 5 and is reset to 0 when a date is accepted.
	 */
	public static int stepIndex;

	// Users score
	public static int score;

	// רשת התוצאה
	public static int[][] grid = new int[4][5];
    
    // Items of the pause menu
    public static int[] pauseMenuItems = {
        22,
        10,
        23,
        13
    };

    /**
     * Ticker offset for the scrolling hint line, grown by one pixel per frame and reset to 0 in
     * each text stage's setup.
     */
    public static int scrollX;

    // Input string
    public static StringBuffer input;
    /**
     * Row i holds the characters digit key i cycles through: a press appends row[0], and each
     * further tap replaces the last character with the next entry, wrapping round. For key 2 that
     * is A, B, C, 2, a, b, c, 2, then A again.
     */
    public static final char[][] keypadChars = {
    	{ '0' },
    	{ '1', ' ' },
    	{ 'A', 'B', 'C', '2', 'a', 'b', 'c', '2' },
    	{ 'D', 'E', 'F', '3', 'd', 'e', 'f', '3' },
    	{ 'G', 'H', 'I', '4', 'g', 'h', 'i', '4' },
    	{ 'J', 'K', 'L', '5', 'j', 'k', 'l', '5' },
    	{ 'M', 'N', 'O', '6', 'm', 'n', 'o', '6' },
    	{ 'P', 'Q', 'R', 'S', '7', 'p', 'q', 'r', 's', '7' },
    	{ 'T', 'U', 'V', '8', 't', 'u', 'v', '8' },
    	{ 'W', 'X', 'Y', 'Z', '9', 'w', 'x', 'y', 'z', '9' }
    };
    /**
     * Position within the current key's row; a fresh press resets it to 0 and a tap that runs past
     * the row's end wraps it to 0.
     */
    private static int charIndex = 0;
    /**
     * In name entry, the index of the last character (-1 while empty); in date entry, the index of
     * the next slot to fill, from 0 up to 10 when full.
     */
    private static int cursor;
    public static String dayPart = "**";
    public static String monthPart = "**";
    public static String yearPart = "****";
    /**
     * Read from the device calendar when date entry starts; used for the age check and the end
     * year in the result header.
     */
    public static int currentYear;

    // Result texts
    public static int birthYear;
    /**
     * 0 or 1, taken from the answer to step 0; selects bonusTableA or bonusTableB for all six
     * steps.
     */
    public static int tableIndex;
    public static String resultText;
    public static String headerText;    
    
    /**
     * Raising menuNeedsInit lets the pause menu rerun its setup on every entry; switching to mode
     * 0 does not touch stageNeedsInit, so callers resuming a stage raise it themselves.
     */
    public static void setScreen(int mode)
    {
    	screenState = mode;
    	menuNeedsInit = true;
    }
    
    public static void paint(Graphics g)
    {
		// previousStage is taken before dispatch, so an increment made by a stage method during
		// this frame shows up in the check below.
		previousStage = stage;
		switch (screenState)
    	{
			case 0: paintStage(g); break;
			case 1: paintMenu(g); break;
    	}
		
		// The new stage's setup therefore runs on the next frame, after the frame that advanced it
		// has finished drawing.
		if (stage != previousStage)
			stageNeedsInit = true;
    }

    // תפריט קדם אופציה
    private static void paintMenu(Graphics g)
    {
        if (menuNeedsInit)
        {
        	isPaused = true;
            ScrollMenu.loadMenuImages();
            ScrollMenu.setItems(pauseMenuItems, 0, -1);
            menuNeedsInit = false;
        }
        
        // handleInput returns true once an item is chosen; ScrollMenu.selected is its index in
        // pauseMenuItems, so case 0 resumes the test and the other cases switch MainCanvas to
        // other screens.
        if (ScrollMenu.handleInput(g))
        {
        	switch (ScrollMenu.selected)
        	{
        		case 0:
        			isPaused = false;
        			ScrollMenu.cleanup();
        			stageNeedsInit = true;
        			setScreen(0);
        			break;
        			
        		case 1:
        			MainCanvas.changeScreen(11);
        			break;

        		case 2:
        			MainCanvas.changeScreen(13);
        			break;

        		case 3:
        			MainCanvas.changeScreen(8);
        			break;
        			
        	}
        }

        // This key puts the menu into its closing state; once ScrollMenu reports finished, the
        // block below resumes the test exactly as choosing item 0 does.
        if (MainCanvas.isKeyPressed(262144))
        	ScrollMenu.state = 3;
        
        if (ScrollMenu.finished)
        {
			isPaused = false;
			ScrollMenu.cleanup();
			stageNeedsInit = true;
			setScreen(0);
        }
        
        MainCanvas.drawSoftkeys(g, 0, 1);
    }
    
    private static void paintStage(Graphics g)
    {
    	switch (stage)
        {
            case 0: paintNameEntry(g); break;
            case 1: paintDateEntry(g); break;
            case 2: paintQuestionStage(g); break;
            case 3: paintResult(g); break;
        }
    }
    
    // Text entry stage, letters typed on the keypad
    private static void paintNameEntry(Graphics g)
    {
        // The empty buffer leaves cursor at -1, so handleDigitKey ignores taps and the delete key
        // until a first press appends a character. A resume from the pause menu also lands here
        // and starts a fresh, empty name.
        if (stageNeedsInit)
        {
            ScrollMenu.cleanup();
            MainCanvas.loadImage(17);
            input = new StringBuffer();
            scrollX = 0;
            cursor = input.length() - 1;
            stageNeedsInit = false;
        }

        MainCanvas.drawHeader(g);
        g.drawImage(MainCanvas.images[17], ScreenMetrics.centerX, ScreenMetrics.height - 5, Graphics.BOTTOM | Graphics.HCENTER);
    
        TextRenderer.setFont(1);
        TextRenderer.drawText(g, MainCanvas.texts[20],
            5, 0,
            ScreenMetrics.width - 10, ScreenMetrics.bottomY - TextRenderer.lineHeights[TextRenderer.fontIndex],
            Graphics.HCENTER);

        g.setColor(0xFFFFFF);
        g.fillRect(ScreenMetrics.margin >> 2,
            ScreenMetrics.bottomY - TextRenderer.lineHeights[TextRenderer.fontIndex],
            ScreenMetrics.width - (ScreenMetrics.margin >> 1) , TextRenderer.lineHeights[TextRenderer.fontIndex] << 1);
        // The clip sits 3 pixels inside the white box. The check below left-aligns a name that
        // fits and otherwise right-aligns it, so the newest characters stay visible and the start
        // is cut off.
        g.setClip((ScreenMetrics.margin >> 2) + 3,
            ScreenMetrics.bottomY - TextRenderer.lineHeights[TextRenderer.fontIndex],
            ScreenMetrics.width - (ScreenMetrics.margin >> 1) - 6 , TextRenderer.lineHeights[TextRenderer.fontIndex] << 1);

        // אם לא יכול להיכנס משמאל לימין חתוך מימין לשמאל
        if (TextRenderer.textWidth(input.toString()) < ScreenMetrics.width - (ScreenMetrics.margin >> 1) - 6) 
            TextRenderer.drawText(g, input.toString(), (ScreenMetrics.margin >> 2) + 3,
                ScreenMetrics.bottomY, Graphics.LEFT | Graphics.VCENTER);
        else
            TextRenderer.drawText(g, input.toString(),
                ScreenMetrics.width - (ScreenMetrics.margin >> 2) - 4,
                ScreenMetrics.bottomY, Graphics.RIGHT | Graphics.VCENTER);

        // The clip must be reset before the ticker and softkeys are drawn, or they would be cut to
        // the text box.
        g.setClip(0, 0, ScreenMetrics.width, ScreenMetrics.height);

        // Handle input of text
		handleDigitKey(10);
        TextRenderer.setFont(0);
		g.setColor(0xff0000);
		g.fillRect(0, ScreenMetrics.height - MainCanvas.images[11].getHeight() - TextRenderer.lineHeights[TextRenderer.fontIndex] - 1, ScreenMetrics.width, TextRenderer.lineHeights[TextRenderer.fontIndex]);
		// x starts at centerX and moves left one pixel per frame. Once the text's right end has
		// passed the left edge (x below minus its width), scrollX becomes -centerX, so the next x
		// is twice centerX and the text re-enters from the right; with centerX 88 it restarts at x
		// 176.
		int x = ScreenMetrics.centerX - scrollX;
		TextRenderer.drawText(g, MainCanvas.texts[21], x, ScreenMetrics.height - MainCanvas.images[11].getHeight() - (TextRenderer.lineHeights[TextRenderer.fontIndex] >> 1) - 1, Graphics.LEFT | Graphics.VCENTER);
		scrollX = TextRenderer.textWidth(MainCanvas.texts[21]) * -1 > x ? -ScreenMetrics.centerX : scrollX + 1;
				
		// Softkeys
		MainCanvas.drawSoftkeys(g, input.length() >= 1 ? 0 : -1, 1);
		
		// Check input
		if (MainCanvas.isKeyPressed(131072) || MainCanvas.isKeyPressed(65536))
		{
			// Confirming an empty name does nothing; on success the name is stored and input
			// dropped, and the stage increment makes paint() run the date setup next frame.
			if (input.length() >= 1)
			{
				MainCanvas.playerName = input.toString();
				input = null;
				stage++;
			}
		}
		else if (MainCanvas.isKeyPressed(262144))
		{
			// Leaving for the pause menu unloads this stage's image; the resumed setup loads it
			// again.
			MainCanvas.unloadImage(17);
		    ScrollMenu.loadMenuImages();
		    input = null;
			setScreen(1);
		}
		
    }
    
    /**
     * Handles at most one digit key per frame, returning after the first key that is tapped or
     * pressed, with taps checked first. A press appends only while cursor < textLimit - 1, so with
     * 10 the name holds at most 10 characters and a press at the limit overwrites the last one.
     * The delete key is looked at only when no digit key acted: deleteCharAt(cursor--) removes the
     * last character and leaves cursor on the new last one, down to -1.
     */
    private static void handleDigitKey(int textLimit)
    {
        int i;

        for (i = 0; i <= 9; i++)
        {
            if (MainCanvas.isKeyTapped(1 << i) && cursor >= 0)
            {
                // Cycling needs cursor >= 0, that is, an existing character to replace.
                charIndex++;
                if (charIndex >= keypadChars[i].length) charIndex = 0;

                input.setCharAt(cursor, keypadChars[i][charIndex]);
                return;
            }
            else if (MainCanvas.isKeyPressed(1 << i))
            {
                charIndex = 0;
                if (cursor < textLimit - 1)
                {
                    cursor++;
                    input.append(keypadChars[i][charIndex]);
                }
                else
                    input.setCharAt(cursor, keypadChars[i][charIndex]);

                return;
            }
        }

        // Special keys
        if (MainCanvas.isKeyPressed(1024) && cursor >= 0)
        	input.deleteCharAt(cursor--);
    }

    // מדפיס שלב השגת שנת לידה
    private static void paintDateEntry(Graphics g)
    {
        // The mask is rebuilt on every entry, including after a pause, so a partly typed date is
        // discarded.
        if (stageNeedsInit)
        {
			ScrollMenu.cleanup();
            MainCanvas.loadImage(17);
            dayPart = "**";
            monthPart = "**";
            yearPart = "****";
            currentYear = Calendar.getInstance().get(Calendar.YEAR);
			cursor = 0;
            input = new StringBuffer(dayPart + "/" + monthPart + "/" + yearPart);
			scrollX = 0;
            stageNeedsInit = false;
        }

        MainCanvas.drawHeader(g);
        g.drawImage(MainCanvas.images[17], ScreenMetrics.centerX, ScreenMetrics.height - 5, Graphics.BOTTOM | Graphics.HCENTER);
    
        TextRenderer.setFont(1);
        TextRenderer.drawText(g,
			MainCanvas.texts[25],
            5, 0,
            ScreenMetrics.width - 10, ScreenMetrics.bottomY - TextRenderer.lineHeights[TextRenderer.fontIndex],
            Graphics.HCENTER);

        g.setColor(0xFFFFFF);
        g.fillRect(ScreenMetrics.margin >> 2,
            ScreenMetrics.bottomY - TextRenderer.lineHeights[TextRenderer.fontIndex],
            ScreenMetrics.width - (ScreenMetrics.margin >> 1) , TextRenderer.lineHeights[TextRenderer.fontIndex] << 1);
        g.setClip((ScreenMetrics.margin >> 2) + 3,
            ScreenMetrics.bottomY - TextRenderer.lineHeights[TextRenderer.fontIndex],
            ScreenMetrics.width - (ScreenMetrics.margin >> 1) - 6 , TextRenderer.lineHeights[TextRenderer.fontIndex] << 1);

        TextRenderer.drawText(g, input.toString(),
        	ScreenMetrics.centerX,
			ScreenMetrics.bottomY,
			Graphics.VCENTER | Graphics.HCENTER);

        g.setClip(0, 0, ScreenMetrics.width, ScreenMetrics.height);

        handleDateInput();
        TextRenderer.setFont(0);
		g.setColor(0xff0000);
		g.fillRect(0, ScreenMetrics.height - MainCanvas.images[11].getHeight() - TextRenderer.lineHeights[TextRenderer.fontIndex] - 1, ScreenMetrics.width, TextRenderer.lineHeights[TextRenderer.fontIndex]);
		int x = ScreenMetrics.centerX - scrollX;
		TextRenderer.drawText(g, MainCanvas.texts[21], x, ScreenMetrics.height - MainCanvas.images[11].getHeight() - (TextRenderer.lineHeights[TextRenderer.fontIndex] >> 1) - 1, Graphics.LEFT | Graphics.VCENTER);
		scrollX = TextRenderer.textWidth(MainCanvas.texts[21]) * -1 > x ? -ScreenMetrics.centerX : scrollX + 1;

		// Softkeys
		MainCanvas.drawSoftkeys(g, input.charAt(input.length() - 1) != '*' ? 0 : -1, 1);

		// ************* checking input ****************
        if (MainCanvas.isKeyPressed(131072) || MainCanvas.isKeyPressed(65536))
        {
			// Only the last character is checked. This is enough because handleDateInput fills
			// slots strictly left to right and clears them right to left, so a digit at index 9
			// means every slot is filled.
			if (input.charAt(input.length() - 1) != '*')
			{
				char[] birthYearChars = new char[4];
				// getChars(6, 10, ...) copies the four year digits at indexes 6 to 9.
				input.getChars(6, 10, birthYearChars, 0);
				birthYear = Integer.parseInt(new String(birthYearChars));
				// Birth years not before currentYear, or more than 95 years back, are rejected.
				// Only the year part is reset to '*', and cursor returns to its first digit, so
				// day and month are kept.
				if (birthYear >= currentYear || currentYear - birthYear > 95)
				{
					input.setCharAt(9, '*');
					input.setCharAt(8, '*');
					input.setCharAt(7, '*');
					input.setCharAt(6, '*');
					cursor = 6;
				}
				else
				{
					// Score starts as 100 minus the age in calendar years: someone born 30 years
					// before currentYear starts at 70. paintResult later shows currentYear + score
					// as the end year.
					score = 100 - (currentYear - birthYear);
					stepIndex = 0;
					currentImageId = pickImageIds[MainCanvas.frameCount % pickImageIds.length];
					input = null;
					// Every grid slot must start at -1, because placement searches each row for
					// its first -1.
					clearGrid();
					MainCanvas.unloadImage(17);
					stage++;
				}
			}
        }

		if (MainCanvas.isKeyPressed(262144))
		{
			MainCanvas.unloadImage(17);
		    ScrollMenu.loadMenuImages();
		    input = null;
			setScreen(1);
		}
    }
    
    /**
     * -1 marks an empty grid slot; the placement code and buildResultText both test for it.
     */
    private static void clearGrid()
    {
        int i, j;

        for (i = 0; i < grid.length; i++)
            for (j = 0; j < grid[i].length; j++)
                grid[i][j] = -1;
    }
    
    private static void handleDateInput()
    {
        int i;

		for (i = 0; i <= 9; i++)
		{
			if (MainCanvas.isKeyPressed(1 << i) &&
 				cursor < input.length() &&
				(cursor == 0 && i <= 3 || // 0
				cursor == 1 && (
					input.charAt(0) > '2' && i <= 1 || // 1
					input.charAt(0) == '0' && i >= 1 || // 1
					input.charAt(0) != '0' &&
					input.charAt(0) <= '2'
				) ||
				cursor == 3 && i <= 1 || // 3
				cursor == 4 && (
					input.charAt(3) == '1' && i <= 2 || // 4
					input.charAt(3) == '0' && i >= 1 // 4
				) ||
				cursor == 6 && i <= 2 && i >= 1 || // 6
				cursor >= 7) &&
				cursor < input.length())
    	    {
        		input.setCharAt(cursor, Integer.toString(i).charAt(0));
        		cursor++;
				if (cursor == 2 || cursor == 5) cursor++;
        	}
		}

		// Special keys
        if (MainCanvas.isKeyPressed(1024) && cursor >= 0)
		{
			// Delete first steps cursor back over a slash, then stars that slot; at cursor 0 it
			// just re-stars slot 0. From cursor 6, cursor goes to 4 and the month's units digit is
			// cleared.
			if (cursor > 0)
			{
				cursor--;
				if (cursor == 2 || cursor == 5) cursor--;
			}
			input.setCharAt(cursor, '*');			
		}
    }

    // Six question steps, each answered from a menu
    private static void paintQuestionStage(Graphics g)
    {
        // stage stays 2 across all six steps, so this setup reruns for each new stepIndex because
        // the advance below raises stageNeedsInit by hand.
        if (stageNeedsInit)
        {
            MainCanvas.loadImage(currentImageId);
            ScrollMenu.setItems(stepAnswerIds[stepIndex], 0, -1);
            stageNeedsInit = false;
        }

        MainCanvas.drawHeader(g);
        g.drawImage(MainCanvas.images[currentImageId], ScreenMetrics.centerX, ScreenMetrics.height - 5, Graphics.BOTTOM | Graphics.HCENTER);

        TextRenderer.setFont(0);
        TextRenderer.drawText(g, MainCanvas.texts[stepTextIds[stepIndex]],
            3, 0,
            ScreenMetrics.width - 6, ScreenMetrics.bottomY,
            Graphics.HCENTER);
        
        // On a selection, score is scaled first and placement follows. On the last step an empty
        // grid[0][0] receives 73 whatever was chosen. Otherwise the answer's stepRows entry names
        // the row (1-4; step 0's -1 entries place nothing), and a row-1 choice while grid[0][0] is
        // filled is redirected to row 2.
        if (ScrollMenu.handleInput(g))
    	{   
    		// The first step selects the bonus table
    		if (stepIndex == 0)
    			tableIndex = ScrollMenu.selected;
    		
    		// Apply the percentage modifier to the score
    		MainCanvas.unloadImage(currentImageId);
    		// Multiplying by 100 and dividing by 10000 applies the entry as a percentage,
    		// truncated toward zero: score 70 with -10 gives 70*100*-10/10000 = -7, so 63; with 5
    		// it gives 35000/10000 = 3, so 73.
    		score += score * 100 * bonusTables[tableIndex][stepIndex][ScrollMenu.selected] / 10000;
    		
    		// Last step with an empty first row
    		if (stepIndex == stepTextIds.length - 1 && grid[0][0] == -1)
    			grid[0][0] = 73;
    		
    		// Row 1 already used: the choice goes to the step's row 2 instead
    		else if (stepIndex <= stepTextIds.length - 1 && grid[0][0] != -1 && stepRows[stepIndex][ScrollMenu.selected] == 1)
    		{
    			// ScrollMenu.selected is rewritten to this step's answer whose row is 2, so that
    			// answer's value is stored rather than the chosen one. Score was already scaled
    			// with the original choice. On step 2, answer 3 with row 1 taken stores 58 (answer
    			// 0's value) in row 2.
    			for (int i = 0; i < stepRows[stepIndex].length; i++)
    			{
    				if (stepRows[stepIndex][i] == 2)
    				{
    					ScrollMenu.selected = i;
    					break;
    				}
    			}
    			
    			// The value goes into the first free slot of the row; if all five slots are taken,
    			// nothing is stored.
    			for (int i = 0; i < grid[stepRows[stepIndex][ScrollMenu.selected] - 1].length; i++)
    			{
    				if (grid[stepRows[stepIndex][ScrollMenu.selected] - 1][i] == -1)
    				{
    					grid[stepRows[stepIndex][ScrollMenu.selected] - 1][i] = stepValues[stepIndex][ScrollMenu.selected];
        				break;
    				}
    			}
    		}
    		
    		// מדפיס לשורה המבוקשת
    		else if (stepRows[stepIndex][ScrollMenu.selected] != -1) for (int i = 0; i < grid[stepRows[stepIndex][ScrollMenu.selected] - 1].length; i++)
			{
				// Same first-free-slot rule for an answer whose row needs no redirect.
				if (grid[stepRows[stepIndex][ScrollMenu.selected] - 1][i] == -1)
				{
					grid[stepRows[stepIndex][ScrollMenu.selected] - 1][i] = stepValues[stepIndex][ScrollMenu.selected];
					break;
				}
			}
    		
            // After step 5, stage++ lets paint() start the result setup on the next frame.
            if (stepIndex < stepTextIds.length - 1)
            {
                stepIndex++;
                currentImageId = pickImageIds[MainCanvas.frameCount % pickImageIds.length];
                stageNeedsInit = true;
            }
            else
                stage++;
    	}

        // Pausing unloads the step image, and return skips the softkeys this frame. On resume the
        // same stepIndex is asked again, with score and grid as they were.
        if (MainCanvas.isKeyPressed(262144))
        {
        	MainCanvas.unloadImage(currentImageId);
		    ScrollMenu.loadMenuImages();
            setScreen(1);
            return;
        }

        // Softkeys
        MainCanvas.drawSoftkeys(g, 0, 1);
    }
    
    /**
     * Joins the text of each filled grid slot, row 1 first and left to right within a row,
     * separated by spaces. trim drops the trailing space, and an all-empty grid gives "".
     */
    private static String buildResultText()
    {
        String text = "";
        int i, j;

        for (i = 0; i < grid.length; i++)
            for (j = 0; j < grid[i].length; j++)
                if (grid[i][j] != -1)
                    text += MainCanvas.texts[grid[i][j]] + " ";

        return text.trim();
    }
    
    // Result screen
    private static void paintResult(Graphics g)
    {
        // Header and body text are built once on entry rather than every frame.
        if (stageNeedsInit)
        {
            resultText = buildResultText();
            // The end year is currentYear plus the final score: born 30 years back with a final
            // score of 63, the header shows the name, the birth year, "-", then currentYear + 63.
            headerText = MainCanvas.playerName + " "
				+ Integer.toString(birthYear) + "-"
				+ Integer.toString(currentYear + score);
            MainCanvas.loadImage(20);
            stageNeedsInit = false;
        }

        g.drawImage(MainCanvas.images[20], ScreenMetrics.centerX, ScreenMetrics.bottomY, Graphics.VCENTER | Graphics.HCENTER);

        TextRenderer.setFont(1);
        TextRenderer.drawText(g,
            headerText,
            ScreenMetrics.centerX, ScreenMetrics.bottomY - 29 - 3, 
            Graphics.BOTTOM | Graphics.HCENTER);

        TextRenderer.setFont(0);
        TextRenderer.drawText(g, resultText,
			ScreenMetrics.centerX - 73,
			ScreenMetrics.bottomY - 29,
			144, 151,
			Graphics.HCENTER);

        MainCanvas.drawSoftkeys(g, 0, -1);
		// Any key in this mask unloads the result image and switches MainCanvas to screen 7.
		if (MainCanvas.isKeyPressed(196640))
		{
        	MainCanvas.unloadImage(20);
		    ScrollMenu.loadMenuImages();
			MainCanvas.changeScreen(7);
		}
	}
}

/*
 * Runs a MIDP game's front end on a single Canvas: a thread started by startGameLoop paces frames,
 * and each frame paint dispatches on screenState to one screen method (intro animation, splash,
 * language and sound menus, loading bar, title, main menu, confirmations, options). Screens switch
 * through changeScreen, which records the previous screen and raises screenChanged so the next
 * screen's method runs its one-time setup block first. Key events from the event thread are stored
 * as bit flags and latched once per frame by updateKeys. Images are loaded on demand into a shared
 * static cache, and the settings bytes are persisted in a record store.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class MainCanvas extends Canvas implements Runnable {

  /**
   * Player used for background music; run calls its applyPending after each painted frame.
   */
  public MusicPlayer music;
  /**
   * Lets screens that skip the full background repaint it once; changeScreen sets it so a new
   * screen's first frame draws everything.
   */
  public static boolean redrawRequested;
  
  /**
   * Current screen id read by paint; -1 ends the loop in run and destroys the MIDlet.
   */
  public static int screenState;
	public static int previousScreen;
	
	private boolean paused = true;
	/**
	 * Target frames per second; 16 gives a budget of 1000 / 16 = 62 ms per frame.
	 */
	private int frameRate = 16;
	private long lastFrameTime;
	
  public static int frameCount;
  private static boolean screenChanged;
	
  /**
   * Key bit flags as produced by mapKeyCode: keysPressed is written by keyPressed, and the others
   * are derived from it in updateKeys.
   */
  public static int keysDown = 0;
  public static int keysPressed = 0;
  public static int keysReleased = 0;
  public static int keysCurrent = 0;
  private static int lastKeys = 0;

  /**
   * Time between the last two key presses, checked by isKeyTapped.
   */
  private static long keyInterval = System.currentTimeMillis();
  private static long lastKeyTime = System.currentTimeMillis();
  
  /**
   * Cache indexed like imagePaths; a null slot means not loaded.
   */
  public static Image[] images = new Image[21];
  private static final String[] imagePaths = new String[]{
		"/image/logoKitmaker.png",
		"/image/soporte.png",
		"/image/fsn.png",
		"/image/fss.png",
		"/image/luzInicial1.png",
		"/image/luzInicial2.png",
		"/image/luzInicial3.png",
		"/image/luzInicial4.png",
		"/image/luzInicial5.png",
		"/image/calaveraMenu.png",
		"/image/backSuperior.png",
		"/image/softkeys.png",
		"/image/logoJuegoEsp.png",
		"/image/logoJuegoIngles.png",
		"/image/selector.png",
		"/image/portada.png",
		"/image/back-salir.png",
		"/image/calavera.png",
		"/image/mano.png",
		"/image/tumba.png",
		"/image/lapida.png"
  };
  /**
   * Lines of the current language file, filled by loadTexts and indexed by the screens.
   */
  public static String texts[];
  /**
   * Settings saved and restored by syncRecordStore as its first five bytes, in this order.
   */
  public static byte language = 0;
  public static byte musicSetting = 1;
  public static byte vibrationSetting = 1;
  public static byte difficulty = -1;
  public static byte tutorialDone = 0;
  public static String playerName = "";
  
  public String recordStoreName = "CVAMKMML";
  /**
   * Shared cursor for writeByte and readByte; it must be reset to 0 before each read or write
   * pass.
   */
  private static int recordOffset;
  
  private static long stateStartTime;
  private static long stateDuration;
  public static boolean timerRunning;
  
  public int introStep;
  public int fadeColor = 0xffffff;
  public int fadeAlpha = 255;
  /**
   * One row of ARGB pixels that the intro draws once per screen row to lay a translucent overlay.
   */
  public int[] fadePixels;
  /**
   * Indexes handed to ScrollMenu.setItems for the language, sound, main and option menus.
   */
  public int[] languageItems = new int[]{0, 2, 3, 4, 5};
  public int[] soundItems = new int[]{7, 8};
  public static int subState;
  public int[] mainMenuItems = new int[]{9, 10, 11, 12, 13};
  public int[] optionItems = new int[]{18, 19};
  
  public MainCanvas(){
    setFullScreenMode(true);
    music = new MusicPlayer();
  }
	
	/**
	 * Setting screenChanged makes the target screen run its setup block on its next frame;
	 * previousScreen lets menus choose where to go back to.
	 */
	public static void changeScreen(int s){
		previousScreen = screenState;
		screenState = s;
    screenChanged = true;
    redrawRequested = true;
	}
	
	public final void startGameLoop(){
		paused = false;
		new Thread(this).start();
	}
	
	public static void requestRedraw(){redrawRequested = true;}
  
  public final void releaseMusic(){music.release();}

  /**
   * Sleeps off the rest of each frame budget: if the last frame took 20 ms, delay is 62 - 20 = 42
   * ms, and it never drops below 1 ms. repaint followed by serviceRepaints makes paint finish
   * within the same iteration, so input is latched and one screen drawn per frame. A collection is
   * forced once free memory is at most a quarter of the total heap.
   */
  public final void run(){
		changeScreen(1);
    ScreenMetrics.update();
    lastFrameTime = System.currentTimeMillis();
		while(screenState != -1){
			int delay = 1000 / frameRate - ((int)(System.currentTimeMillis() - lastFrameTime));
			if (delay <= 1){delay = 1;}
			try{
				Thread.yield();
				Thread.sleep(delay);
			}
			catch(Exception ex){ }
      lastFrameTime = System.currentTimeMillis();
			// While paused the thread keeps ticking but draws nothing and plays no pending music
			// changes.
			if(paused){continue;}
			frameCount++;
			repaint();
			serviceRepaints();
			if(music != null){music.applyPending();}
      if(Runtime.getRuntime().freeMemory() <= Runtime.getRuntime().totalMemory() >> 2){System.gc();}
		}
    CuandoVasAMorirMidlet.myMIDlet.destroyApp(true);
  }
  /**
   * Runs on the event thread; only the most recent key since the last frame is kept in
   * keysPressed.
   */
  public final void keyPressed(int key){
    keyInterval = System.currentTimeMillis() - lastKeyTime;
    lastKeyTime = System.currentTimeMillis();
    keysPressed = mapKeyCode(key);
  }
  /**
   * Clears every held key, not only the released one.
   */
  public final void keyReleased(int key){keysReleased = keysDown;}
  /**
   * Called at the start of each paint. lastKeys keeps the last nonzero keysCurrent, so it still
   * holds the previous press across idle frames, and keysCurrent is true for exactly one frame per
   * press.
   */
  private static void updateKeys(){
    lastKeys = (keysCurrent != 0 ? keysCurrent : lastKeys);
    keysDown |= keysPressed;
    keysDown &= ~keysReleased;
    keysCurrent = keysPressed;
    keysPressed = 0;
    keysReleased = 0;
  }
  private static boolean hasAnyKey(){
    if(keysCurrent != 0){return true;}
    return false;
  }
  public static boolean isKeyPressed(int mask){
    if((mask & keysCurrent) != 0){return true;}
    return false;
  }
	/**
	 * True for a second press of the same key within 900 ms; for example, pressing 4 (flag 16) at
	 * 0 ms and again at 500 ms makes isKeyTapped(16) true on the frame after the second press.
	 */
	public static boolean isKeyTapped(int key){
    if(((key & lastKeys) != 0) && isKeyPressed(key) && keyInterval < 900){return true;}
    return false;
  }
  // Maps a device key code to the key bit flag used by the screens.
  private static int mapKeyCode(int key){
		// Key codes -6 and -7 get their own flags before game actions are checked.
		if(key == -6){return 131072;}
		if(key == -7){return 262144;}
		try{
			int action;
			// getGameAction can throw for codes the device does not know; the catch falls through
			// to the switch. Number keys mapped to a direction keep their number flag (KEY_NUM2 on
			// UP gives 4), while other keys with that action get the direction flag (4096).
			if((action = CuandoVasAMorirMidlet.myGame.getGameAction(key)) == UP){
				if(key == KEY_NUM2){return 4;}
				return 4096;
			}
			if(action == DOWN){
				if(key == KEY_NUM8){return 256;}
				return 8192;
			}
			if(action == LEFT){
				if(key == KEY_NUM4){return 16;}
				return 16384;
			}
			if(action == RIGHT){
				if(key == KEY_NUM6){return 64;}
				return 32768;
			}
			if(action == FIRE){
				if(key == KEY_NUM5){return 32;}
				return 65536;
			}
    }
    catch(Exception ex){}
		switch(key){
			case KEY_NUM0: return 1;
			case KEY_NUM1: return 2;
			case KEY_NUM2: return 4;
			case KEY_NUM3: return 8;
			case KEY_NUM4: return 16;
			case KEY_NUM5: return 32;
			case KEY_NUM6: return 64;
			case KEY_NUM7: return 128;
			case KEY_NUM8: return 256;
			case KEY_NUM9: return 512;
			case KEY_STAR: return 1024;
			case KEY_POUND: return 2048;
			default:
				// Fallback for -1 to -5 when no game action matched; any other code gives 524288.
				if(key == -1){return 4096;}
				if(key == -2){return 8192;}
				if(key == -3){return 16384;}
				if(key == -4){return 32768;}
				if(key == -5){return 65536;}
				return 524288;
		}
	}
  
  private static void loadSoftkeys(){
    if(images[11] == null){loadImage(11);}
  }
  /**
   * The softkey image holds two halves side by side: a 0 in either argument draws its right half
   * at the bottom-left corner, a 1 draws its left half at the bottom-right, and -1 draws neither.
   * The caller's clip is saved and restored around the drawing.
   */
  public static void drawSoftkeys(Graphics g, int i, int j){
    int x = g.getClipX(),
        y = g.getClipY(),
        width = g.getClipWidth(),
        height = g.getClipHeight();
    g.setClip(0, ScreenMetrics.height - images[11].getHeight(), ScreenMetrics.width, images[11].getHeight());
		if(i == 0 || j == 0){g.drawRegion(images[11], images[11].getWidth() >> 1, 0, images[11].getWidth() >> 1, images[11].getHeight(), 0, 0, ScreenMetrics.height - images[11].getHeight(), Sprite.TRANS_NONE);}
		if(i == 1 || j == 1){g.drawRegion(images[11], 0, 0, images[11].getWidth() >> 1, images[11].getHeight(), 0, ScreenMetrics.width - (images[11].getWidth() >> 1), ScreenMetrics.height - images[11].getHeight(), Sprite.TRANS_NONE);}
    g.setClip(x, y, width, height);
  }
	
	/**
	 * Does nothing for out-of-range indexes or images already cached; a failed load leaves the
	 * slot null.
	 */
	public static void loadImage(int index){
		if(index >= imagePaths.length || index < 0 || images[index] != null){return;}
		try{images[index] = Image.createImage(imagePaths[index]);} catch(Exception ignored){}
	}
  public static void unloadImage(int index){
		if(index >= imagePaths.length || index < 0 || images[index] == null){return;}
		images[index] = null;
	}

	/**
	 * Reads exactly 74 lines of UTF-8 text for the language index. A missing resource makes the
	 * reader constructor throw, which is caught, leaving texts as 74 nulls.
	 */
	private void loadTexts(int lang){
		texts = new String[74];
		try{
			InputStream is = this.getClass().getResourceAsStream(ResourcePaths.textFiles[lang]);
			InputStreamReader isr = new InputStreamReader(is, "UTF-8");
			try{
				for(int i = 0; i < 74; i++){texts[i] = readLine(isr);}
			}
			catch(IOException e){e.printStackTrace();}
			finally{try{isr.close();is.close();}catch(Exception ignored){}}
		}
		catch(Exception e){e.printStackTrace();}
	}
	/**
	 * Reads characters up to '\n' or end of stream and drops '\r'; an empty line or a read at end
	 * of stream returns null.
	 */
	private static String readLine(Reader reader) throws IOException{
		String result = null;
		StringBuffer sb = new StringBuffer();
		try{
			int c;
			while(true){
				c = reader.read();
				if(c == '\n' || c == -1){break;}
				if(c != '\r'){sb.append((char) c);}
			}
			result = (sb.length() == 0 ? null : sb.toString());
		}
		catch(Exception e) {e.printStackTrace();}
		return result;
	}
	
	/**
	 * Uses only the first record the enumeration yields. A write fills a 173-byte buffer whose
	 * first five bytes are the settings and the rest zero; a read restores the same five bytes in
	 * the same order, and with no record the static defaults remain.
	 */
	public final void syncRecordStore(boolean write){
		RecordStore rs = null;
		try{
			rs = RecordStore.openRecordStore(recordStoreName, true);
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			if(write){
				byte[] data = new byte[173];
				recordOffset = 0;
				writeByte(data, language);
				writeByte(data, musicSetting);
				writeByte(data, vibrationSetting);
				writeByte(data, difficulty);
				writeByte(data, tutorialDone);
				if(re.hasNextElement()){rs.setRecord(re.nextRecordId(), data, 0, data.length);}
				else{rs.addRecord(data, 0, data.length);}
			}
			else{
				if(re.hasNextElement()){
					byte[] data = rs.getRecord(re.nextRecordId());
					recordOffset = 0;
					language = readByte(data);
					musicSetting = readByte(data);
					vibrationSetting = readByte(data);
					difficulty = readByte(data);
					tutorialDone = readByte(data);
				}
			}
			re.destroy();
		}
		catch(Exception e){e.printStackTrace();}
		try{
			if(rs != null){rs.closeRecordStore();}
		}
		catch(Exception ignored){}
		System.gc();
	}
	
	private static void writeByte(byte[] data, byte value){data[recordOffset++] = value;}
	
	private static byte readByte(byte[] data){return data[recordOffset++];}
	
	/**
	 * Setting a delay stops the timer, so isTimerElapsed stays false until startTimer is called
	 * again.
	 */
	private static void setTimerDelay(int ms){
		stateDuration = ms;
		timerRunning = false;
	}
	private static void startTimer(){
		timerRunning = true;
		stateStartTime = System.currentTimeMillis();
	}
	private static boolean isTimerElapsed(){
		if(!timerRunning){return false;}
		if((System.currentTimeMillis() - stateStartTime) >= stateDuration){return true;}
		return false;
	}
	
	private static void drawTitleFrame(Graphics g){
    g.setColor(0);
    g.fillRect(0, 0, ScreenMetrics.width, ScreenMetrics.height);
    drawGameLogo(g, ScreenMetrics.centerX, 5, Graphics.TOP | Graphics.HCENTER);
	}

	public static void drawHeader(Graphics g){
    g.setColor(0);
    g.fillRect(0, 0, ScreenMetrics.width, ScreenMetrics.height);
    loadImage(10);
    g.drawImage(images[10], ScreenMetrics.centerX, 0, Graphics.TOP | Graphics.HCENTER);
	}
	
	/**
	 * Steps 0 to 3 swap through images 4 to 8 every 80 ms (the first after 300 ms). Step 4 frees
	 * image 8 after 100 ms and shows a white screen, and from step 5 the white overlay loses 6
	 * alpha every 50 ms over the logo images. From 255 it reaches 3 after 42 steps, and the 43rd
	 * goes below zero, is clamped to 0 and switches to the splash.
	 */
	private void drawIntro(Graphics g){
		if(screenChanged){
			introStep = 0;
			loadImage(4);
			setTimerDelay(300);
      startTimer();
      screenChanged = false;
		}
    ScreenMetrics.update();
		if(isTimerElapsed()){
			if(introStep == 4){
				setTimerDelay(100);
				unloadImage(4 + introStep);
				introStep++;
			}
			else if(introStep >= 5){
				setTimerDelay(50);
				fadePixels = new int[ScreenMetrics.width];
				fadeAlpha -= 6;
				if(fadeAlpha < 0){
					fadeAlpha = 0;
					changeScreen(2);
				}
				// The alpha sits in the top byte of each ARGB pixel; drawRGB with processAlpha
				// true blends it over the logos.
				for(int x = 0; x < ScreenMetrics.width; x++){fadePixels[x] = ((fadeColor & 0x00ffffff) | (fadeAlpha << 24));}
				loadImage(0);
				loadImage(1);
				introStep++;
			}
			else if(introStep < 4){
				setTimerDelay(80);
				unloadImage(4 + introStep);
				introStep++;
				loadImage(4 + introStep);
			}
			startTimer();
		}
		if(introStep <= 4){
			g.setColor(0);
			g.fillRect(0, 0, ScreenMetrics.width, ScreenMetrics.height);
      g.drawImage(images[4 + introStep], ScreenMetrics.centerX, ScreenMetrics.centerY, Graphics.VCENTER | Graphics.HCENTER);
		}
		else if(introStep == 5){
			g.setColor(0xffffff);
			g.fillRect(0, 0, ScreenMetrics.width, ScreenMetrics.height);
		}
		else if(introStep > 5){
			g.setColor(0xffffff);
			g.fillRect(0, 0, ScreenMetrics.width, ScreenMetrics.height);
      g.drawImage(images[1], ScreenMetrics.centerX, ScreenMetrics.height - 10, Graphics.BOTTOM | Graphics.HCENTER);
      g.drawImage(images[0], ScreenMetrics.centerX, ScreenMetrics.centerY - images[0].getHeight(), Graphics.TOP | Graphics.HCENTER);
			for(int i = 0; i < ScreenMetrics.height; i++){g.drawRGB(fadePixels, 0, ScreenMetrics.width, 0, i, ScreenMetrics.width, 1, true);}
		}
	}
	
	/**
	 * Waits until the logo image exists, then after 200 ms frees the logos and loads settings,
	 * texts for the saved language, fonts and menu images before opening the language menu.
	 */
	private void drawSplash(Graphics g){
		if(screenChanged){
			fadePixels = null;
			loadSoftkeys();
			setTimerDelay(200);
			startTimer();
			screenChanged = false;
		}
		if(images[0] == null){return;}		
		g.setColor(0xffffff);
    g.fillRect(0, 0, ScreenMetrics.width, ScreenMetrics.height);
    g.drawImage(images[1], ScreenMetrics.centerX, ScreenMetrics.height - 10, Graphics.BOTTOM | Graphics.HCENTER);
    g.drawImage(images[0], ScreenMetrics.centerX, ScreenMetrics.centerY - images[0].getHeight(), Graphics.TOP | Graphics.HCENTER);
		if(isTimerElapsed()){
			unloadImage(0);
			unloadImage(1);
			syncRecordStore(false);
			loadTexts(language);
			TextRenderer.loadFont(0);
			TextRenderer.loadFont(1);
			ScrollMenu.loadMenuImages();
			changeScreen(3);
		}
	}
	
	private void drawLanguageMenu(Graphics g){
		if(screenChanged){
			ScrollMenu.setItems(languageItems, language, -1);
			screenChanged = false;
		}
    // When the tutorial flag was restored from storage, the language and sound menus are skipped
    // on start-up.
    if(tutorialDone != 0 && previousScreen == 2){
      changeScreen(5);
      return;
    }
		if(ScrollMenu.handleInput(g)){
			language = ((byte) ScrollMenu.selected);
			ScrollMenu.loadMenuImages();
			loadTexts(language);
			// Coming from the splash continues the first-run flow into the sound menu; otherwise
			// the change came from the options menu, which is where it returns.
			if(previousScreen == 2){changeScreen(4);}
			else{changeScreen(11);}
		}
		// Only outside the first-run flow can flag 262144 back out; the code treats
		// ScrollMenu.finished as the signal to return to the options menu.
		if(isKeyPressed(262144) && previousScreen != 2){ScrollMenu.state = 3;}
		if(ScrollMenu.finished){changeScreen(11);}
		if(previousScreen == 2 || screenState == 4){drawSoftkeys(g, 0, -1);}
		else{drawSoftkeys(g, 0, 1);}
	}
	
	private void drawSoundMenu(Graphics g){
		if(screenChanged){
			ScrollMenu.setItems(soundItems, musicSetting, -1);
			screenChanged = false;
		}
		if(ScrollMenu.handleInput(g)){
			musicSetting = ((byte) ScrollMenu.selected);
			if(previousScreen == 3){changeScreen(5);}
			else{
				// A setting of 0 starts track 0 looping and any other value asks the player to
				// stop.
				if(musicSetting == 0){music.play(0, true);}
				else{music.requestStop();}
				changeScreen(11);
			}
		}
		if(isKeyPressed(262144) && previousScreen != 3){ScrollMenu.state = 3;}
		if(ScrollMenu.finished){changeScreen(11);}
		if(previousScreen == 3 || screenState == 5){drawSoftkeys(g, 0, -1);}
		else{drawSoftkeys(g, 0, 1);}
	}
	
	/**
	 * Advances one step per frame: step 0 loads the cover image, steps 1 to 4 only draw, and step
	 * 5 switches to the title screen. The bar is drawn before the increment, so it shows 0/5 to
	 * 5/5 of its width.
	 */
	private void drawLoading(Graphics g){
    if(screenChanged){
      tutorialDone = 1;
      subState = 0;
      screenChanged = false;
		}
    switch(subState){
      case 0:
        loadImage(15);
        break;
      case 1:
      case 2:
      case 3:
      case 4:
        break;
      default:
			changeScreen(6);
      break;
    }
		if(redrawRequested){
			drawTitleFrame(g);
			redrawRequested = false;
		}
		TextRenderer.setFont(1);
		TextRenderer.drawText(g, texts[14], ScreenMetrics.centerX, ScreenMetrics.centerY, Graphics.VCENTER | Graphics.HCENTER);
		drawProgressBar(g, 5);
		subState++;
	}
  /**
   * Fill width is an integer share per step; for example, a width of 240 and barMargin 40 give
   * (240 - 40 - 2) / 5 = 39 pixels per step.
   */
  private static void drawProgressBar(Graphics g, int steps){
    g.setColor(0x390809);
    g.fillRect(ScreenMetrics.barMargin >> 1, ScreenMetrics.height - ScreenMetrics.barOffset, (ScreenMetrics.width - ScreenMetrics.barMargin), 20);
    g.setColor(0xe83333);
    g.fillRect((ScreenMetrics.barMargin >> 1) + 1, ScreenMetrics.height - ScreenMetrics.barOffset + 1, ((ScreenMetrics.width - ScreenMetrics.barMargin - 2) / steps) * subState, 18);
  }
	
	private void drawPressStart(Graphics g){
    if(screenChanged){
      music.play(0, true);
      TextRenderer.setFont(1);
      screenChanged = false;
    }
		g.setColor(0);
		g.fillRect(0, 0, ScreenMetrics.width, ScreenMetrics.height);
    g.drawImage(images[15], 0, 0, 0);
    drawGameLogo(g, (ScreenMetrics.centerX), ScreenMetrics.height - 5, Graphics.BOTTOM | Graphics.HCENTER);
		// Blinks the prompt: visible for 5 frames out of every 10, about 0.3 s at 16 fps.
		if(frameCount % 10 < 5){TextRenderer.drawText(g, texts[15], 10, 0, ScreenMetrics.width - 20, ScreenMetrics.height, Graphics.HCENTER);}
    if(hasAnyKey()){
      unloadImage(15);
      System.gc();
      changeScreen(7);
    }
	}
  
  /**
   * Language 1 picks logo image 12; any other value picks image 13.
   */
  public static void drawGameLogo(Graphics g, int x, int y, int anchor){
    if(language == 1){g.drawImage(images[12], x, y, anchor);}
    else{g.drawImage(images[13], x, y, anchor);}
  }
  
  private void drawMainMenu(Graphics g){
    if(screenChanged){
      unloadImage(10);
      music.play(0, true);
      OptionsScreen.isPaused = false;
      ScrollMenu.setItems(mainMenuItems, 0, -1);
      screenChanged = false;
    }
		// Item 0 prepares OptionsScreen at stage 0 and opens it; items 1, 2 and 4 open the
		// options, about and quit screens.
		if(ScrollMenu.handleInput(g)){
			switch(ScrollMenu.selected){
        case 0:
          OptionsScreen.setScreen(0);
          OptionsScreen.stage = 0;
          OptionsScreen.stageNeedsInit = true;
          changeScreen(14);
          break;
        case 1:
          changeScreen(11);
          break;
        case 2:
          changeScreen(10);
          break;
        case 3:
          try{
						// platformRequest returning true means the MIDlet must exit for the
						// request to proceed, so the loop is ended; an exception shows screen 9
						// instead.
						if(CuandoVasAMorirMidlet.myMIDlet.platformRequest("http://wap.gamestore.example")){changeScreen(-1);}
            else{changeScreen(7);}
					}
					catch(Exception e){changeScreen(9);}
          break;
        case 4:
          changeScreen(8);
          break;
			}
		}
    drawSoftkeys(g, 0, -1);
  }
  
  private static void drawLeaveTestConfirm(Graphics g){
    if(screenChanged){
      loadImage(16);
      screenChanged = false;
    }
    g.setColor(0);
    g.fillRect(0, 0, ScreenMetrics.width, ScreenMetrics.height);
    g.drawImage(images[16], 0, 0, 0);
    TextRenderer.setFont(0);
    TextRenderer.drawText(g, texts[24], (images[11].getWidth() >> 1), ScreenMetrics.height - (ScreenMetrics.height / 3), ScreenMetrics.width - images[11].getWidth(), ScreenMetrics.height / 3, Graphics.HCENTER);
    if(isKeyPressed(262144)){
      unloadImage(16);
      changeScreen(14);
      OptionsScreen.setScreen(1);
    }
    // 196640 combines flags 131072, 65536 and 32, so either of those keys confirms.
    if(isKeyPressed(196640)){
      changeScreen(7);
      unloadImage(16);
    }
    drawSoftkeys(g, 0, 1);
  }
  private static void drawQuitConfirm(Graphics g){
    if(screenChanged){
      loadImage(16);
      screenChanged = false;
    }
    g.setColor(0);
    g.fillRect(0, 0, ScreenMetrics.width, ScreenMetrics.height);
    g.drawImage(images[16], 0, 0, 0);
    TextRenderer.setFont(0);
    TextRenderer.drawText(g, texts[16], (images[11].getWidth() >> 1), ScreenMetrics.height - (ScreenMetrics.height / 3), ScreenMetrics.width - images[11].getWidth(), ScreenMetrics.height / 3, Graphics.HCENTER);
    if(isKeyPressed(262144)){
      unloadImage(16);
      // Returns to the paused game screen when the quit was asked from there, otherwise to the
      // main menu.
      if(OptionsScreen.isPaused){
        changeScreen(14);
        OptionsScreen.setScreen(1);
      }
      else{changeScreen(7);}
    }
    if(isKeyPressed(196640)){
      changeScreen(-1);
      unloadImage(16);
    }
    drawSoftkeys(g, 0, 1);
  }
  private static void drawWebLink(Graphics g){
    if(redrawRequested){
			drawTitleFrame(g);
			redrawRequested = false;
		}
    if(isKeyPressed(262144)){changeScreen(7);}
    TextRenderer.setFont(1);
    TextRenderer.drawText(g, "http://wap.gamestore.example", ScreenMetrics.centerX, ScreenMetrics.centerY, Graphics.HCENTER);
    drawSoftkeys(g, -1, 1);
  }
  private static void drawAboutText(Graphics g){
    if(screenChanged){screenChanged = false;}
    drawTitleFrame(g);
    TextRenderer.setFont(0);
    TextRenderer.drawText(g, texts[17], 5, 0, ScreenMetrics.width - 10, ScreenMetrics.height, Graphics.HCENTER);
    if(isKeyPressed(262144)){changeScreen(7);}
    drawSoftkeys(g, -1, 1);
  }
  private void drawOptionsMenu(Graphics g){
    if(screenChanged){
      ScrollMenu.setItems(optionItems, 0, -1);
      screenChanged = false;
    }
    if(ScrollMenu.handleInput(g)){
      // Entering the sound menu from here leaves previousScreen at 11, so it applies the music
      // setting and comes back.
      switch(ScrollMenu.selected){
        case 0:
          changeScreen(4);
          break;
        case 1:
          changeScreen(3);
          break;
      }
    }
    if(isKeyPressed(262144)){ScrollMenu.state = 3;}
    if(ScrollMenu.finished){
			if(OptionsScreen.isPaused){
        changeScreen(14);
        OptionsScreen.setScreen(1);
      }
      else{changeScreen(7);}
		}
    drawSoftkeys(g, 0, 1);
  }
  private void drawOptionsScreen(Graphics g){
		if(screenChanged){
      music.play(0, true);
      screenChanged = false;
    }
    OptionsScreen.paint(g);
  }
  
	/**
	 * Latches input first so every screen method sees this frame's keys; ids with no case (such as
	 * 12 or -1) draw nothing.
	 */
	public final void paint(Graphics g){
		updateKeys();
		g.setClip(0, 0, ScreenMetrics.width, ScreenMetrics.height);
		switch(screenState){
			case 1:
				drawIntro(g);
				return;
			case 2:
				drawSplash(g);
				return;
			case 3:
				drawLanguageMenu(g);
				return;
			case 4:
				drawSoundMenu(g);
				return;
			case 5:
				drawLoading(g);
				return;
			case 6:
				drawPressStart(g);
				return;
      case 7:
				drawMainMenu(g);
        return;
      case 8:
				drawQuitConfirm(g);
        return;
      case 9:
        drawWebLink(g);
        return;
      case 10:
        drawAboutText(g);
        return;
      case 11:
        drawOptionsMenu(g);
        return;
      case 13:
        drawLeaveTestConfirm(g);
        return;
      case 14:
        drawOptionsScreen(g);
        return;
		}
	}
}

/*
 * Handles key input for a Canvas game that moves through numbered screens, and keeps a five-entry
 * high-score table in a record store. keyPressed first maps the device soft keys onto lastKey
 * (keySelectCode or keyBackCode), then switches on screenState to run gameplay, the pause menu,
 * the shop, the main menu, scrolling text, dialogue, the start prompt, settings and exit screens;
 * screen changes go through setScene. keyReleased resets lastKey and clears the held direction
 * flags that gameplay sets. The static methods at the end take a GameCanvas and expose its private
 * fields and methods to other classes. loadScores must fill highScores before insertScore compares
 * a score against it.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameCanvas
  extends Canvas
  implements Runnable
{
  /**
   * Set true when music is chosen at the start prompt or on screen 12, and false when it is
   * declined there.
   */
  private boolean running = false;
  /**
   * Shared across instances; screen 13 moves it within 0..5 and calls applyVolume after each
   * change, and the music prompts set it to 3 or 0.
   */
  private static int initialLives = 3;
  private Player bgmPlayer;
  /**
   * Opened through the MIDlet's platformRequest by main menu item 5 and by the exit screen.
   */
  private String serverUrl = "http://portal.example/go/jpgd";
  private static ResourceLoader loader = null;
  private Player player;
  private Random random = new Random();
  private Vector hudSprites = new Vector();
  private Vector bulletTableList;
  private Vector soundEffects;
  private Vector enemies;
  public static int screenWidth = 240;
  public static int screenHeight = 320;
  private Font font;
  private byte lineHeight;
  private String label;
  private Vector logEntries;
  /**
   * Slots 0..4 are read and written; loadScores leaves them sorted highest first, and insertScore
   * keeps that order.
   */
  private int[] highScores;
  private int score;
  private GameMidlet app;
  private Random rng;
  private Boss currentBoss;
  private boolean hasSaved;
  boolean active;
  private int cameraX;
  /**
   * Selects which branch of keyPressed and keyReleased handles a key.
   */
  private byte screenState;
  private byte phase;
  private byte defaultSpeed;
  private byte animState;
  private int frameCounter;
  private byte direction;
  private boolean loaded;
  private final byte[] inputBufferA;
  private final byte[] cosTable;
  private static Image[] uiImages = new Image[2];
  private int animTick;
  /**
   * One flag per special attack, indexed by cursorX; a new special fires only while all three are
   * false.
   */
  private boolean[] enabledSteps;
  private int playerX;
  private int playerY;
  private boolean playerVisible;
  private int cooldown;
  private int lives;
  private int ammoCount;
  private int cursorX;
  private int combo;
  private int barMax;
  private long lastTapTime;
  private int shieldCount;
  private int barBonus;
  private boolean gameOver;
  private boolean moveLeft;
  private boolean flashing;
  private boolean exiting;
  private boolean jumping;
  private static Image[] bombBossImages = new Image[6];
  private static Image[][] animFrames = new Image[60][6];
  private boolean[] alive;
  private int[] offsets;
  private int[] allyKind;
  private int cleanupFrame;
  private byte saveVersion;
  private int blinkTimer;
  private boolean confirmed;
  private Boss[] bosses;
  private String[] labels;
  private String[] descriptions;
  private int buyStep;
  private String[] choices;
  private int choiceCount;
  private boolean choiceMade;
  byte mode;
  private String[] lines;
  private int lineIndex;
  private int barWidth;
  private int charIndex;
  private int charIndex2;
  private boolean animateText;
  /**
   * Starts at screenHeight / 5, 64 for the default 320, and is reset to lineHeight * 3 + 10 on a
   * new game; screen 10 ignores FIRE until frameTick reaches it.
   */
  private static int cellSize = screenHeight / 5;
  private int cursorX2;
  private String[] helpLines;
  private int scrollY;
  private int keySelectCode;
  private int keyBackCode;
  /**
   * Holds keySelectCode or keyBackCode after a soft key, 9999 after any release; other keys leave
   * it unchanged.
   */
  private int lastKey;
  private static int frameTick = 0;
  
  protected final void keyPressed(int paramInt)
  {
    // Several device soft key codes are folded into the two logical values, so every later
    // soft-key test compares only lastKey.
    switch (paramInt)
    {
    case -22: 
    case -7: 
    case 22: 
      lastKey = keyBackCode;
      break;
    case -21: 
    case -6: 
    case 21: 
      lastKey = keySelectCode;
    }
    GameCanvas localGameCanvas;
    switch (screenState)
    {
    case 3: 
      // Dialogue advance with FIRE (game action 8) runs only while animState equals defaultSpeed.
      if (animState == defaultSpeed)
      {
        switch (getGameAction(paramInt))
        {
        case 8: 
          // First press shows the whole page by moving charIndex to the last wrapped line and
          // steps lineIndex on; the next press loads and wraps that entry.
          if (!animateText)
          {
            charIndex = (lines.length - 1);
            charIndex2 = 0;
            animateText = true;
            lineIndex += 1;
          }
          else
          {
            // Text before the first colon becomes label, with its pixel width in barWidth, and the
            // rest is wrapped at '|' to screenWidth - 20 pixels; "A:hi" gives label "A" and body
            // "hi".
            String str1 = getTextLine(frameCounter, lineIndex);
            int i = str1.indexOf(":");
            if (i != -1)
            {
              label = str1.substring(0, i);
              barWidth = font.stringWidth(label);
              str1 = str1.substring(i + 1);
            }
            lines = wrapText(str1, '|', screenWidth - 20);
            charIndex = 0;
            charIndex2 = 0;
            animateText = false;
            // An empty entry ends the dialogue by setting animState to 0; for frameCounter 1 it
            // also sets loaded with direction 1, which a later '0' press clears.
            if (str1.equals(""))
            {
              if (frameCounter == 1)
              {
                loaded = true;
                direction = 1;
              }
              animState = 0;
            }
          }
          break;
        }
      }
      // Key code 48 is '0' (KEY_NUM0) and 35 below is '#' (KEY_POUND).
      if (paramInt == 48)
      {
        if ((loaded) && (direction == 1)) {
          loaded = false;
        }
        localGameCanvas = this;
        // A special needs ammo left, a visible player and no special already running; it costs one
        // ammoCount and sets cooldown to 50.
        if ((ammoCount > 0) && (localGameCanvas.playerVisible) && (!localGameCanvas.enabledSteps[0]) && (!localGameCanvas.enabledSteps[1]) && (!localGameCanvas.enabledSteps[2]))
        {
          localGameCanvas.cooldown = 50;
          localGameCanvas.animTick = 0;
          ammoCount -= 1;
          localGameCanvas.enabledSteps[localGameCanvas.cursorX] = true;
          switch (localGameCanvas.cursorX)
          {
          case 0: 
            // Types 3 and 4 start 90 pixels above the player; type 3 gets a vertical speed of -3,
            // type 4 none.
            localGameCanvas.spawnBullet(3, 0, -3, localGameCanvas.playerX, localGameCanvas.playerY - 90);
            break;
          case 1: 
            localGameCanvas.spawnBullet(4, 0, 0, localGameCanvas.playerX, localGameCanvas.playerY - 90);
            break;
          case 2: 
            // Five type 5 shots start below the bottom edge; with screenWidth 240 their x values
            // are 48, 192, 96, 144 and 63, and y runs from screenHeight + 66 to + 190.
            localGameCanvas.spawnBullet(5, 0, -10, screenWidth / 5, screenHeight + 66);
            localGameCanvas.spawnBullet(5, 0, -15, screenWidth / 5 << 2, screenHeight + 132);
            localGameCanvas.spawnBullet(5, 0, 0, screenWidth / 5 << 1, screenHeight + 150);
            localGameCanvas.spawnBullet(5, 0, -5, screenWidth / 5 * 3, screenHeight + 150);
            localGameCanvas.spawnBullet(5, 0, -10, screenWidth / 5 + 15, screenHeight + 190);
            break;
          }
        }
      }
      else if (paramInt == 35)
      {
        if ((loaded) && (direction == 2))
        {
          loaded = false;
          direction = 0;
        }
        // '#' toggles gameOver only while barBonus is positive, stamping lastTapTime when it turns
        // on.
        if (barBonus > 0) {
          if (!gameOver)
          {
            lastTapTime = System.currentTimeMillis();
            gameOver = true;
          }
          else
          {
            gameOver = false;
          }
        }
      }
      else
      {
        // Game actions LEFT (2), UP (1), RIGHT (5) and DOWN (6) set held flags that keyReleased
        // clears.
        switch (getGameAction(paramInt))
        {
        case 2: 
          exiting = true;
          break;
        case 1: 
          moveLeft = true;
          break;
        case 5: 
          jumping = true;
          break;
        case 6: 
          flashing = true;
          break;
        default: 
          // With no lives left, select or FIRE returns to the main menu at phase 3 and runs
          // loadStep for steps 2 and 0.
          if (lives <= 0)
          {
            if ((lastKey == keySelectCode) || (getGameAction(paramInt) == 8))
            {
              blinkTimer = 0;
              setScene((byte)1);
              phase = 3;
              cleanupFrame = 0;
              choiceCount = 0;
              hasSaved = false;
              loadStep(2, false, 999);
              loadStep(0, true, 999);
            }
            break;
          }
          // Back opens the shop (screen 14) only outside dialogue; select opens the pause menu
          // (screen 8).
          if ((lastKey == keyBackCode) && (animState != defaultSpeed))
          {
            setScene((byte)14);
            choiceCount = 0;
            buyStep = 0;
            clearMoveFlags();
          }
          if (lastKey == keySelectCode)
          {
            setScene((byte)8);
            choiceCount = 0;
            clearMoveFlags();
          }
          break;
        }
      }
      break;
    case 8: 
      switch (getGameAction(paramInt))
      {
      case 6: 
        // UP and DOWN cycle through labels with wraparound, e.g. with four labels DOWN from 3
        // gives 0 and UP from 0 gives 3.
        choiceCount = ((choiceCount + 1) % labels.length);
        break;
      case 1: 
        choiceCount -= 1;
        if (choiceCount < 0) {
          choiceCount = (labels.length - 1);
        }
        break;
      default: 
        // Choice 0 returns to gameplay; choices 1 to 3 open screens 13, 4 and 15.
        if ((lastKey == keySelectCode) || (getGameAction(paramInt) == 8)) {
          switch (choiceCount)
          {
          case 0: 
            clearMoveFlags();
            setScene((byte)3);
            break;
          case 1: 
            setScene((byte)13);
            break;
          case 2: 
            setScene((byte)4);
            break;
          case 3: 
            setScene((byte)15);
            break;
          default: 
            break;
          }
        }
        else if (lastKey == keyBackCode)
        {
          clearMoveFlags();
          clearMoveFlags();
          setScene((byte)3);
        }
        break;
      }
      break;
    case 14: 
      localGameCanvas = this;
      // store prices, indexed by the selected item
      int[] arrayOfInt = { 12000, 2000, 3000, 3000 };
      switch (getGameAction(paramInt))
      {
      case 1: 
        choiceCount -= 1;
        if (choiceCount < 0) {
          choiceCount = (descriptions.length - 1);
        }
        break;
      case 6: 
        choiceCount = ((choiceCount + 1) % descriptions.length);
        break;
      default: 
        // Each select moves the buy dialog on: step 0 checks the price, step 1 applies the
        // purchase, and steps 2, 3 and 4 return to 0.
        if ((lastKey == keySelectCode) || (getGameAction(paramInt) == 8))
        {
          if (buyStep == 0)
          {
            // Score must be strictly greater than the price, so a score of exactly 2000 on item 1
            // gives step 3 instead of 1.
            localGameCanvas.buyStep = (localGameCanvas.score > arrayOfInt[choiceCount] ? 1 : 3);
          }
          else if (buyStep == 1)
          {
            switch (choiceCount)
            {
            case 0:
              lives += 1;
              score -= arrayOfInt[choiceCount];
              break;
            case 1: 
              ammoCount += 1;
              score -= arrayOfInt[choiceCount];
              break;
            case 2: 
              // combo is capped at 6; a purchase at the cap costs nothing and sets step 4.
              if (combo < 6)
              {
                combo += 1;
                score -= arrayOfInt[choiceCount];
              }
              else
              {
                buyStep = 4;
              }
              break;
            case 3: 
              // This item refills barBonus to barMax.
              barBonus = barMax;
              score -= arrayOfInt[choiceCount];
              break;
            }
            // Only a completed purchase moves on to step 2; the capped case keeps step 4.
            if (buyStep == 1) {
              buyStep = 2;
            }
          }
          else if (buyStep == 2)
          {
            buyStep = 0;
          }
          else if (buyStep == 3)
          {
            buyStep = 0;
          }
          else if (buyStep == 4)
          {
            buyStep = 0;
          }
        }
        else if (lastKey == keyBackCode)
        {
          clearMoveFlags();
          clearMoveFlags();
          setScene((byte)3);
        }
        break;
      }
      break;
    case 1: 
      // A pending choiceMade consumes one key press without any other effect.
      if (choiceMade)
      {
        choiceMade = false;
      }
      else
      {
        switch (getGameAction(paramInt))
        {
        // UP/LEFT and DOWN/RIGHT cycle choices with wraparound and reset cleanupFrame.
        case 1: 
        case 2: 
          choiceCount -= 1;
          if (choiceCount < 0) {
            choiceCount = (choices.length - 1);
          }
          cleanupFrame = 0;
          break;
        case 5: 
        case 6: 
          choiceCount += 1;
          if (choiceCount >= choices.length) {
            choiceCount = 0;
          }
          cleanupFrame = 0;
          break;
        default: 
          if ((lastKey == keySelectCode) || (getGameAction(paramInt) == 8)) {
            switch (choiceCount)
            {
            case 0: 
              // New game: clears two layers, loads the first stage image, prepares the first entry
              // of text table 0, resizes cellSize and opens screen 7.
              clearLayer(soundEffects);
              clearLayer(enemies);
              uiImages[0] = loadImage(uiImages[0], "/stage1/0.png");
              String str2 = getTextLine(0, lineIndex);
              int j = str2.indexOf(":");
              if (j != -1)
              {
                label = str2.substring(0, j);
                barWidth = font.stringWidth(label);
                str2 = str2.substring(j + 1);
              }
              lines = wrapText(str2, '|', screenWidth - 20);
              cellSize = (lineHeight * 3 + 10);
              confirmed = true;
              setScene((byte)7);
              break;
            case 1: 
              try
              {
                // Continue: the store is created empty if missing, so nothing loads; otherwise
                // record 1 is read as a byte and five ints in this order, which must match how the
                // record was written.
                RecordStore localRecordStore = RecordStore.openRecordStore("LDZJ", true);
                if (localRecordStore.getNumRecords() > 0)
                {
                  ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(localRecordStore.getRecord(1));
                  DataInputStream localDataInputStream = new DataInputStream(localByteArrayInputStream);
                  saveVersion = localDataInputStream.readByte();
                  lives = localDataInputStream.readInt();
                  score = localDataInputStream.readInt();
                  ammoCount = localDataInputStream.readInt();
                  shieldCount = localDataInputStream.readInt();
                  barBonus = localDataInputStream.readInt();
                  localDataInputStream.close();
                  localByteArrayInputStream.close();
                }
                localRecordStore.closeRecordStore();
              }
              catch (Exception localException)
              {
                // Any load failure is only printed, and screen 7 still opens with the current
                // values.
                System.out.println("Can't load Role RMS");
              }
              setScene((byte)7);
              break;
            case 2: 
              setScene((byte)13);
              break;
            case 3: 
              setScene((byte)4);
              break;
            case 4: 
              setScene((byte)2);
              break;
            case 5: 
              try
              {
                // Opens serverUrl through the MIDlet and then sets active to false.
                app.platformRequest(serverUrl);
              }
              catch (ConnectionNotFoundException localConnectionNotFoundException)
              {
                localConnectionNotFoundException.printStackTrace();
              }
              active = false;
              break;
            case 6: 
              setScene((byte)15);
              break;
            }
            // Runs after every menu item so the next screen starts its count from zero.
            cleanupFrame = 0;
          }
          break;
        }
      }
      break;
    case 2: 
    case 4: 
    case 9: 
      // Back returns to the pause menu during a run (hasSaved) and to the main menu otherwise.
      if (lastKey == keyBackCode) {
        if (hasSaved)
        {
          setScene((byte)8);
        }
        else
        {
          setScene((byte)1);
          cleanupFrame = 0;
          phase = 3;
        }
        scrollY = 0;
      }
      // Scrolling happens only when the text is taller than screenHeight - 30 - lineHeight; with
      // lineHeight 20 that area is 270 pixels.
      if (helpLines.length * lineHeight <= screenHeight - 30 - lineHeight) {
        break;
      }
      switch (getGameAction(paramInt))
      {
      // UP moves scrollY toward 0 one line at a time and clamps at 0.
      case 1: 
        if (scrollY < 0)
        {
          scrollY += lineHeight;
        }
        else
        {
          scrollY = 0;
        }
        break;
      case 6: 
        // DOWN steps while scrollY is at or above the overflow; for 20 lines of 20 pixels the
        // overflow is 400 - 270 = 130, so scrollY stops at -140.
        if (scrollY >= -(helpLines.length * lineHeight - (screenHeight - 30 - lineHeight))) {
          scrollY -= lineHeight;
        }
        break;
      }
      break;
    case 10: 
      switch (getGameAction(paramInt))
      {
      case 8: 
        // Same two-press advance as gameplay dialogue, but using text table 0 and gated on
        // frameTick; an empty entry sets cursorX2 to 2.
        if (frameTick >= cellSize)
        {
          if (!animateText)
          {
            charIndex = (lines.length - 1);
            charIndex2 = 0;
            animateText = true;
            lineIndex += 1;
          }
          else
          {
            String str3 = getTextLine(0, lineIndex);
            int k = str3.indexOf(":");
            if (k != -1)
            {
              label = str3.substring(0, k);
              barWidth = font.stringWidth(label);
              str3 = str3.substring(k + 1);
            }
            lines = wrapText(str3, '|', screenWidth - 20);
            charIndex = 0;
            charIndex2 = 0;
            animateText = false;
            if (str3.equals("")) {
              cursorX2 = 2;
            }
          }
        }
        break;
      }
      break;
    case 0: 
      // The start prompt reacts only once ResourceLoader.stage is 2; both soft keys set finished
      // and move the stage back to 1.
      if (ResourceLoader.stage == 2) {
        if (lastKey == keySelectCode)
        {
          ResourceLoader.finished = true;
          ResourceLoader.stage = 1;
          running = true;
          localGameCanvas = this;
          try
          {
            // Select builds a MIDI player from a bundled resource, realizes it, sets volume 60
            // when a VolumeControl exists, then starts it; failures only print or are ignored.
            player = Manager.createPlayer(localGameCanvas.getClass().getResourceAsStream("/logo/sound1.mid"), "audio/midi");
            player.realize();
            VolumeControl localVolumeControl = (VolumeControl)player.getControl("VolumeControl");
            System.out.println("初始化音乐");
            if (localVolumeControl != null) {
              localVolumeControl.setLevel(60);
            }
          }catch (Exception localException){
        	  System.out.println("初始化音乐失败");
          }
          localGameCanvas = this;
          try
          {
              System.out.println("有1");
              if (localGameCanvas.player != null) {
                 localGameCanvas.player.start();
              }
          }catch (Exception localException2){}
        }
        // Back declines music: running is false and initialLives becomes 0.
        if (lastKey == keyBackCode)
        {
          ResourceLoader.finished = true;
          ResourceLoader.stage = 1;
          running = false;
          initialLives = 0;
          return;
        }
      }
      break;
    case 5: 
      // Any key here increments saveVersion and opens screen 7.
      saveVersion = (byte)(saveVersion + 1);
      setScene((byte)7);
      break;
    case 6: 
      // Any key here resets to the main menu, running loadStep for steps 2 and 0.
      loadStep(2, false, 999);
      loadStep(0, true, 999);
      setScene((byte)1);
      choiceCount = 0;
      cleanupFrame = 0;
      phase = 3;
      hasSaved = false;
      break;
    case 13: 
      if (lastKey == keyBackCode) {
        if (hasSaved)
        {
          setScene((byte)8);
        }
        else
        {
          setScene((byte)1);
          cleanupFrame = 0;
          phase = 3;
        }
      }
      // The old value is kept so applyVolume runs only when the level actually changes within
      // 0..5.
      int m = initialLives;
      switch (getGameAction(paramInt))
      {
      case 2: 
      case 6: 
      case 52: 
      case 56: 
        if (initialLives > 0) {
          initialLives -= 1;
        }
        if (m != initialLives)
        {
          applyVolume();
        }
        break;
      case 1: 
      case 5: 
      case 50: 
      case 54: 
        if (initialLives < 5) {
          initialLives += 1;
        }
        if (m != initialLives) {
          applyVolume();
        }
        break;
      }
      break;
    case 12: 
      // Select turns music on at level 3, back turns it off at level 0; both open screen 7.
      if (lastKey == keySelectCode)
      {
        setScene((byte)7);
        cleanupFrame = 0;
        choiceCount = 0;
        running = true;
        initialLives = 3;
      }
      if (lastKey == keyBackCode)
      {
        setScene((byte)7);
        cleanupFrame = 0;
        choiceCount = 0;
        running = false;
        initialLives = 0;
      }
      break;
    case 15: 
      // Select during a run ends it: the player returns to the main menu and insertScore records
      // the score; outside a run it opens the exit screen with its image.
      if (lastKey == keySelectCode) {
        if (hasSaved) {
          clearMoveFlags();
          loadTileLayer(1, soundEffects, true);
          setScene((byte)1);
          choiceCount = 0;
          cleanupFrame = 0;
          cursorX2 = 0;
          phase = 3;
          hasSaved = false;
          loadStep(2, false, 999);
          loadStep(0, true, 999);
          insertScore();
        } else {
          setScene((byte)16);
          try
          {
            uiImages[0] = Image.createImage("/logo/exit.png");
          }
          catch (IOException localIOException)
          {
            localIOException.printStackTrace();
          }
        }
      }
      if (lastKey == keyBackCode) {
        if (hasSaved) {
          setScene((byte)8);
        } else {
          setScene((byte)1);
          cleanupFrame = 0;
          phase = 3;
        }
      }
      break;
    case 16: 
      // Either soft key calls toggleMusic and clears active; select first opens serverUrl.
      if (lastKey == keySelectCode)
      {
        toggleMusic();
        try
        {
          app.platformRequest(serverUrl);
        }
        catch (ConnectionNotFoundException localConnectionNotFoundException1)
        {
          localConnectionNotFoundException1.printStackTrace();
        }
        active = false;
      }
      if (lastKey == keyBackCode)
      {
        toggleMusic();
        active = false;
      }
      break;
    }
  }
  
  protected final void keyReleased(int paramInt)
  {
    // Reset on every release, whatever the screen.
    lastKey = 9999;
    switch (screenState)
    {
    case 3: 
      // Only gameplay has held flags; each release clears the flag its press set.
      switch (getGameAction(paramInt)) {
      case 2: 
        exiting = false;
        break;
      case 1: 
        moveLeft = false;
        break;
      case 5: 
        jumping = false;
        break;
      case 6: 
        flashing = false;
        break;
      }
      break;
    }
  }
  
  /**
   * Clears logEntries, opens the score store (creating it if missing), parses each record as a
   * decimal string into the first five slots, and keeps every record id; store errors are ignored
   * and the store is closed in finally.
   */
  private void loadScores()
  {
    RecordStore localRecordStore = null;
    int i = 0;
    try
    {
      logEntries.removeAllElements();
      localRecordStore = RecordStore.openRecordStore("baiChi999", true);
      RecordEnumeration localRecordEnumeration = localRecordStore.enumerateRecords(null, null, true);
      while (localRecordEnumeration.hasNextElement())
      {
        int j = localRecordEnumeration.nextRecordId();
        String str = new String(localRecordStore.getRecord(j));
        if (i <= 4) {
          highScores[(i++)] = Integer.parseInt(str);
        }
        logEntries.addElement(new Integer(j));
      }
    }
    catch (RecordStoreException localRecordStoreException1) {}finally
    {
      try
      {
        if (localRecordStore != null) {
          localRecordStore.closeRecordStore();
        }
      }
      catch (RecordStoreException localRecordStoreException2) {}
    }
    int k = 0;
    // Four bubble-sort passes over five slots, highest first; [3, 9, 1, 0, 0] becomes [9, 3, 1, 0,
    // 0].
    for (int m = 0; m < 4; m++) {
      for (int n = 0; n < 4 - m; n++) {
        if (highScores[n] < highScores[(n + 1)])
        {
          k = highScores[n];
          highScores[n] = highScores[(n + 1)];
          highScores[(n + 1)] = k;
        }
      }
    }
  }
  
  /**
   * Stores paramString's bytes as a new record and remembers its id in logEntries; returns false
   * when the store's free space is smaller than the data.
   */
  private boolean saveRecord(int paramInt, String paramString)
  {
    RecordStore localRecordStore = null;
    try
    {
      localRecordStore = RecordStore.openRecordStore("baiChi999", true);
      int i = localRecordStore.getSizeAvailable();
      byte[] arrayOfByte = paramString.getBytes();
      if (i < arrayOfByte.length) {
        return false;
      }
      int j = localRecordStore.addRecord(arrayOfByte, 0, arrayOfByte.length);
      logEntries.addElement(new Integer(j));
      return true;
    }
    catch (RecordStoreException localRecordStoreException1){return true;}
    finally
    {
      try
      {
        if (localRecordStore != null) {
          localRecordStore.closeRecordStore();
        }
      }
      catch (RecordStoreException localRecordStoreException2) {}
    }
  }
  
  /**
   * Finds the first slot the score beats, shifts lower entries down one (dropping slot 4), writes
   * the score and saves it as a decimal string; [900, 500, 300, 200, 100] with 400 becomes [900,
   * 500, 400, 300, 200].
   */
  private void insertScore()
  {
    for (int i = 0; i <= 4; i++) {
      // The comparison is strict, so a score equal to an entry is not inserted there, and only one
      // record is saved per call.
      if (score > highScores[i])
      {
        for (int j = 4; j > i; j--) {
          highScores[j] = highScores[(j - 1)];
        }
        highScores[i] = score;
        saveRecord(-1, score + "");
        break;
      }
    }
  }
  
  static Image loadImage(GameCanvas paramGameCanvas, Image paramImage, String paramString)
  {
    return loadImage(paramImage, paramString);
  }
  
  /**
   * Returns the shared 60 by 6 frame array itself, so callers fill or read the same storage.
   */
  static Image[][] getTileGrid()
  {
    return animFrames;
  }
  
  static Boss[] getEntities(GameCanvas paramGameCanvas)
  {
    return paramGameCanvas.bosses;
  }
  
  /**
   * Returns cameraX.
   */
  static int getFrameCounter(GameCanvas paramGameCanvas)
  {
    return paramGameCanvas.cameraX;
  }
  
  static Boss getSpriteSet(GameCanvas paramGameCanvas)
  {
    return paramGameCanvas.currentBoss;
  }
  
  /**
   * Indices 0..17 map three to an image among the six in bombBossImages, e.g. 7 draws image 2;
   * anchor 3 is HCENTER | VCENTER, and any other index draws nothing.
   */
  static void drawTile(GameCanvas paramGameCanvas, Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3)
  {
    int i = paramInt3;int j = paramInt2;int k = paramInt1;Graphics localGraphics = paramGraphics;
    if ((k >= 0) && (k < 18)) {
      localGraphics.drawImage(bombBossImages[(k / 3)], j, i, 3);
    }
  }
  
  static void drawAt(GameCanvas paramGameCanvas, Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3)
  {
    drawEnemy(paramGraphics, paramInt1, paramInt2, paramInt3);
  }
  
  /**
   * Replaces offsets and returns the same array so the caller can use it directly.
   */
  static int[] setValues(GameCanvas paramGameCanvas, int[] paramArrayOfInt)
  {
    paramGameCanvas.offsets = paramArrayOfInt;return paramArrayOfInt;
  }
  
  static int[] getValues(GameCanvas paramGameCanvas)
  {
    return paramGameCanvas.offsets;
  }
  
  static int[] getOffsets(GameCanvas paramGameCanvas)
  {
    return paramGameCanvas.allyKind;
  }
  
  static boolean[] getEnabled(GameCanvas paramGameCanvas)
  {
    return paramGameCanvas.alive;
  }
  
  static void spawnAt(GameCanvas paramGameCanvas, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6)
  {
    // Forwards the first five values and passes 999 in place of the sixth.
    paramGameCanvas.spawnShot(paramInt1, paramInt2, paramInt3, paramInt4, paramInt5, 999);
  }
  
  static byte[] getSaveBufA(GameCanvas paramGameCanvas)
  {
    return paramGameCanvas.inputBufferA;
  }
  
  static byte[] getSaveBufB(GameCanvas paramGameCanvas)
  {
    return paramGameCanvas.cosTable;
  }
  
  static Random getRng(GameCanvas paramGameCanvas)
  {
    return paramGameCanvas.rng;
  }
  
  static int getPlayerX(GameCanvas paramGameCanvas)
  {
    return paramGameCanvas.playerX;
  }
  
  static int getPlayerY(GameCanvas paramGameCanvas)
  {
    return paramGameCanvas.playerY;
  }
  
  /**
   * Forwards the amount to addScore.
   */
  static void stepMode(GameCanvas paramGameCanvas, int paramInt)
  {
    paramGameCanvas.addScore(paramInt);
  }
}

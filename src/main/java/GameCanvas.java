/*
 * Loads game resources from packed binary files, draws animation frames cut from shared sprite
 * sheets, plays looping MIDI music at one of five volume steps, and saves progress to a record
 * store. loadIndex must run first, because every later reader indexes into the section offsets,
 * clip table, frame references and shape table it fills. loadAnimation stores an animation as a
 * Vector of two short arrays (image ids, then shape indices per frame) and raises reference counts
 * in updateImageRefs, which decodes only the sheets still in use. drawAnimationClipped walks those
 * tables to draw, loading referenced animations into the static layer cache on demand.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Set true when music is chosen at the start prompt or on screen 12, and false when it is
     * declined there.
     */
    private boolean musicOn = false;
    /**
     * Used by applyVolume as the volume step: it is clamped to 0..5, and each step above zero is
     * 20 volume levels, so 0 turns music off.
     * Shared across instances; screen 13 moves it within 0..5 and calls applyVolume after each
     * change, and the music prompts set it to 3 or 0.
     */
    private static int volumeLevel = 3;
    /**
     * Created lazily by applyVolume through loadMusic and released by stopMusic, which sets it
     * back to null.
     */
    private Player bgmPlayer;
    /**
     * Opened through the MIDlet's platformRequest by main menu item 5 and by the exit screen.
     */
    private String serverUrl = "http://portal.example/gamecms/go/jpgd";
    /**
     * Static, so every GameCanvas shares one loader, and each construction replaces it.
     * Static and null at first, so it must be assigned before the loop reaches state 0, which
     * calls update() and release() on it.
     * Drawn while screenState is 0, so it must be set before the canvas first paints in that
     * state.
     * Static, so one loader is shared by every GameCanvas instance.
     */
    private static ResourceLoader loader = null;
    private Player logoPlayer;
    private Random random = new Random();
    private Image spiritOverlay = null;
    /**
     * Vectors passed to drawAnimation hold sprite data; render reads element 1 as a short[] whose
     * length it uses as the frame count of the looping animation.
     */
    private Vector playerAnim = new Vector();
    private Vector special0Anim = new Vector();
    private Vector special1Anim = new Vector();
    private Vector risingParticleAnim = new Vector();
    private Vector cloudAnim = new Vector();
    private Vector upperDriftAnim = new Vector();
    private Vector textBoxAnim = new Vector();
    private Vector stageTable = new Vector();
    private Vector playerStatsTable = new Vector();
    private Vector titleAnim = new Vector();
    private Vector splashAnim = new Vector();
    private Vector buttonIdleAnim = new Vector();
    private Vector buttonSelAnim = new Vector();
    private Vector titleOverlayAnim = new Vector();
    private Vector storyAnim = new Vector();
    private Vector storyOpeningAnim = new Vector();
    private Vector loadingBarAnim = new Vector();
    private Vector loadingMarkerAnim = new Vector();
    private Vector gaugeAnim = new Vector();
    private Vector shopAnim = new Vector();
    private Vector risingParticles = new Vector();
    /**
     * Each row is [row index, x, y, speed]; updateLayers moves x left by speed and respawns the
     * row off the right edge.
     */
    private int[][] cloudData = new int[3][4];
    /**
     * Same row layout as cloudData, but rows respawn in the top half of the screen and at most two
     * screen widths to the right.
     */
    private int[][] upperDriftData = new int[4][4];
    /**
     * Incremented once per loop pass, and the text typing reveals a character only when frame % 3
     * == 0.
     * paint and drawStoryScreen only read this counter to pick animation frames and blink text;
     * it is advanced outside these methods.
     * Frame count read by the boss-part update, which changes a part's offset only when it is a
     * multiple of 5.
     */
    private int frame = 0;
    private Image hintStripImage;
    private String indexPath = "/res.png";
    private String imagePath = "/resimg.png";
    private String animPath = "/resUI.bin";
    private String tablePath = "/resDataSets.bin";
    /**
     * Decoded sprite sheets indexed by image id; a slot holds an Image only while its count in
     * imageRefCounts is positive and a load pass has run.
     */
    private Image[] images;
    /**
     * Per image id, the number of loaded animations that use that sheet; updateImageRefs frees a
     * sheet once its count drops to zero or below.
     */
    private static byte[] imageRefCounts;
    /**
     * One offset array per index section: section 1 locates text blocks, section 3 images in the
     * image file, and section 4 animations.
     */
    private int[][] sectionOffsets;
    /**
     * Two packed ints per clip: sheet id and biased source x/y, then transform and width/height;
     * filled by loadIndex.
     * Two ints per tile; the second packs a rotation code in bits 24-31, width in bits 12-23 and
     * height in bits 0-11, as read by getTileBounds.
     */
    private int[] spriteIndex;
    /**
     * One Vector per animation, filled on first use when another animation's frame refers to it.
     */
    private static Vector[] layerCache;
    /**
     * Each entry packs an animation index in its high byte and a frame number in its low byte.
     */
    private static short[] frameRefs;
    /**
     * Per frame shape, the packed part words that drawAnimationClipped decodes.
     * Indexed by shape id with the sign bit cleared; each int is one packed part, and negative
     * entries are skipped.
     */
    private static int[][] shapeTable;
    private static String[] textEntries;
    private int[] openingTicks = new int[3];
    private int[] openingFrames = new int[3];
    /**
     * Also used to restore the full-screen clip after each sprite part is drawn.
     * Defaults of 240 by 320 apply only until the constructor overwrites both with the canvas's
     * real size; the loader is created before that overwrite.
     * Used for the player clamps in state 3 and for the start position screenHeight >> 1, which is
     * 160 at the default height.
     * All layout below is derived from these two sizes; with the defaults the screen centre is
     * (120, 160).
     * Reference screen size used for culling, centering and letterbox bars; letterboxFullHeight below is
     * derived from screenHeight once at class initialisation.
     * Shared by all static drawing helpers; their initialisers set them to 240 and 320.
     * Pixel bounds past which checkShotHits removes shots.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    private byte firstStage = 1;
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Row spacing is two pixels more than the font height, stored as a byte; a 14-pixel font gives
     * a lineHeight of 16.
     * Pixel step between help lines, also used to place the scroll arrows above the bottom edge.
     */
    private byte lineHeight = (byte) (font.getHeight() + 2);
    private String label = "";
    private Vector scoreRecordIds = new Vector();
    /**
     * Slots 0..4 are read and written; loadScores leaves them sorted highest first, and insertScore
     * keeps that order.
     */
    private int[] highScores = new int[5];
    private int score = 0;
    private GameMidlet app;
    private Thread gameThread;
    private Random rng = new Random();
    private Boss currentBoss;
    private boolean runInProgress = false;
    /**
     * The loop in run() repeats while this is true, and shutdown of the midlet follows once it
     * turns false.
     */
    boolean active = true;
    private int paintTick = 0;
    private int exitTimer = 0;
    /**
     * Selects the paint branch; 11 and any value above 16 have no case, so paint then draws
     * nothing but still advances paintTick.
     * Value 7 is the only state in which advanceLoading moves the progress.
     * Selects which branch of keyPressed and keyReleased handles a key.
     */
    private byte screenState = 0;
    private byte previousScreenState = 0;
    private byte phase = 2;
    private byte attackState = 0;
    private byte dialogueModeOn = 1;
    /**
     * When dialogueMode equals dialogueModeOn, state 3 only advances the typed text and skips all
     * gameplay for that frame.
     */
    private byte dialogueMode = 0;
    private int dialogueTextId = 0;
    private byte hintStep = 0;
    private boolean hintShown = false;
    /**
     * Paired by index to give the burst directions of kind 3 shells. Only even indices are read.
     */
    private final byte[] circleDirX = {10, 10, 9, 8, 7, 6, 3, 2, 0, -2, -3, -6, -7, -8, -9, -10, -10, -10, -9, -8, -7, -6, -3, -2, 0, 2, 3, 6, 7, 8, 9, 10, 10};
    private final byte[] circleDirY = {0, -2, -3, -6, -7, -8, -9, -10, -10, -10, -9, -8, -7, -6, -3, -2, 0, 2, 3, 6, 7, 8, 9, 10, 10, 10, 9, 8, 7, 6, 3, 2, 0};
    /**
     * Index 0 is the player's horizontal and index 1 the vertical hit allowance, added to each
     * target's half extent in the overlap tests.
     * Player half-width at [0] and half-height at [1] for the hit test.
     */
    private byte[] hitBoxSize = {6, 20};
    /**
     * State 10 nulls both slots before it calls setScene(7).
     * Element 0 is drawn centred behind screens 10 and 16, so it must be loaded before either
     * state is shown.
     */
    private static Image[] uiImages = new Image[2];
    private static Image arrowImage;
    private static Image gauzeImage;
    /**
     * Indexed by stageNumber - 1 to give the number of stage images read in stage load step 7, so
     * stage 3 reads five images and the others one.
     */
    private static byte[] stageBackgroundCounts = {1, 1, 5, 1};
    /**
     * Element 0 is drawn twice side by side by drawScrollingBackground.
     */
    private static Image[] backgroundImages;
    /**
     * Used as the horizontal period of the background scroll.
     */
    private static int backgroundWidth = 0;
    /**
     * Player shot images for kind 0: the row is weaponLevel - 1, capped at 3, and each row holds three
     * animation frames.
     */
    private static Image[][] weapon0ShotImages = new Image[6][3];
    private static Image[][] weapon1ShotImages = new Image[2][3];
    private static Image[][] weapon2ShotImages = new Image[1][1];
    private static Image[] sidePodImages = new Image[4];
    private static Image[] podShotImages = new Image[4];
    /**
     * Hit sparks: the row is weaponType (0..2) and the column one of five animation frames.
     */
    private static Image[][] hitEffectImages = new Image[3][5];
    private static Image[] hudIcons = new Image[2];
    private static Image[] beamImages = new Image[1];
    private static Image lifeIcon;
    private static Image timesIcon;
    /**
     * A strip of glyphs charWidth pixels apart, with the glyph for '0' at the left edge.
     */
    private static Image digitStrip;
    private int specialTimer = 0;
    /**
     * Only the first enabled entry is handled each gameplay frame, and specialTimer is shared by all
     * entries.
     * One flag per special attack, indexed by weaponType; a new special fires only while all three are
     * false.
     */
    private boolean[] specialActive = {false, false, false};
    private int playerX;
    private int playerY;
    private int playerSpeed = 6;
    private boolean playerVisible = true;
    private boolean playerHitShown = false;
    private Image[] playerHitFrames = new Image[5];
    private int playerHitTick = 0;
    private int deathTimer = 0;
    private int slideInTimer = 0;
    /**
     * killPlayer does nothing while this is above zero.
     */
    private int invincibleTimer = 0;
    private int lives = 3;
    /**
     * Shown in the HUD; killPlayer spawns an extra particle when it is 3 or more.
     */
    private int specialCount = 3;
    /**
     * Theme index 0..2: it selects the flash colour, the hit-spark row and the shield image.
     * Picks the attack pattern (0, 1 or 2) in firePlayerVolley and is passed to spawnBonusItem
     * in killPlayer.
     */
    private int weaponType = 0;
    /**
     * Level 1 to 6 of the current attack pattern; killPlayer resets it to 1.
     */
    private int weaponLevel = 1;
    /**
     * These six arrays share one 40-slot index, so slot i of each describes the same bullet.
     * The bullet slots use indices 0..39 in the motion loop and in the reset, so bulletActive,
     * bulletKind, bulletX, bulletY, bulletDX and bulletDY each need 40 entries.
     * Player shot pool of 40 entries; bulletX and bulletY are x and y in tenths of a pixel,
     * divided by 10 for drawing and collision.
     * Parallel arrays of 40 slots indexed together by spawnBullet; they must be allocated with at
     * least 40 entries before it runs.
     */
    private boolean[] bulletActive = new boolean[40];
    private int[] bulletKind = new int[40];
    private int[] bulletX = new int[40];
    private int[] bulletY = new int[40];
    private int[] bulletDX = new int[40];
    private int[] bulletDY = new int[40];
    private int maxShield = 600;
    private int maxSpiritTime = 15;
    private long lastSpiritDrainTime = 0;
    /**
     * Field initializers run top to bottom, so this reads the already-set maxShield of 600;
     * moved above that field it would read 0.
     */
    private int shieldCount = maxShield;
    /**
     * Starts at maxSpiritTime, 15, by the same declaration-order rule.
     */
    private int spiritTime = maxSpiritTime;
    /**
     * Integer division of 15 by 3 gives 5.
     */
    private final int spiritStep = maxSpiritTime / 3;
    private boolean spiritMode = false;
    /**
     * Read by firePlayerVolley to time pattern 0 and written by it after patterns 1 and 2 fire.
     */
    private int attackPhase;
    private int sideShotTimer;
    private int bgScrollX;
    private int scrollSpeed = 20;
    private boolean upHeld = false;
    private boolean downHeld = false;
    private boolean leftHeld = false;
    private boolean rightHeld = false;
    private static Image[] bombEnemyImages = new Image[6];
    /**
     * The second and third steps of drawExplosionCycle's seven-step cycle come from this array; the rest
     * come from bombEnemyImages.
     */
    private static Image[] bombBossImages = new Image[6];
    private Image crystalImage = null;
    /**
     * Rows are enemy frame sets filled by stage load steps; several rows share one row's Image
     * objects instead of holding their own.
     * Target images indexed by enemyKind (40..52 are used by render), with up to six frames per
     * kind.
     * Images indexed by enemy kind; frame 0 of a kind gives the slot's width and height in spawnEnemy,
     * so every kind that is spawned needs that entry loaded first.
     */
    private static Image[][] animFrames = new Image[60][6];
    /**
     * Twenty-slot tables read together by index: alive and the ally and enemy arrays that follow
     * all describe the same slot i.
     * The stage reset in state 7 writes indices 0..19 of alive, enemyExplodeFrame and enemyDropType, so these
     * arrays must hold at least 20 entries.
     * Target slot arrays of 20 entries: alive marks a live target, enemyHitSpark a running hit-spark
     * overlay, enemyExplodeFrame counts the 18-frame destruction animation, and enemySparkFrame the spark frame.
     * Per-slot parallel arrays indexed 0 to 19, all read through the same index i.
     */
    private boolean[] alive = new boolean[20];
    private int[] enemyKind = new int[20];
    private int[] enemyX = new int[20];
    private int[] enemyY = new int[20];
    private int[] enemyState = new int[20];
    /**
     * Bob state for boss parts: index 0 and 1 hold the current direction code for the pending part
     * and for all other parts, and index 2 and 3 count ticks in that direction.
     */
    private int[] partBobState = new int[4];
    /**
     * Horizontal step added to a slot's x each update.
     */
    private int[] enemyDx = new int[20];
    /**
     * Vertical step added to a slot's y each update; boss parts use it as an offset from their
     * anchor instead.
     */
    private int[] enemyDy = new int[20];
    private int[] enemyWidth = new int[20];
    private int[] enemyHeight = new int[20];
    /**
     * Parallel arrays for 20 slots that checkEnemyHits walks by index; enemyKind at 40 or above
     * marks a slot that hurts the player on contact.
     */
    private int[] enemyHp = new int[20];
    private int[] enemyMaxHp = new int[20];
    private int[] enemyDropType = new int[20];
    /**
     * A slot is reused only when this is at least 18; spawnEnemy sets it to 99.
     */
    private int[] enemyExplodeFrame = new int[20];
    private int[] slotTimer = new int[20];
    private boolean[] enemyHitSpark = new boolean[20];
    private int[] enemySparkFrame = new int[20];
    /**
     * Set by spawnShot when a shot names this slot as owner. updateEnemyFire reads it for kind 52.
     */
    private boolean[] enemyFiring = new boolean[20];
    private Image[][] shotImages = new Image[6][4];
    /**
     * Hundred-slot shot tables, indexed together like the bullet and ally arrays.
     * The stage reset clears 100 entries here and 10 in bonusActive.
     * Enemy shot pool of 100 entries; shotType picks the image row and shotX/shotY are in tenths
     * of a pixel.
     */
    private boolean[] shotActive = new boolean[100];
    private int[] shotType = new int[100];
    /**
     * Stored in tenths of a pixel and divided by 10 wherever compared with pixels.
     */
    private int[] shotX = new int[100];
    private int[] shotY = new int[100];
    private int[] shotDx = new int[100];
    private int[] shotDy = new int[100];
    /**
     * Fuse and frame counter, lowered once per checkShotHits call.
     */
    private int[] shotFuse = new int[100];
    private int[] aimVelocity = new int[2];
    private static Image[][] bonusImages = new Image[5][2];
    /**
     * Ten-slot bonus tables sharing one index.
     * Ten bonus item slots; only types 0..4 have images in bonusImages.
     * Pool of 10 bonus items filled by spawnBonusItem.
     */
    private boolean[] bonusActive = new boolean[10];
    private int[] bonusType = new int[10];
    private int[] bonusX = new int[10];
    private int[] bonusY = new int[10];
    private int[] bonusDx = new int[10];
    private int[] bonusDy = new int[10];
    /**
     * Parallel arrays for 10 bonus item slots: position, per-frame velocity and a lifetime counted
     * down each frame.
     */
    private int[] bonusLife = new int[10];
    private int loadGauge = 0;
    private int menuFrame = 0;
    private byte stageNumber = 1;
    private boolean stageStarted = false;
    /**
     * Spawn codes parsed from the stage's layer string, passed one at a time to runStageEvent.
     */
    private int[] spawnCodes = null;
    private boolean bossAlive = false;
    private int blinkTimer = 0;
    private boolean stageCleared = false;
    /**
     * Takes the value of musicOn, which is declared above and still false at this point, so musicWasOn
     * starts false.
     */
    private boolean musicWasOn = musicOn;
    private boolean storyPending = false;
    private byte bossIndex = 0;
    private byte[][] stageBossTypes = {{1}, {2}, {3, 4}, {5, 6}};
    /**
     * Boss sequence; bossIndex is the index of currentBoss within it.
     */
    private Boss[] bosses;
    /**
     * Row bossType - 1 holds the boss's horizontal and vertical half extents used in the contact
     * test.
     */
    private short[][] bossContactBoxes = {{-1, -1}, {27, 27}, {27, 27}, {27, 27}, {27, 27}, {27, 27}};
    private String[] pauseMenuItems = {"回到游戏", "游戏设置", "游戏帮助", "回主菜单"};
    private String[] shopItems = {"1", "2", "3", "4"};
    private String[][] infoTable = {{"生命数量", "生命数量+1!", "需要:12000分"}, {"武器等级", "当前武器威力+1!", "需要:2000分"}, {"技能数量", "技能数量+1!", "需要:3000分"}, {"元神时间", "元神时间补充满!", "需要:3000分"}};
    /**
     * 0 shows no prompt; 1 to 4 each overlay one message box in drawPurchaseDialog.
     */
    private int buyStep = 0;
    private String[] mainMenuItems = {"开始游戏", "读取进度", "游戏设置", "游戏帮助", "游戏关于", "更多游戏", "退出游戏"};
    /**
     * Index of the highlighted option: the row of infoTable shown, the highlight position in the
     * purchase dialog and the button frame on the title screen.
     */
    private int selectedIndex = 0;
    /**
     * On the title screen, false plays the intro animations and true shows the continue prompt.
     */
    private boolean awaitingAnyKey = true;
    private int[] enemyFlashTick = new int[20];
    /**
     * Package-visible rather than private, and starts at -1.
     */
    byte morphMode = -1;
    /**
     * Each entry keeps its start point at [0],[1], its target at [2],[3], its forward step at
     * [4],[5], its return step at [6],[7], and its current position at [8],[9]; morphMode drives which
     * way they move.
     */
    private short[][] morphPoints = {{-138, 0, 0, 0, 4, 0, -4, 0, -138, 0}, {52, -64, 52, 0, 0, 4, 0, -4, 52, -64}, {176, 28, 133, 28, -4, 0, 4, 0, 176, 28}, {0, 208, 0, 37, 0, -4, 0, 4, 0, 208}};
    /**
     * revealLine selects the current line and revealChars counts its revealed characters. lineIndex
     * rises once, when the last line finishes and textRevealed is set.
     */
    private String[] lines;
    private int lineIndex = 0;
    private int labelWidth = 0;
    /**
     * Index of the last story line drawn; revealChars is how many characters of that line are shown
     * while it is being revealed.
     */
    private int revealLine = 0;
    private int revealChars = 0;
    private boolean textRevealed = false;
    /**
     * Toggles color markup in both wrapText and drawStyledText; the character after an opening
     * escape is a color code, not text.
     */
    private char colorEscape = '$';
    private Vector wrapBuffer = null;
    private int[] palette = {-1, 16711680, 3537664, 2279477, 15584768, 14834400, 255, 16773264, 16125696, 15793920, 1045248, 15732480, 16711680, 1044480, 986880, 1048560, 15793935, 16715760, 1048560, 1044720, 3840, 15728640, 16711920, 65535};
    /**
     * Static and shared by two states: state 10 counts it up, and state 3 counts it down by 2
     * while storyPhase is 3.
     * Height of the black bars at the top and bottom of drawStoryScreen; the text box appears
     * only once it reaches letterboxFullHeight.
     * Height of the letterbox bars drawn while storyPhase is 3.
     */
    private static int letterboxHeight = 0;
    /**
     * Computed once at class load: 320 / 5 = 64. Assigning screenHeight later does not change it,
     * and state 10 counts letterboxHeight up to this value before typing starts.
     * Computed once at class load from the default height (320 / 5 = 64); later changes to
     * screenHeight do not update it.
     * Evaluated once when the class loads; with the default height of 320 this is 64.
     * Static initializers run in textual order, so screenHeight is already 320 here and this
     * starts at 64; runStageEvent overwrites it for dialogue.
     * Starts at screenHeight / 5, 64 for the default 320, and is reset to lineHeight * 3 + 10 on a
     * new game; screen 10 ignores FIRE until letterboxHeight reaches it.
     */
    private static int letterboxFullHeight = screenHeight / 5;
    /**
     * Phase of drawStoryScreen: 0 plays the intro animation, 1 shows the bars and text box, 2
     * shows the animation with bars only.
     */
    private int storyPhase = 0;
    private int shieldBarWidth = 0;
    private int bonusBarWidth = 0;
    /**
     * loadProgress climbs toward this during loading and is clamped to it.
     */
    private int maxProgress = 0;
    private int progressBarHeight = 0;
    private int loadProgress = 0;
    private String[] helpLines;
    /**
     * Zero or negative: help and about text move up by this many pixels.
     */
    private int scrollY = 0;
    private String aboutText = "某某游戏工作室倾情制作|某某出品方荣誉出品|客服电话：000-00000000|客服邮箱：support@studio.example";
    private int charWidth = 11;
    private int pageIndex2 = 0;
    /**
     * Boss hit half-extents indexed by bossType - 1: [0] is half-width and [1] is half-height.
     */
    private final short[][] bossHurtBoxes = {{41, 20}, {50, 9}, {18, 14}, {15, 25}, {18, 14}, {15, 25}};
    /**
     * Walks spawnCodes; it goes one past the end so the boss is engaged exactly once.
     */
    private int spawnIndex = 0;
    /**
     * Slot of the boss part whose anchor lies below the boss origin; that part follows partBobState[0]
     * instead of partBobState[1].
     */
    private int lowerPartSlot;
    /**
     * Indexed by enemyKind - 10; for kind 39 it supplies the maximum HP that scales the 30-pixel
     * health bar.
     * Indexed by kind minus 10, so kinds below 10 cannot be spawned.
     */
    private short[] kindMaxHp = new short[]{40, 60, 50, 50, 4, 5, 6, 7, 8, 9, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 20, 21, 22, 23, 24, 25, 26, 27, 28, 2500, 30, 31, 32, 33, 34, 35, 60, 0, 0, 0, 60, 80, 70, 3, 4, 5, 6, 7, 8, 9};
    /**
     * Each element is an int[] whose index 0 is x and index 1 is y.
     * Holds {x, y} int pairs added by destroyEnemy.
     */
    private Vector dropPoints = new Vector();
    private String message = "";
    private boolean showMessage = false;
    private int messageX = 0;
    private int messageY = 0;
    private int messageTick = 0;
    /**
     * Indexed by shot kind (shotType), giving the half-width at [0] and half-height at [1].
     */
    private byte[][] shotHitBoxes = {{2, 2}, {2, 2}, {3, 3}, {3, 3}, {50, 4}};
    private byte[][] bonusDirections = {{2, -1}, {1, -2}, {-1, -2}, {-2, -1}};
    private int keySelectCode = -12345;
    private int keyBackCode = -54321;
    /**
     * Holds keySelectCode or keyBackCode after a soft key, 9999 after any release; other keys leave
     * it unchanged.
     */
    private int lastSoftKey = 12345;

    /**
     * Creates and prefetches the looping MIDI player from the bundled resource; a loop count of -1
     * repeats it forever. Failures are swallowed, so callers test bgmPlayer for null.
     */
    private void loadMusic() {
        try {
            bgmPlayer = Manager.createPlayer(getClass().getResourceAsStream("/0.mid"), "audio/midi");
            bgmPlayer.realize();
            bgmPlayer.prefetch();
            bgmPlayer.setLoopCount(-1);
        } catch (Exception e) {
        }
    }

    /**
     * Closing releases the player's resources; clearing the field lets applyVolume build a new
     * player later.
     */
    private void stopMusic() {
        if (bgmPlayer != null) {
            bgmPlayer.close();
            bgmPlayer = null;
        }
    }

    /**
     * Starts playback only while music is enabled; a null player or a failed start is swallowed by
     * the catch.
     */
    private void startMusic() {
        if (musicOn) {
            try {
                bgmPlayer.start();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Clamps the volume step to 0..5 and applies it, building the player on demand. A step of 0 or
     * less disables music and closes the player; for example step 3 sets level 60.
     */
    private void applyVolume() {
        if (volumeLevel <= 0) {
            volumeLevel = 0;
            musicOn = false;
            stopMusic();
            return;
        }
        // Music counts as enabled for any positive step, so startMusic below will play.
        musicOn = true;
        if (volumeLevel >= 5) {
            volumeLevel = 5;
        }
        // Only builds a player when none exists, so repeated volume changes just adjust the level
        // of the running one.
        if (bgmPlayer == null) {
            loadMusic();
            startMusic();
        }
        // loadMusic may have failed, leaving no player to adjust.
        if (bgmPlayer == null) {
            return;
        }
        VolumeControl control;
        // A player without a volume control keeps its current level but still plays.
        if ((control = (VolumeControl) bgmPlayer.getControl("VolumeControl")) != null) {
            switch (volumeLevel) {
                case 0: {
                    stopMusic();
                    break;
                }
                case 1: {
                    control.setLevel(20); // 音量等级为20
                    break;
                }
                case 2: {
                    control.setLevel(40); // 音量等级为40
                    break;
                }
                case 3: {
                    control.setLevel(60); // 音量等级为60
                    break;
                }
                case 4: {
                    control.setLevel(80); // 音量等级为80
                    break;
                }
                case 5: {
                    control.setLevel(100); // 音量等级为100
                    break;
                }
            }
        }
    }

    /**
     * Writes a 21-byte record: the stage as one byte, then money, score, experience, best score
     * and best level as five ints, in the order a loader must read them back.
     */
    private void saveData() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("LDZJ", true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(stream);
            out.writeByte(stageNumber);
            out.writeInt(lives);
            out.writeInt(score);
            out.writeInt(specialCount);
            out.writeInt(shieldCount);
            out.writeInt(spiritTime);
            byte[] data = stream.toByteArray();
            // Assumes the first record added has id 1, so later saves overwrite it instead of
            // adding more records.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            stream.close();
        } catch (Exception e) {
            // Any record store or stream failure only prints a message; the game keeps running
            // without a save.
            System.out.println("Can't save Role RMS");
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    // Reads the resource index: section offsets, textEntries, frame references, clip table and frame shapes.
    private void loadIndex() {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(indexPath));
            // The section count sits in the top byte of the first int; for example 0x05000000
            // gives 5 sections.
            sectionOffsets = new int[stream.readInt() >> 24][];
            for (int i = 0; i < sectionOffsets.length; i++) {
                // Length 0 makes readArray take each section's length from the stream.
                sectionOffsets[i] = (int[]) readArray(stream, 0, 1);
            }
            // Image and animation tables are sized from the entry counts of sections 3 and 4, so
            // the index must load before any animation.
            images = new Image[sectionOffsets[3].length];
            imageRefCounts = new byte[images.length];
            layerCache = new Vector[sectionOffsets[4].length];
            for (int i = 0; i < layerCache.length; i++) {
                layerCache[i] = new Vector();
            }
            for (int i = 0; i < imageRefCounts.length; i++) {
                imageRefCounts[i] = 0;
            }
            // This string and the two int arrays below are read only to move the stream past them.
            stream.readUTF();
            textEntries = (String[]) readArray(stream, 0, 0);
            readArray(stream, 0, 1);
            readArray(stream, 0, 1);
            frameRefs = (short[]) readArray(stream, 0, 2);
            // Two ints per clip, so a stored count of 100 clips gives an array of 200.
            spriteIndex = new int[stream.readShort() << 1];
            spriteIndex = (int[]) readArray(stream, spriteIndex.length, 1);
            short shapeCount = stream.readShort();
            shapeTable = new int[shapeCount][];
            for (int i = 0; i < shapeCount; i++) {
                // Each shape keeps its own part count, so the rows of shapeTable can differ in
                // length.
                shapeTable[i] = (int[]) readArray(stream, 0, 1);
            }
            stream.close();
        } catch (Exception e) {
        }
    }

    // Loads a table block: header strings and column descriptors, then per row a string array and an int array.
    private boolean loadDataTable(int index, Vector vector) {
        // Clears the vector first so a failed read leaves no rows from an earlier block.
        vector.removeAllElements();
        DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(tablePath));
        try {
            try {
                // The text file is read from its start and the block is reached by skipping to its
                // offset from index section 1.
                stream.skipBytes(sectionOffsets[1][index]);
                short columnCount = stream.readShort();
                short rowCount = stream.readShort();
                // The header strings and column descriptors have one entry per column and become
                // elements 0 and 1, which readTableValue relies on.
                String[] headers = (String[]) readArray(stream, columnCount, 0);
                int[] columns = (int[]) readArray(stream, columnCount, 1);
                vector.addElement(headers);
                vector.addElement(columns);
                short stringCount = stream.readShort();
                short intCount = stream.readShort();
                // Row r ends up at elements 2 + 2r (its strings) and 3 + 2r (its ints).
                for (int row = 0; row < rowCount; row++) {
                    String[] rowStrings = new String[stringCount];
                    for (int k = 0; k < stringCount; k++) {
                        rowStrings[k] = stream.readUTF();
                    }
                    vector.addElement(rowStrings);
                    int[] rowInts = new int[intCount];
                    for (int k = 0; k < intCount; k++) {
                        rowInts[k] = stream.readInt();
                    }
                    vector.addElement(rowInts);
                }
            } catch (Exception e) {
            }
            stream.close();
        } catch (Exception e) {
        }
        // The result is always true; a read failure only leaves the vector partly filled.
        return true;
    }

    // Column descriptor: low byte = kind (0 = string), then index, bit shift and bit width.
    private static int readTableValue(Vector vector, int row, int column, int reserved, String[] textOut, boolean reservedFlag) {
        // Rows start at element 2 with two elements each, so row 0 uses elements 2 and 3; a row
        // past the end yields 0.
        int base;
        if ((base = (row << 1) + 2) + 1 >= vector.size()) {
            return 0;
        }
        int[] columns = (int[]) vector.elementAt(1);
        if (column >= columns.length) {
            return 0;
        }
        int descriptor = columns[column];
        int index = descriptor >> 8 & 0xff;
        int shift = descriptor >> 16 & 0xff;
        int bits = descriptor >>> 24;
        // String columns return their text through textOut[0] and give 0 as the result.
        if ((descriptor & 0xff) == 0) {
            if (textOut != null) {
                textOut[0] = ((String[]) vector.elementAt(base))[index];
            }
            return 0;
        }
        // An int column picks one int of the row and shifts it right, so several fields can share
        // one stored int.
        int value = ((int[]) vector.elementAt(base + 1))[index] >> shift;
        // The 8-bit and 16-bit cases keep the sign of the narrowed value, since the casted mask is
        // -1; a field byte of 0xF0 yields -16. Any other width keeps every bit above the shift.
        if (bits == 8) {
            value = (byte) value & (byte) ((1 << bits) - 1);
        } else if (bits == 16) {
            value = (short) value & (short) ((1 << bits) - 1);
        }
        return value;
    }

    // type: 0 String[], 1 int[], 2 short[], 3 byte[], 4 boolean[]; a length <= 0 is read from the stream.
    private static Object readArray(DataInputStream stream, int length, int type) throws IOException {
        // A length of zero or less means the length is the next short in the stream.
        if (length <= 0) {
            length = stream.readShort();
        }
        // A stored length of zero or less gives null instead of an empty array, so callers must
        // allow null.
        if (length <= 0) {
            return null;
        }
        switch (type) {
            case 0: {
                String[] strings = new String[length];
                for (int i = 0; i < length; i++) {
                    strings[i] = stream.readUTF();
                }
                return strings;
            }
            case 1: {
                int[] ints = new int[length];
                for (int i = 0; i < length; i++) {
                    ints[i] = stream.readInt();
                }
                return ints;
            }
            case 2: {
                short[] shorts = new short[length];
                for (int i = 0; i < length; i++) {
                    shorts[i] = stream.readShort();
                }
                return shorts;
            }
            case 3: {
                byte[] bytes = new byte[length];
                stream.readFully(bytes);
                return bytes;
            }
            case 4: {
                boolean[] flags = new boolean[length];
                for (int i = 0; i < length; i++) {
                    flags[i] = stream.readBoolean();
                }
                return flags;
            }
            default:
                return null;
        }
    }

    /**
     * Replaces whatever the vector held: old image references are dropped first, so reloading an
     * animation does not count its sheets twice.
     */
    private boolean loadAnimation(int index, Vector vector, boolean flag) {
        releaseAnimation(vector);
        DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(animPath));
        short[] imageIds = null;
        try {
            try {
                // The animation is located by skipping to its offset in index section 4.
                stream.skipBytes(sectionOffsets[4][index]);
                imageIds = (short[]) readArray(stream, 0, 2);
                short[] frames = (short[]) readArray(stream, 0, 2);
                // Element 0 lists the sheet ids the animation needs, and element 1 maps each frame
                // number to a row of shapeTable.
                vector.addElement(imageIds);
                vector.addElement(frames);
            } catch (Exception e) {
            }
            stream.close();
            // Mode 3 both counts these sheets and loads any that are missing, so the animation can
            // be drawn as soon as this returns.
            updateImageRefs(imageIds, 3, null);
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Draws without an extra clip rectangle; a layer below zero draws every part of the frame.
     */
    private void drawAnimation(Graphics graphics, Vector anim, int x, int y, int frame, int layer) {
        drawAnimationClipped(graphics, anim, x, y, frame, layer, null);
    }

    // Draws one frame; clip is {left, top, right, bottom} or null, layer < 0 draws all parts.
    private void drawAnimationClipped(Graphics graphics, Vector anim, int x, int y, int frame, int layer, short[] clip) {
        // An unloaded or failed animation has fewer than two elements and draws nothing.
        if (anim.size() < 2) {
            return;
        }
        short[] frames = (short[]) anim.elementAt(1);
        // Frame numbers wrap, so a running tick counter can be passed directly; with 4 frames,
        // frame 9 draws frame 1.
        int frameIdx = frame % frames.length;
        int[] parts = shapeTable[frames[frameIdx]];
        for (int p = 0; p < parts.length; p++) {
            if (layer < 0 || p == layer) {
                // A set top bit marks a reference to another animation instead of a sprite clip.
                if (parts[p] >> 31 != 0) {
                    // Reference to a frame of another animation
                    if (parts[p] >> 30 == -1) {
                        // The reference index is 10 bits, and dx/dy are 10 bits each biased by
                        // 512, giving -512..511; a stored 520 means +8.
                        int ref = parts[p] >> 20 & 0x3ff;
                        int dx = (parts[p] >> 10 & 0x3ff) - 512;
                        int dy = (parts[p] & 0x3ff) - 512;
                        int animIndex = frameRefs[ref] >> 8 & 0xff;
                        int subFrame = frameRefs[ref] & 0xff;
                        // A referenced animation is loaded into the static layer cache on first
                        // use and kept there for later frames.
                        if (layerCache[animIndex].size() <= 0) {
                            loadAnimation(animIndex, layerCache[animIndex], true);
                        }
                        // The referenced frame is drawn in full at the offset position, without
                        // the caller's clip rectangle.
                        drawAnimation(graphics, layerCache[animIndex], x + dx, y + dy, subFrame, -1);
                    }
                } else {
                    try {
                        // The clip number is 11 bits, doubled because each clip takes two ints in
                        // spriteIndex.
                        int clipIndex = (parts[p] >> 20 & 0x7ff) << 1;
                        int dx = (parts[p] >> 10 & 0x3ff) - 512;
                        int dy = (parts[p] & 0x3ff) - 512;
                        int centerY = y + dy;
                        int centerX = x + dx;
                        int imageId;
                        if ((imageId = spriteIndex[clipIndex] >>> 24) >= 0) {
                            Image image = images[imageId];
                            // Source coordinates are 12-bit fields biased by 2048; a stored 2048
                            // means x 0 on the sheet.
                            int srcX = (spriteIndex[clipIndex] >> 12 & 0xfff) - 2048;
                            int srcY = (spriteIndex[clipIndex] & 0xfff) - 2048;
                            // The second word holds the transform in its top byte and the width
                            // and height in two 12-bit fields.
                            int transform = spriteIndex[clipIndex + 1] >>> 24;
                            int width = spriteIndex[clipIndex + 1] >> 12 & 0xfff;
                            int height = spriteIndex[clipIndex + 1] & 0xfff;
                            if (image != null) {
                                // The clip is centered on the part position: a 20x10 clip at
                                // (100,50) spans x 90..110 and y 45..55.
                                int left = centerX - (width >> 1);
                                int top = centerY - (height >> 1);
                                int clipLeft = left;
                                int clipTop = top;
                                int clipRight = width + left;
                                int clipBottom = height + top;
                                // Clip is {left, top, right, bottom}; each edge only shrinks the
                                // drawn box, never grows it.
                                if (clip != null) {
                                    if (left < clip[0]) {
                                        clipLeft = clip[0];
                                    }
                                    if (top < clip[1]) {
                                        clipTop = clip[1];
                                    }
                                    if (clipRight > clip[2]) {
                                        clipRight = clip[2];
                                    }
                                    if (clipBottom > clip[3]) {
                                        clipBottom = clip[3];
                                    }
                                }
                                // Skips parts that are fully clipped away or lie wholly above or
                                // left of the screen.
                                if (clipRight > clipLeft && clipBottom > clipTop && (clipRight > 0 && clipBottom > 0)) {
                                    // A negative source offset is trimmed from the region and
                                    // shifts the target the same amount, so the visible pixels
                                    // stay in place.
                                    if (srcX < 0) {
                                        width += srcX;
                                        left -= srcX;
                                        srcX = 0;
                                    }
                                    if (srcY < 0) {
                                        height += srcY;
                                        top -= srcY;
                                        srcY = 0;
                                    }
                                    // Limits the region to the sheet edges, since drawRegion needs
                                    // the source area inside the image.
                                    if (srcX + width > image.getWidth()) {
                                        width = image.getWidth() - srcX;
                                    }
                                    if (srcY + height > image.getHeight()) {
                                        height = image.getHeight() - srcY;
                                    }
                                    // Transforms 1 and 3 turn the clip a quarter, so the clip box
                                    // takes the swapped size, re-centered: 20x10 at (90,45)
                                    // becomes 10x20 at (95,40).
                                    if (transform == 3 && width != height) {
                                        graphics.setClip(clipLeft + (width - height) / 2, clipTop + (height - width) / 2, height, width);
                                    } else if (transform == 1 && width != height) {
                                        graphics.setClip(clipLeft + (width - height) / 2, clipTop + (height - width) / 2, height, width);
                                    } else {
                                        graphics.setClip(clipLeft, clipTop, clipRight - clipLeft, clipBottom - clipTop);
                                    }
                                    switch (transform) {
                                        case 0:
                                            // Without a transform, the whole sheet is drawn
                                            // shifted so only the clipped window shows the wanted
                                            // region.
                                            graphics.drawImage(image, left - srcX, top - srcY, Graphics.TOP | Graphics.LEFT);
                                            break;
                                        case 1:
                                            // Uses the MIDP 270-degree rotation, placed at the
                                            // same re-centered corner as the clip above.
                                            graphics.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_ROT270, left + (width - height) / 2,
                                                    top + (height - width) / 2, Graphics.TOP | Graphics.LEFT);
                                            break;
                                        case 2:
                                            // Uses the MIDP 180-degree rotation, which keeps the
                                            // region's size, so no re-centering is needed.
                                            graphics.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_ROT180, left, top, Graphics.TOP | Graphics.LEFT);
                                            break;
                                        case 3:
                                            // Uses the MIDP 90-degree rotation, placed at the
                                            // re-centered corner.
                                            graphics.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_ROT90, left + (width - height) / 2,
                                                    top + (height - width) / 2, Graphics.TOP | Graphics.LEFT);
                                            break;
                                        case 4:
                                            // Uses the MIDP mirror, flipping the region left to
                                            // right in place.
                                            graphics.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_MIRROR, left, top, Graphics.TOP | Graphics.LEFT);
                                            break;
                                        case 5:
                                            // Uses the MIDP mirror rotated by 180 degrees, which
                                            // flips the region top to bottom.
                                            graphics.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_MIRROR_ROT180, left, top, Graphics.TOP | Graphics.LEFT);
                                            break;
                                        default:
                                            break;
                                    }
                                    // The clip is reset to the full screen after every part, so
                                    // any clip set by the caller is not kept.
                                    graphics.setClip(0, 0, screenWidth, screenHeight);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A failing part is printed and skipped, and the remaining parts are still
                        // drawn.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    // mode bit 1: add (else remove) references; bit 2: free unused images and load missing ones.
    private void updateImageRefs(short[] ids, int mode, short[] reserved) {
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                short id;
                // Ids outside the image table are ignored instead of throwing.
                if ((id = ids[i]) >= 0 && id < images.length) {
                    if ((mode & 1) != 0) {
                        imageRefCounts[id]++;
                    } else {
                        imageRefCounts[id]--;
                    }
                }
            }
        }
        if ((mode & 2) != 0) {
            int missing = 0;
            for (int i = 0; i < imageRefCounts.length; i++) {
                // Nulling unused sheets before System.gc lets their memory be reclaimed before new
                // sheets are decoded.
                if (imageRefCounts[i] <= 0) {
                    images[i] = null;
                } else if (images[i] == null) {
                    missing++;
                }
            }
            if (missing > 0) {
                System.gc();
                try {
                    DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(imagePath));
                    // Images are stored in id order, starting at the first offset of section 3, so
                    // one forward pass can reach every needed sheet.
                    stream.skipBytes(sectionOffsets[3][0]);
                    for (int i = 0; i < imageRefCounts.length; i++) {
                        if (imageRefCounts[i] > 0 && images[i] == null) {
                            int length;
                            // The length prefix is unsigned, so a negative short is moved into
                            // 0..65535; -1 becomes 65535.
                            if ((length = stream.readShort()) < 0) {
                                length += 65536;
                            }
                            byte[] data = new byte[length];
                            stream.readFully(data);
                            // After a read the stream is at the next image, which holds when each
                            // offset difference equals the 2-byte prefix plus the data length.
                            images[i] = Image.createImage(data, 0, length);
                        } else if (i + 1 < imageRefCounts.length) {
                            stream.skipBytes(sectionOffsets[3][i + 1] - sectionOffsets[3][i]);
                        }
                    }
                    stream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Drops this animation's sheet references without freeing sheets, then empties the vector so
     * it can be refilled or tested as unloaded.
     */
    private void releaseAnimation(Vector vector) {
        if (vector.size() > 0) {
            updateImageRefs((short[]) vector.elementAt(0), 0, null);
        }
        vector.removeAllElements();
    }

    /**
     * Flips the music-enabled flag and stops playback when it turns off; turning it back on does
     * not restart playback, which stays with startMusic. A missing player is caught.
     */
    private void toggleMusic() {
        musicOn = !musicOn;
        if (!musicOn) {
            try {
                bgmPlayer.stop();
            } catch (Exception e) {
            }
        }
    }

    /*
     * Game screen for a MIDP device that keeps all play state in fixed-size parallel arrays and
     * Vectors, and runs its game loop on its own thread. The constructor builds everything in a set
     * order: it switches to full screen, creates the shared ResourceLoader, reads the real screen
     * size, loads data and two layer sets, and takes menu extents from the button layers. Only then
     * does it enter scene 0, start the thread and load scores. setScene is the single place that
     * changes screenState: it keeps the previous value, resets the per-scene phase, and prepares
     * scroll or wrapped text for scenes that need them.
     */

    public GameCanvas(GameMidlet app) {
        Runtime.getRuntime().totalMemory();
        // Full-screen mode is set first, so the getWidth and getHeight calls below report the
        // full-screen area.
        this.setFullScreenMode(true);
        this.app = app;
        // the loader is built with the default size, before the real screen size is read
        loader = new ResourceLoader(screenWidth, screenHeight, this);
        // From here on screenWidth and screenHeight hold the real canvas size, which setScene
        // later uses for text wrapping.
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        loadIndex();
        loadAnimation(15, this.loadingBarAnim, true);
        loadAnimation(16, this.loadingMarkerAnim, true);
        // storyOpeningAnim must already be loaded by loadAnimation, or these extent queries would read
        // an empty Vector.
        this.maxProgress = shapeMaxX(this.loadingBarAnim, 0, 1);
        this.progressBarHeight = shapeMaxY(this.loadingBarAnim, 0, 0);
        // Entering scene 0 before the thread starts means the loop's first pass already sees a set
        // screenState and a phase of 0.
        setScene((byte) 0);
        gameThread = new Thread(this);
        gameThread.start();
        // Scores are loaded on the constructing thread after gameThread is already running, so the
        // two overlap.
        loadScores();
    }

    // 场景切换
    private void setScene(byte scene) {
        // The outgoing scene is kept in previousScreenState before screenState is overwritten; on the first call
        // from the constructor both are 0.
        this.previousScreenState = this.screenState;
        this.screenState = scene;
        // Each scene starts its own step sequence from phase 0, whichever scene came before.
        this.phase = 0;
        // Only scene 7 resets loadProgress; other scenes keep whatever scroll value they last had.
        if (scene == 7) {
            this.loadProgress = 0;
        }

        if (scene == 4) {
            this.helpLines = wrapText(getTextLine(3, -1), '|', screenWidth - 10 * 2);
        }
        if (scene == 2) {
            // Scene 2 uses the same helpLines buffer and the same 20-pixel total margin for
            // aboutText, so entering either scene replaces the lines the other produced.
            this.helpLines = wrapText(this.aboutText, '|', screenWidth - 10 * 2);
        }
    }

    /*
     * Runs a J2ME game loop on its own thread. run() steps a state machine on screenState about every
     * 30 ms, then repaints and sleeps out the rest of the frame. State 0 waits for the shared resource
     * loader and then calls setScene(1). State 7 loads stage data in phases, one gauge at a time, and resets the play
     * fields before calling setScene(3). State 3 moves the player, ticks timers, fires and moves
     * bullets and runs the enemy updates, and state 10 types out text before returning to 7.
     * hideNotify and showNotify pause and restore music around visibility changes, and clearing active
     * ends the loop and destroys the midlet.
     */

    public final void run() {
        long lastFrameTime;
        // Frame budget in milliseconds, which gives at most about 33 frames a second.
        long frameBudget = 30L;

        while (active) {
            lastFrameTime = System.currentTimeMillis();
            Thread.yield();
            switch (screenState) {
                case 0:
                    loader.update();
                    // Once loading has stopped, the loader and any open Player are released first,
                    // so the music loaded next does not run alongside the old one.
                    if (!ResourceLoader.loading) {
                        loader.release();
                        if (logoPlayer != null) {
                            logoPlayer.close();
                            logoPlayer = null;
                        }
                        System.gc();
                        loadStep(0, true, 999);
                        setScene((byte) 1);
                        menuFrame = 0;
                        selectedIndex = 0;
                        loadMusic();
                        // Music restarts only if it was on, so a muted state survives the loading
                        // screen.
                        if (musicOn) {
                            startMusic();
                        }
                    }
                    break;
                case 3: {
                    // The typing reveals one character every 3 frames. A three-character line
                    // moves on after two reveals, because revealChars reaching length - 1 (2)
                    // advances to the next line. An empty line advances at once, and finishing the
                    // last line sets textRevealed so the block stops running.
                    if (dialogueMode == dialogueModeOn) {
                        if (!textRevealed && frame % 3 == 0) {
                            if (revealChars < lines[revealLine].length()) {
                                revealChars++;
                            }
                            if (revealChars >= lines[revealLine].length() - 1) {
                                if (revealLine < lines.length - 1) {
                                    revealLine++;
                                    revealChars = 0;
                                }
                                if (revealLine >= lines.length - 1 && revealChars >= lines[revealLine].length() - 1) {
                                    textRevealed = true;
                                    lineIndex++;
                                }
                            }
                        }
                        // This break makes the text mode exclusive, so none of the movement or
                        // timer code below runs in that frame.
                        break;
                    }
                    // bgScrollX falls by scrollSpeed every gameplay frame. The stage reset sets
                    // scrollSpeed to 2, and setScrollSpeed changes it.
                    bgScrollX -= scrollSpeed;
                    // storyPhase is 3 only after state 10 hands over to state 7. Here the frame only
                    // counts letterboxHeight down by 2, so from 162 it takes 81 frames before storyPhase
                    // becomes 0 and play resumes.
                    if (storyPhase == 3) {
                        if (letterboxHeight > 0) {
                            letterboxHeight -= 2;
                            break;
                        } else {
                            storyPhase = 0;
                            break;
                        }
                    }
                    // 玩家移动逻辑（带无敌状态下的特殊移动）
                    // While slideInTimer is positive, input is ignored and the player slides right
                    // 4 px a frame. After a stage reset (timer 20, playerX 20) this gives 20 moves
                    // and ends at playerX 100.
                    if (slideInTimer > 0) {
                        playerX += 4;
                    } else if (playerVisible && slideInTimer <= 0) {
                        if (upHeld) {
                            if (playerY <= 10) {
                                playerY = 10;
                            } else {
                                playerY -= playerSpeed;
                            }
                        }
                        if (downHeld) {
                            if (playerY >= screenHeight - 10) {
                                playerY = screenHeight - 10;
                            } else {
                                playerY += playerSpeed;
                            }
                        }
                        if (leftHeld) {
                            if (playerX <= 7) {
                                playerX = 7;
                            } else {
                                playerX -= playerSpeed;
                            }
                        }
                        if (rightHeld) {
                            if (playerX >= screenWidth - 7) {
                                playerX = screenWidth - 7;
                            } else {
                                playerX += playerSpeed;
                            }
                        }
                    }

                    // Runs for 15 frames, each lowering messageY by 2 (30 in total) and copying
                    // playerX into loadProgress, then clears showMessage.
                    if (showMessage) {
                        if (messageTick < 15) {
                            messageTick++;
                            messageY -= 2;
                            messageX = playerX;
                        } else {
                            showMessage = false;
                        }
                    }

                    // 更新无敌计时器、冷却、攻击阶段、连击等状态
                    if (slideInTimer > 0) {
                        slideInTimer--;
                    }
                    if (invincibleTimer > 0) {
                        invincibleTimer--;
                    }
                    // attackPhase drops every frame. With weaponType 0, firePlayerVolley runs
                    // every frame and attackPhase reloads to 8 when it goes negative. Other
                    // weaponType values call it only once attackPhase is negative, and this branch
                    // does not reload attackPhase itself.
                    attackPhase--;
                    if (weaponType == 0) {
                        firePlayerVolley();
                        if (attackPhase < 0) {
                            attackPhase = 8;
                        }
                    } else if (attackPhase < 0) {
                        firePlayerVolley();
                    }
                    // Once a second while spiritMode holds, spiritTime drops by one. From 3 it takes
                    // three ticks to reach 0 and a fourth to clear spiritMode. lastSpiritDrainTime is reset
                    // on every tick.
                    if (spiritMode && System.currentTimeMillis() - lastSpiritDrainTime >= 1000L) {
                        if (spiritTime > 0) {
                            spiritTime--;
                        } else {
                            spiritTime = 0;
                            spiritMode = false;
                        }
                        lastSpiritDrainTime = System.currentTimeMillis();
                    }
                    // With weaponLevel at 2 or more, sideShotTimer counts down and at 0 fires a pair of
                    // bullets 40 px apart vertically, then reloads to 10. After a stage reset the
                    // first pair comes after 20 frames. A weaponType outside 0..2 fires nothing and
                    // leaves sideShotTimer at 0.
                    if (weaponLevel >= 2) {
                        if (sideShotTimer > 0) {
                            sideShotTimer--;
                        }
                        if (sideShotTimer == 0) {
                            switch (weaponType) {
                                case 0:
                                    spawnBullet(10, 50, 0, playerX - 10, playerY - 20 - 22);
                                    spawnBullet(10, 50, 0, playerX - 10, playerY + 20 - 22);
                                    sideShotTimer = 10;
                                    break;
                                case 1:
                                    spawnBullet(11, 30, 0, playerX - 10, playerY - 20 - 22);
                                    spawnBullet(11, 30, 0, playerX - 10, playerY + 20 - 22);
                                    sideShotTimer = 10;
                                    break;
                                case 2:
                                    spawnBullet(12, 50, 0, playerX - 10, playerY - 20 - 22);
                                    spawnBullet(12, 50, 0, playerX - 10, playerY + 20 - 22);
                                    sideShotTimer = 10;
                                    break;
                            }
                        }
                    }

                    // 更新子弹运动轨迹
                    // Each active slot adds its per-frame step to bulletX and bulletY. Kind 5
                    // also bends its vertical step: slot 7 lowers bulletDY by 2 each frame, and
                    // slot 10 (a multiple of 5) by 1.
                    for (int bullet = 39; bullet >= 0; bullet--) {
                        if (!bulletActive[bullet]) {
                            continue;
                        }
                        if (bulletKind[bullet] == 5) {
                            bulletDY[bullet] -= (bullet % 5 == 0 ? 1 : bullet % 5);
                        }
                        bulletX[bullet] += bulletDX[bullet];
                        bulletY[bullet] += bulletDY[bullet];
                    }
                    int special = 0;
                    // Only the first enabled entry is processed, because the break leaves the
                    // loop. Any enabled entry clears every shotActive flag. Entry 0 turns off once
                    // specialTimer reaches 70 and entry 1 at 89, and specialTimer rises in either case
                    // without being reset here.
                    while (special < specialActive.length) {
                        if (!specialActive[special]) {
                            special++;
                            continue;
                        }
                        for (int shot = 0; shot < shotActive.length; shot++) {
                            shotActive[shot] = false;
                        }
                        switch (special) {
                            case 0:
                                if (specialTimer >= 70) {
                                    specialActive[0] = false;
                                }
                                break;
                            case 1:
                                if (specialTimer >= 89) {
                                    specialActive[1] = false;
                                }
                                break;
                        }
                        specialTimer++;
                        break;
                    }

                    // 计时期间每 4 帧才更新一次
                    if (spiritMode) {
                        if (paintTick % 4 == 0) {
                            updateBoss();
                            updateStage();
                            updateFloatingObjects();
                            checkEnemyHits();
                            updateLayers();
                        }
                    } else {
                        updateBoss();
                        updateStage();
                        updateFloatingObjects();
                        checkEnemyHits();
                        updateLayers();
                    }
                    break;
                }
                case 7: {
                    if (previousScreenState != 12) {
                        startMusic();
                    }
                    // Loads the three tile layers into storyAnim, storyOpeningAnim and textBoxAnim,
                    // advancing progress by 10, 50, 30 and 30 (120 in total), then calls
                    // setScene(10).
                    if (storyPending) {
                        // 加载过程中的进度更新
                        advanceLoading(10);
                        loadAnimation(12, storyAnim, true);
                        advanceLoading(50);
                        loadAnimation(13, storyOpeningAnim, true);
                        advanceLoading(30);
                        loadAnimation(14, textBoxAnim, true);
                        advanceLoading(30);
                        storyPending = false;
                        setScene((byte) 10);
                    } else if (previousScreenState == 12) {
                        loadStep(0, true, 999);
                        setScene((byte) 1);
                    } else {
                        // Phase 0 runs loadStep(2, false, 999) once. Phases 1 and 2 call loadStep
                        // gauge by gauge until it returns true, and phase 2 then fills progress to
                        // maxProgress and calls saveData().
                        switch (phase) {
                            case 0:
                                // 加载第一步数据
                                loadStep(2, false, 999);
                                loadGauge = -1;
                                phase++;
                                break;
                            case 1:
                                if (loadStep(1, true, loadGauge)) {
                                    loadGauge = -1;
                                    phase++;
                                }
                                break;
                            case 2:
                                if (loadStep(2, true, loadGauge)) {
                                    phase++;
                                    advanceLoading(maxProgress);
                                    saveData();
                                }
                                break;
                        }
                        // Runs after the switch, so the -1 set at a phase change becomes gauge 0 on
                        // the next frame.
                        loadGauge++;

                        // Play begins only when progress is full and all three phases are done.
                        if (loadProgress >= maxProgress && phase == 3) {
                            // State 10 copies firstStage into stageNumber just before calling
                            // setScene(7), so that path always takes this fresh-run branch. It
                            // resets score, lives and ammo and reads the starting health and bar
                            // values from playerStatsTable.
                            if (stageNumber == firstStage) {
                                runInProgress = true;
                                score = 0;
                                lives = 3;
                                specialCount = 3;
                                weaponType = 0;
                                weaponLevel = 1;
                                String[] out = {""};
                                readTableValue(playerStatsTable, 0, 0, 0, out, false);
                                // parseInt throws NumberFormatException if the stored value is not
                                // a number, and nothing in run() catches it.
                                maxShield = Integer.parseInt(out[0]);
                                readTableValue(playerStatsTable, 0, 1, 0, out, false);
                                maxSpiritTime  = Integer.parseInt(out[0]);
                                shieldCount  = maxShield;
                                spiritTime  = maxSpiritTime ;
                            }
                            // These per-stage resets happen on every entry to play, fresh run or
                            // not. The player starts at (20, screenHeight / 2) with the 20-frame
                            // slide, fire delay and attack delay all pending.
                            clearMoveFlags();
                            playerVisible = true;
                            deathTimer = 0;
                            slideInTimer = 20;
                            attackPhase = 20;
                            sideShotTimer = 20;
                            playerX = 20;
                            playerY = screenHeight >> 1;
                            stageStarted = false;
                            paintTick = 0;
                            bgScrollX = 0;
                            scrollSpeed = 2;
                            morphMode = -1;
                            shieldBarWidth = shapeMaxX(gaugeAnim, 1, 0);
                            bonusBarWidth = shapeMaxX(gaugeAnim, 1, 1);
                            bossAlive = false;
                            stageCleared = false;
                            // Every enemy, bullet, shot and bonus slot is emptied, so nothing from
                            // the last stage survives into the new one. The value 99 marks a
                            // cleared type and flash entry.
                            for (int j = 0; j < specialActive.length; j++) {
                                specialActive[j] = false;
                            }
                            for (int j = 0; j < 40; j++) {
                                bulletActive[j] = false;
                            }
                            for (int j = 0; j < 20; j++) {
                                alive[j] = false;
                                enemyExplodeFrame[j] = 99;
                                enemyDropType[j] = 99;
                            }
                            for (int j = 0; j < 100; j++) {
                                shotActive[j] = false;
                            }
                            for (int j = 0; j < 10; j++) {
                                bonusActive[j] = false;
                            }
                            loadGauge = -1;
                            setScene((byte) 3);
                        }
                    }
                    break;
                }
                case 10:
                    // A negative storyPhase leaves this state idle. Otherwise it waits 64 frames
                    // (letterboxFullHeight) before typing, or, when storyPhase is 2, raises letterboxHeight by 2
                    // until it passes screenHeight / 2.
                    if (storyPhase >= 0) {
                        if (storyPhase != 2) {
                            if (letterboxHeight < letterboxFullHeight) {
                                letterboxHeight++;
                                break;
                            }
                            if (!textRevealed && frame % 3 == 0) {
                                if (revealChars < lines[revealLine].length()) {
                                    revealChars++;
                                }
                                if (revealChars >= lines[revealLine].length() - 1) {
                                    if (revealLine < lines.length - 1) {
                                        revealLine++;
                                        revealChars = 0;
                                    }
                                    if (revealLine >= lines.length - 1 && revealChars >= lines[revealLine].length() - 1) {
                                        textRevealed = true;
                                        lineIndex++;
                                    }
                                }
                            }
                        } else {
                            if (letterboxHeight <= screenHeight / 2) {
                                letterboxHeight += 2;
                                break;
                            }
                            for (int uiSlot = 0; uiSlot < uiImages.length; uiSlot++) {
                                uiImages[uiSlot] = null;
                            }
                            stageNumber = firstStage;
                            // storyPhase = 3 is the signal that makes state 3 run the letterboxHeight
                            // countdown before play resumes.
                            storyPhase = 3;
                            setScene((byte) 7);
                        }
                    }
                    break;
            }

            frame++;
            // serviceRepaints blocks until the paint has finished, so the elapsed time includes
            // drawing.
            repaint();
            serviceRepaints();
            long elapsed = System.currentTimeMillis() - lastFrameTime;
            // Only the rest of the 30 ms is slept. A 12 ms frame sleeps 18 ms, while a 45 ms frame
            // does not sleep and the loop runs slower.
            if (elapsed < frameBudget) {
                try {
                    Thread.sleep(frameBudget - elapsed);
                } catch (Exception ex2) {
                    System.out.println("sleep error in run()");
                }
            }
        }

        // Reached only after active becomes false. An exception here is printed and not rethrown.
        try {
            app.destroyApp(false);
            app.notifyDestroyed();
        } catch (Exception ex) {
            System.out.println("app.destroyApp(false) app.notifyDestroyed();");
        }
    }

    /**
     * Clears all four held-direction flags, so no direction keeps moving the player after a pause
     * or a new stage.
     */
    private void clearMoveFlags() {
        this.upHeld = false;
        this.downHeld = false;
        this.leftHeld = false;
        this.rightHeld = false;
    }

    /**
     * Saves musicOn in musicWasOn so showNotify can restore it, and stops the music only if it was
     * playing. During play (state 3) it calls setScene(8) and drops any held directions.
     */
    public final void hideNotify() {
        musicWasOn = musicOn;
        if (musicOn)
            toggleMusic();
        if (screenState == 3) {
            setScene((byte) 8);
            selectedIndex = 0;
            clearMoveFlags();
        }
    }

    /**
     * Restores the flag saved by hideNotify before calling startMusic.
     */
    protected final void showNotify() {
        musicOn = musicWasOn;
        startMusic();
    }

    /**
     * Sets how far bgScrollX falls each gameplay frame in state 3, until the next stage reset
     * sets it back to 2.
     */
    final void setScrollSpeed(int v) {
        this.scrollSpeed = v;
    }

    /*
     * Loads and releases the game's images, tile layers and per-stage enemy frames in numbered steps,
     * then runs the per-frame stage logic: timed enemy spawning, boss engagement, contact damage and
     * pickup of floating score points and bonus items. Resource loading goes through loadImage, which
     * keeps an image that is already held, so each step can be repeated, while a release sets fields
     * back to null so the next load reads them again. Stage state is keyed by stageNumber (1-based)
     * and shared with the update methods: bosses and currentBoss must be built by stage load step 2
     * before checkEnemyHits or updateStage touch the boss.
     */

	/**
	 * 加载资源
	 * 
	 * @param step 加载阶段
	 * @param enabled true 加载，false 释放
	 * @param gauge 阶段内的加载步骤
	 */

	private boolean loadStep(int step, boolean enabled, int gauge) {
	    // Step 0 is the shared interface set, step 1 the gameplay set split into gauge sub-steps,
	    // step 2 the stage set; any other step only logs and returns false.
	    switch (step) {
	      case 0:
	        if (enabled) {
	          advanceLoading(6);
	          // Music is loaded and started only while musicOn is set with previousScreenState 12, so loading
	          // from other states stays silent.
	          if (musicOn && previousScreenState == 12) {
	            loadMusic();
	            startMusic();
	          }
	          advanceLoading(10);
	          loadAnimation(1, titleAnim, true);
	          advanceLoading(20);
	          loadAnimation(17, splashAnim, true);
	          advanceLoading(30);
	          loadAnimation(2, buttonIdleAnim, true);
	          advanceLoading(40);
	          loadAnimation(3, buttonSelAnim, true);
	          advanceLoading(50);
	          loadAnimation(18, titleOverlayAnim, true);
	          advanceLoading(60);
	          arrowImage = loadImage(arrowImage, "/arrow.png");
	          advanceLoading(70);
	          digitStrip = loadImage(digitStrip, "/num.png");
	          advanceLoading(80);
	          gauzeImage = loadImage(gauzeImage, "/gauze.png");
	          advanceLoading(90);
	        } else {
	          // Release path drops the interface images and asks for a collection; the two layer
	          // data reads below still run for both loading and release.
	          for (int i = 0; i < uiImages.length; i++)
	            uiImages[i] = null;
	          arrowImage = null;
	          digitStrip = null;
	          System.gc();
	        } 
	        loadDataTable(0, stageTable);
	        loadDataTable(1, playerStatsTable);
	        return true;
	      case 1:
	        // A call loads only the group for one gauge value and returns false, so the caller
	        // advances gauge until 50 returns true; a negative gauge logs and also returns false.
	        if (gauge >= 0) {
	          if (enabled)
	            switch (gauge) {
	              case 0:
	                loadAnimation(0, playerAnim, true);
	                advanceLoading(6);
	                loadAnimation(9, risingParticleAnim, true);
	                advanceLoading(6);
	                loadAnimation(19, shopAnim, true);
	                advanceLoading(6);
	                loadAnimation(5, cloudAnim, true);
	                advanceLoading(6);
	                loadAnimation(4, upperDriftAnim, true);
	                advanceLoading(6);
	                loadAnimation(11, gaugeAnim, true);
	                loadAnimation(14, textBoxAnim, true);
	                advanceLoading(6);
	                spiritOverlay = loadImage(spiritOverlay, "/jujixian.png");
	                advanceLoading(6);
	                for (int i = 0; i < playerHitFrames.length; i++)
	                  playerHitFrames[i] = loadImage(playerHitFrames[i], 
	                      "/hitp_" + i + ".png"); 
	                advanceLoading(6);
	                // loadImage already keeps a non-null image, so this check only skips the call.
	                if (hintStripImage == null)
	                  hintStripImage = loadImage(hintStripImage, "/touming.png");
	                advanceLoading(6);
	                break;
	              case 1:
	                for (int i = 0; i < sidePodImages.length; i++)
	                  sidePodImages[i] = loadImage(sidePodImages[i], 
	                      "/subShot_" + i + ".png"); 
	                advanceLoading(6);
	                break;
	              case 2:
	                for (int i = 0; i < weapon0ShotImages.length; i++) {
	                  if (i > 3) {
	                    for (int j = 0; j < (weapon0ShotImages[i]).length; j++)
	                      weapon0ShotImages[i][j] = loadImage(weapon0ShotImages[i][j], 
	                          "/shot1_3_" + j + ".png"); 
	                    continue;
	                  } 
	                  for (int j = 0; j < (weapon0ShotImages[i]).length; j++)
	                    weapon0ShotImages[i][j] = loadImage(weapon0ShotImages[i][j], 
	                        "/shot1_" + i + "_" + j + ".png"); 
	                } 
	                advanceLoading(6);
	                weapon0ShotImages[0][0] = loadImage(weapon0ShotImages[0][0], 
	                    "/shot1.png");
	                break;
	              case 3:
	                weapon1ShotImages[0][0] = loadImage(weapon1ShotImages[0][0], "/shot2_0.png");
	                weapon1ShotImages[0][1] = loadImage(weapon1ShotImages[0][1], "/shot2_1.png");
	                weapon1ShotImages[0][2] = loadImage(weapon1ShotImages[0][2], "/shot2_2.png");
	                advanceLoading(6);
	                break;
	              case 4:
	                weapon1ShotImages[1][0] = weapon1ShotImages[0][0];
	                weapon1ShotImages[1][1] = weapon1ShotImages[0][1];
	                weapon1ShotImages[1][2] = weapon1ShotImages[0][2];
	                break;
	              case 5:
	                weapon2ShotImages[0][0] = loadImage(weapon2ShotImages[0][0], "/shot3_0.png");
	                advanceLoading(6);
	                break;
	              case 6:
	                for (int i = 0; i < bombEnemyImages.length; i++) {
	                  bombEnemyImages[i] = loadImage(bombEnemyImages[i], 
	                      "/bomb_enemy_" + i + ".png");
	                  bombBossImages[i] = loadImage(bombBossImages[i], 
	                      "/bomb_boss_" + i + ".png");
	                } 
	                advanceLoading(6);
	                break;
	              case 7:
	                loadAnimation(7, special0Anim, true);
	                advanceLoading(6);
	                break;
	              case 8:
	                loadAnimation(8, special1Anim, true);
	                advanceLoading(6);
	                break;
	              case 9:
	                for (int i = 0; i < beamImages.length; i++)
	                  beamImages[i] = loadImage(beamImages[i], 
	                      "/sa3_" + i + ".png"); 
	                break;
	              case 10:
	                break;
	              case 11:
	                for (int i = 0; i < hitEffectImages.length; i++) {
	                  for (int j = 0; j < (hitEffectImages[i]).length; j++)
	                    hitEffectImages[i][j] = loadImage(hitEffectImages[i][j], 
	                        "/hited_" + i + "_" + j + ".png"); 
	                } 
	                advanceLoading(6);
	                break;
	              case 12:
	                // Frames per row: rows 0, 1 and 3 get one, row 2 three, row 4 four and higher
	                // rows none, so row 2 reads eshot2_0 to eshot2_2; each row must be at least
	                // that long.
	                for (int i = 0; i < this.shotImages.length; i++) {
	                  int count = 0;
	                  if (i <= 3)
	                    count = 1; 
	                  if (i == 2)
	                    count = 3; 
	                  if (i == 4)
	                    count = 4; 
	                  for (int k = 0; k < count; k++)
	                    this.shotImages[i][k] = loadImage(this.shotImages[i][k], 
	                        "/eshot" + i + "_" + k + ".png"); 
	                } 
	                advanceLoading(6);
	                break;
	              case 13:
	                for (int i = 0; i < bonusImages.length; i++)
	                  bonusImages[i][0] = loadImage(bonusImages[i][0], 
	                      "/item_" + i + "_0.png"); 
	                advanceLoading(6);
	                break;
	              case 14:
	                lifeIcon = loadImage(lifeIcon, "/lifeIco.png");
	                timesIcon = loadImage(timesIcon, "/mutiIco.png");
	                advanceLoading(6);
	                break;
	              case 15:
	                // These were already read in step 0 when enabled, so here loadImage returns
	                // the held images unless a release cleared them.
	                digitStrip = loadImage(digitStrip, "/num.png");
	                gauzeImage = loadImage(gauzeImage, "/gauze.png");
	                advanceLoading(6);
	                break;
	              case 16:
	                hudIcons[0] = loadImage(hudIcons[0], "/boomIcon_0.png");
	                hudIcons[1] = loadImage(hudIcons[1], "/fen.png");
	                advanceLoading(6);
	                break;
	              case 17:
	                podShotImages[0] = loadImage(podShotImages[0], "/subShotDan_0.png");
	                // Slot 1 shares the image loaded in gauge 1, so gauge 1 must run before gauge
	                // 17 or this slot stays null.
	                podShotImages[1] = sidePodImages[1];
	                podShotImages[2] = loadImage(podShotImages[2], "/subShotDan_2.png");
	                podShotImages[3] = loadImage(podShotImages[3], "/subShotDan_3.png");
	                advanceLoading(6);
	                break;
	              // Only gauge 50 reports completion; the groups above always fall through to
	              // return false.
	              case 50:
	                return true;
	            } 
	        } else {
	          System.out.println("error in loadData_1 guage < 0");
	        } 
	        return false;
	      case 2:
	        return loadStageStep(enabled, gauge);
	    } 
	    System.out.println("error in loadData(int step,boolean is)");
	    String text = new StringBuffer()
	    .append("step = ")
	    .append(step)
	    .toString();
	    System.out.println(text);
	    return false;
	  }

		/**
		 * Loads or releases the stage-specific set one step at a time; like gauge in loadStep,
		 * only step 50 returns true while loading, and release always returns false.
		 */
		private boolean loadStageStep(boolean load, int step) {
			if (step < 0) {
				System.out.println("error in loadData_2 guage < 0");
				return false;
			}
			if (load) {
				switch (step) {
				case 2:
					// Bosses are built once per stage from row stageNumber - 1 of stageBossTypes; since
					// release sets bosses to null, the next stage load rebuilds them and resets
					// currentBoss to the first boss.
					if (bosses == null) {
						bosses = new Boss[stageBossTypes[stageNumber - 1].length];
						for (int i = 0; i < bosses.length; i++)
							bosses[i] = new Boss(this, stageBossTypes[stageNumber - 1][i]);
						currentBoss = bosses[0];
						bossIndex = 0;
					}
					advanceLoading(6);
					break;
				case 7:
					// For stageNumber 3 this reads /stage3/0.png to /stage3/4.png, and backgroundWidth then
					// takes the width of the first image.
					backgroundImages = new Image[stageBackgroundCounts[stageNumber - 1]];
					for (int i = 0; i < backgroundImages.length; i++)
						backgroundImages[i] = loadImage(backgroundImages[i], 
								"/stage" + stageNumber + "/" + i + ".png");
					backgroundWidth = backgroundImages[0].getWidth();
					advanceLoading(6);
					break;
				case 9:
				case 10:
				}
				// Every stage loads the drop-point image, so a stage continued from a save draws its
				// drops too; the shared frame loading for stages 1 to 4 picks what to load by step.
				switch (stageNumber) {
				case 1:
				case 2:
				case 3:
				case 4:
					crystalImage = loadImage(crystalImage, "/shuijing.png");
					switch (step) {
					case 6:
						for (int i = 0; i < 2; i++) {
							animFrames[43][i] = loadImage(animFrames[43][i], 
									"/enemy/e43_" + i + ".png");
							animFrames[44][i] = animFrames[43][i];
							animFrames[45][i] = animFrames[43][i];
						} 
						break;
					case 11:
						for (int i = 0; i < 2; i++) {
							animFrames[40][i] = loadImage(animFrames[40][i], 
									"/enemy/e40_" + i + ".png");
							// Rows 41 and 42 reuse row 40's images, so the three enemy kinds draw
							// the same frames.
							animFrames[41][i] = animFrames[40][i];
							animFrames[42][i] = animFrames[40][i];
						} 
						animFrames[51][0] = loadImage(animFrames[51][0], 
								"/enemy/e51_0.png");
						break;
					case 12:
						animFrames[52][0] = loadImage(animFrames[52][0], 
								"/enemy/e52_0.png");
						// The second frame of row 52 is the same image, giving a one-image
						// animation two frames.
						animFrames[52][1] = animFrames[52][0];
						break;
					case 13:
						for (int i = 0; i < 2; i++)
							animFrames[46][i] = loadImage(animFrames[46][i], 
									"/enemy/e46_" + i + ".png"); 
						break;
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
						break;
					}
					break;
				case 20:
					switch (step) {
					case 10:
						for (int i = 0; i < 2; i++)
							animFrames[11][i] = loadImage(animFrames[11][i], "/enemy/e11_" + i + ".png"); 
						break;
					case 11:
						for (int i = 0; i < 2; i++)
							animFrames[12][i] = loadImage(animFrames[12][i], "/enemy/e12_" + i + ".png"); 
						break;
					case 12:
						for (int i = 0; i < 2; i++)
							animFrames[13][i] = loadImage(animFrames[13][i], "/enemy/e13_" + i + ".png"); 
						break;
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
						break;
					}
					break;
				case 30:
					switch (step) {
					case 10:
						for (int i = 0; i < 2; i++)
							animFrames[50][i] = loadImage(animFrames[50][i], 
									"/enemy/e50_" + i + ".png");
						break;
					case 11:
						animFrames[51][0] = loadImage(animFrames[51][0], 
								"/enemy/e51_0.png");
						break;
					case 12:
						animFrames[52][0] = loadImage(animFrames[52][0], 
								"/enemy/e52_0.png");
						animFrames[52][1] = animFrames[52][0];
						break;
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
						break;
					}
					break;
				}
				if (step == 50)
					return true;
			} else {
				// Each boss's image arrays are emptied and dropped before the bosses themselves,
				// and currentBoss is cleared with them, so nothing keeps those images reachable
				// until step 2 runs again.
				if (bosses != null) {
					for (int i = 0; i < bosses.length; i++) {
						if (bosses[i].bodyImages != null) {
							for (int j = 0; j < (bosses[i].bodyImages).length; j++)
								bosses[i].bodyImages[j] = null;
							bosses[i].bodyImages = null;
						} 
						if (bosses[i].partImages != null) {
							for (int j = 0; j < (bosses[i].partImages).length; j++)
								bosses[i].partImages[j] = null;
							bosses[i].partImages = null;
						} 
					} 
					bosses = null;
					currentBoss = null;
				} 
				advanceLoading(6);
				if (backgroundImages != null) {
					for (int i = 0; i < backgroundImages.length; i++)
						backgroundImages[i] = null;
					backgroundImages = null;
				} 
				// Every animFrames slot is cleared, including shared aliases, so all stage enemy
				// frames are read afresh next time.
				for (int i = 0; i < animFrames.length; i++) {
					for (int j = 0; j < (animFrames[i]).length; j++)
						animFrames[i][j] = null;
				} 
				advanceLoading(6);
				System.gc();
			} 
			return false;
		}

		/**
		 * 加载图片，已有图片时直接返回
		 * 
		 * @param image 图片对象
		 * @param path 资源路径
		 */
		private static Image loadImage(Image image, String path) {
			// A failed load logs the path and returns the null it was given, so callers keep a
			// null field and a later call tries again.
			if (image == null)
				try {
					return Image.createImage(path);
				} catch (Exception ex) {
					String text = (new StringBuffer()).append("create Image error").append(path).toString();
					System.out.println(text);
				} 
			return image;
		}

		/**
		 * 玩家与敌人、Boss的碰撞检测，有护盾时抵消一次伤害
		 */
		private void checkEnemyHits() {
			// Overlap test per slot: with enemyWidth 30 and hitBoxSize[0] 5 a hit needs the x
			// distance to be at most 20. A shield absorbs the hit, zeroes that enemy's hp and
			// finishes its slot; several enemies touching in one frame each take a shield.
			for (int i = 0; i < 20; i++) {
				if (enemyKind[i] >= 40 && alive[i] && this.playerVisible
						&& Math.abs(enemyX[i] - this.playerX) <= enemyWidth[i] / 2 + this.hitBoxSize[0]
								&& Math.abs(enemyY[i] - this.playerY) <= enemyHeight[i] / 2 + this.hitBoxSize[1])
					if (this.shieldCount > 0) {
						this.shieldCount--;
						this.playerHitShown = true;
						enemyHp[i] = 0;
						if (enemyHp[i] <= 0)
							destroyEnemy(i);
					} else {
						killPlayer();
					}
			}
			// The boss test uses its hitbox values directly as half extents and needs currentBoss
			// set; a shield is spent but the boss takes no damage.
			if (this.playerVisible && this.currentBoss.engaged && Math.abs(this.currentBoss.posX - this.playerX) <= this.bossContactBoxes[this.currentBoss.bossType - 1][0] + this.hitBoxSize[0] && Math.abs(this.currentBoss.posY - this.playerY) <= this.bossContactBoxes[this.currentBoss.bossType - 1][1] + this.hitBoxSize[1])
				if (this.shieldCount > 0) {
					this.playerHitShown = true;
					this.shieldCount--;
				} else {
					killPlayer();
				}
		}

		/**
		 * 更新关卡进程：初始化关卡、按序生成敌人并在最后让Boss出场
		 */
		private void updateStage() {
			// Stage progress moves only on frames where bgScrollX is a multiple of 30; the
			// sprite, slot and shot updates below run every call.
			if (this.bgScrollX % 30 == 0)
				if (!this.stageStarted) {
					int idx = 0;
					String[] result = { "" };
					readTableValue(this.stageTable, this.stageNumber - 1, 1, 0, result, false);
					char splitChar = ',';
					String target = result[0];
					Vector items = new Vector();
					// Splits on commas: "3,5,7" gives 3, 5 and 7. The loop also stops at a comma
					// in the first position, leaving it in the last item, and Integer.parseInt
					// throws on any part that is not a plain number.
					for (; (idx = target.indexOf(splitChar)) > 0; target = target.substring(idx + 1))
						items.addElement(target.substring(0, idx));
					
					items.addElement(target);
					String[] parts = new String[items.size()];
					for (int j = 0; j < items.size(); j++)
						parts[j] = (String) items.elementAt(j);
					
					items.removeAllElements();
					this.spawnCodes = new int[parts.length];
					for (int j = 0; j < this.spawnCodes.length; j++)
						this.spawnCodes[j] = Integer.parseInt(parts[j]);
					switch (this.stageNumber) {
					case 1:
						// Each row is index, x starting past the right edge, y within the screen
						// and a speed from randomInRange(1, 10); the second array only reaches
						// half the screen height.
						for (int j = 0; j < this.cloudData.length; j++) {
							this.cloudData[j][0] = j;
							this.cloudData[j][1] = randomInRange(screenWidth + 10, 3 * screenWidth);
							this.cloudData[j][2] = randomBelow(screenHeight);
							this.cloudData[j][3] = randomInRange(1, 10);
						} 
						for (int j = 0; j < this.upperDriftData.length; j++) {
							this.upperDriftData[j][0] = j;
							this.upperDriftData[j][1] = randomInRange(screenWidth + 10, 2 * screenWidth);
							this.upperDriftData[j][2] = randomBelow(screenHeight / 2);
							this.upperDriftData[j][3] = randomInRange(1, 10);
						} 
						break;
					case 3:
						// Adds 20 seven-value entries starting at the bottom edge with negated
						// values in slots 3 and 4.
						for (int j = 0; j < 20; j++) {
							int[] values = new int[7];
							values[0] = randomBelow(7);
							values[1] = randomBelow(screenWidth);
							values[2] = screenHeight;
							values[3] = -randomInRange(this.scrollSpeed, 10);
							values[4] = -randomBelow(10);
							values[5] = randomInRange(5, 20);
							values[6] = 0;
							this.risingParticles.addElement(values);
						} 
						break;
					}
					this.stageStarted = true;
					this.spawnIndex = 0;
				} else if (this.spawnIndex < this.spawnCodes.length) {
					runStageEvent(this.spawnCodes[this.spawnIndex++]);
				} else if (this.spawnIndex++ == this.spawnCodes.length) {
					this.bossAlive = true;
					this.currentBoss.engaged = true;
					spawnBossParts(this.currentBoss.bossType);
				}  
			moveEnemies();
			updateEnemyFire();
			moveShots();
			checkShotHits();
		}

		/**
		 * Boss系统逻辑
		 */
		private void updateBoss() {
			// The boss acts only after updateStage has set both bossAlive and engaged, and fires
			// only on frames where updateState left triggered set.
			if (this.bossAlive && this.currentBoss.engaged) {
				Boss.updateState(this.currentBoss);
				if (this.currentBoss.triggered)
					Boss.fireAttack(this.currentBoss);
			} 
		}

		/**
		 * 更新得分点（dropPoints）与奖励道具（bonusActive、bonusType、bonusX/Y坐标、bonusDx/Dy速度）的移动与拾取
		 */
		private void updateFloatingObjects() {
			for (int i = 0; i < this.dropPoints.size(); i++) {
				int[] point = (int[])this.dropPoints.elementAt(i);
				// Points drift left by scrollSpeed - 1 each call, so a scrollSpeed of 1 holds them
				// still.
				point[0] = point[0] - (this.scrollSpeed - 1);
				// Pickup box is 21 horizontally and 12 vertically around the player; the message
				// text and the player's position, raised by 20, are stored for display.
				if (Math.abs(this.playerX - point[0]) <= 21 && Math.abs(this.playerY - point[1]) <= 12) {
					addScore(100);
					this.message = "+100分";
					this.showMessage = true;
					this.messageX = this.playerX;
					this.messageY = this.playerY - 20;
					this.messageTick = 0;
					// Decrementing i after removal makes the loop visit the element that moved
					// into this index.
					this.dropPoints.removeElementAt(i--);
				}
				if (point[0] < -100 || point[0] > screenWidth + 100 || point[1] < -100 || point[1] > screenHeight + 50)
					this.dropPoints.removeElementAt(i--);
			}
			// While lifeline remains, an item touching the 10-pixel margin is clamped and its
			// speed reversed: with screenWidth 240, x 235 becomes 230 and dx flips. Once life runs
			// out it no longer bounces and is dropped after drifting 10 pixels past an edge.
			for (int i = 9; i >= 0; i--) {
				if (this.bonusActive[i]) {
					if (--this.bonusLife[i] > 0) {
						if (this.bonusX[i] < 10 || this.bonusX[i] > screenWidth - 10) {
							if (this.bonusX[i] < 10)
								this.bonusX[i] = 10;
							if (this.bonusX[i] > screenWidth - 10)
								this.bonusX[i] = screenWidth - 10;
							this.bonusDx[i] = -this.bonusDx[i];
						} 
						if (this.bonusY[i] < 10 || this.bonusY[i] > screenHeight - 10) {
							if (this.bonusY[i] < 10)
								this.bonusY[i] = 10;
							if (this.bonusY[i] > screenHeight - 10)
								this.bonusY[i] = screenHeight - 10;
							this.bonusDy[i] = -this.bonusDy[i];
						} 
					} else if (this.bonusX[i] < -10 || this.bonusX[i] > screenWidth + 10 || this.bonusY[i] < -10 || this.bonusY[i] > screenHeight + 10){
						this.bonusActive[i] = false;
					}  
					this.bonusX[i] = this.bonusX[i] + this.bonusDx[i];
					this.bonusY[i] = this.bonusY[i] + this.bonusDy[i];
				} 
			} 
			for (int i = 9; i >= 0; i--) {
				// Types 0 to 2 pick the active shot: a new type switches it, the same type raises
				// weaponLevel up to 6, and beyond that each pickup adds 1000 straight to score. Type 3
				// adds ammo; higher types grow spiritTime by spiritStep, capped at maxSpiritTime.
				if (this.bonusActive[i] && this.playerVisible && Math.abs(this.playerX - this.bonusX[i]) <= 21 && Math.abs(this.playerY - this.bonusY[i]) <= 12) {
					int type = this.bonusType[i];
					if (type < 3) {
						if (this.weaponType == type) {
							if (this.weaponLevel >= 6) {
								this.score += 1000;
							} else {
								this.weaponLevel++;
							} 
						} else {
							this.weaponType = type;
						} 
					} else if (type == 3) {
						this.specialCount++;
					} else if (this.spiritTime + this.spiritStep < this.maxSpiritTime) {
						this.spiritTime += this.spiritStep;
					} else {
						this.spiritTime = this.maxSpiritTime;
					}  
					this.bonusActive[i] = false;
				} 
			} 
		}

    /*
     * Draws every screen of a mobile game onto an MIDP Canvas, choosing in paint what to draw from the
     * screenState byte: loading, title, menus, leaderboard, yes/no prompts, a purchase dialog and an
     * animated story screen. Most screens draw animation layers kept in Vectors through drawAnimation; the
     * frame shown is usually frame / 4 modulo the length of the short[] stored at element 1 of that
     * Vector. Story text is split by wrapText into lines that keep their color markup, and
     * drawStyledText then paints those lines one character at a time in palette colors. revealLine and
     * revealChars limit how much of that text is shown. drawStoryScreen steps through three phases
     * held in storyPhase.
     */

    /**
     * Draws background and HUD, the message layer frame 0 centred, frame 1 as a highlight 24 px
     * per option, then the description lines of the chosen option, and finally the status box
     * picked by buyStep.
     */
    private void drawPurchaseDialog(Graphics graphics) {
        drawScrollingBackground(graphics);
        this.drawHud(graphics);
        this.drawAnimation(graphics, shopAnim, screenWidth >> 1, screenHeight >> 1, 0, -1);
        // The highlight row moves 24 px per option, e.g. selectedIndex 2 puts it at y = 128.
        this.drawAnimation(graphics, shopAnim, screenWidth >> 1, 80 + selectedIndex * 24, 1, -1);
        graphics.setColor(0xFFFFFF);
        // infoTable needs a row for every value selectedIndex can take; its lines start at y = 180,
        // one lineHeight apart.
        for (int i = 0; i < infoTable[selectedIndex].length; i++) {
            graphics.drawString(infoTable[selectedIndex][i], screenWidth >> 1, 180 + i * lineHeight, Graphics.TOP | Graphics.HCENTER);
        }
        // Box 1 asks the player to confirm the purchase; boxes 2, 3 and 4 report success, too few
        // points and a maxed level.
        if (buyStep == 1) {
            graphics.setColor(0);
            // Subtraction binds tighter than the shift, so the 176 px box starts at x = (240 -
            // 176) >> 1 = 32; its height is lineHeight + 6, with text inset 3 px.
            graphics.fillRect(screenWidth - 176 >> 1, (screenWidth >> 1) - (lineHeight + 6) / 2, 176, (lineHeight + 6));
            graphics.setColor(0x00FF00);
            graphics.drawRect(screenWidth - 176 >> 1, (screenWidth >> 1) - (lineHeight + 6) / 2, 176, (lineHeight + 6));

            graphics.setColor(0xFFFFFF);
            graphics.drawString("确定要购买吗?", screenWidth >> 1, (screenWidth >> 1) - (lineHeight + 6) / 2 + 3, Graphics.TOP | Graphics.HCENTER);
        }
        if (buyStep == 2) {
            graphics.setColor(0);
            graphics.fillRect(screenWidth - 176 >> 1, (screenWidth >> 1) - (lineHeight + 6) / 2, 176, (lineHeight + 6));
            graphics.setColor(0x00FF00);
            graphics.drawRect(screenWidth - 176 >> 1, (screenWidth >> 1) - (lineHeight + 6) / 2, 176, (lineHeight + 6));

            graphics.setColor(0xFFFFFF);
            graphics.drawString("购买成功!", screenWidth >> 1, (screenWidth >> 1) - (lineHeight + 6) / 2 + 3, Graphics.TOP | Graphics.HCENTER);
        }
        if (buyStep == 3) {
            graphics.setColor(0);
            graphics.fillRect(screenWidth - 176 >> 1, (screenWidth >> 1) - (lineHeight + 6) / 2, 176, (lineHeight + 6));
            graphics.setColor(0x00FF00);
            graphics.drawRect(screenWidth - 176 >> 1, (screenWidth >> 1) - (lineHeight + 6) / 2, 176, (lineHeight + 6));

            graphics.setColor(0xFFFFFF);
            graphics.drawString("分不够了!", screenWidth >> 1, (screenWidth >> 1) - (lineHeight + 6) / 2 + 3, Graphics.TOP | Graphics.HCENTER);
        }
        if (buyStep == 4) {
            graphics.setColor(0);
            graphics.fillRect(screenWidth - 176 >> 1, (screenWidth >> 1) - (lineHeight + 6) / 2, 176, (lineHeight + 6));
            graphics.setColor(0x00FF00);
            graphics.drawRect(screenWidth - 176 >> 1, (screenWidth >> 1) - (lineHeight + 6) / 2, 176, (lineHeight + 6));

            graphics.setColor(0xFFFFFF);
            graphics.drawString("等级已满!", screenWidth >> 1, (screenWidth >> 1) - (lineHeight + 6) / 2 + 3, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Lays out one button per label, 40 px apart starting 40 px above the centre (rows at y 120,
     * 160, 200 for height 320); the selected row uses buttonSelAnim frame i + 7, the others
     * buttonIdleAnim frame i + 6.
     */
    private void drawPauseMenu(Graphics graphics) {
        drawScrollingBackground(graphics);
        for (int i = 0; i < pauseMenuItems.length; i++) {
            if (selectedIndex == i) {
                this.drawAnimation(graphics, buttonSelAnim, screenWidth >> 1, (screenHeight >> 1) - 40 + i * 40, i + 7, -1);
            } else {
                this.drawAnimation(graphics, buttonIdleAnim, screenWidth >> 1, (screenHeight >> 1) - 40 + i * 40, i + 6, -1);
            }
        }
        // Soft key labels are "OK" on the left and "Back" on the right.
        drawSoftKeys(graphics, "确定", "返回");
    }

    protected final void paint(Graphics graphics) {
        // The modulus wraps the counter back to 0 once it reaches Integer.MAX_VALUE - 1, so it
        // stays non-negative and never overflows.
        paintTick = (paintTick + 1) % (Integer.MAX_VALUE - 1);
        int markerX;
        // Every screen is drawn with the small system font, reset on each repaint.
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        switch (screenState) {
            case 0: // 加载界面
                loader.draw(graphics);
                break;
            case 1:
                // States 1 to 7 and 9 call startMusic on every repaint; the menu, progress, prompt
                // and purchase screens do not.
                startMusic();
                menuFrame++;
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                if (awaitingAnyKey) {
                    drawAnimation(graphics, splashAnim, screenWidth >> 1, screenHeight >> 1, 1, -1);
                    // frame % 20 is above 10 for 9 of every 20 frames (11 to 19), making the
                    // "press any key" text blink.
                    if (frame % 20 > 10) {
                        drawOutlinedText(graphics, "按任意键继续", screenWidth / 2, screenHeight - 3 * lineHeight, 0xFFFFFF, 0, Graphics.HCENTER | Graphics.TOP);
                    }
                } else {
                    // The intro animation advances one frame every 4 repaints, e.g. with 6 frames,
                    // frame 25 gives 6 % 6 = 0.
                    drawAnimation(graphics, titleAnim, screenWidth >> 1, screenHeight >> 1, (frame / 4) % ((short[]) titleAnim.elementAt(1)).length, -1);
                    // Title buttons sit 60 px above the bottom edge, showing the frame given by
                    // the current choice.
                    drawAnimation(graphics, buttonSelAnim, screenWidth >> 1, screenHeight - 40 - 20, selectedIndex, -1);
                    drawAnimation(graphics, titleOverlayAnim, screenWidth >> 1, screenHeight >> 1, (frame / 4) % ((short[]) titleOverlayAnim.elementAt(1)).length, -1);
                }
                break;
            case 2:
                startMusic();
                drawAboutMenu(graphics);
                break;
            case 3:
                startMusic();
                render(graphics);
                break;
            case 4:
                startMusic();
                drawHelpMenu(graphics);
                break;
            case 5:
                startMusic();
                clearScreen(graphics);
                drawLabel("按任意键继续", screenWidth >> 1, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER, graphics);
                break;
            case 6: // 通关界面
                startMusic();
                // The level-complete screen reuses the title animation behind the "all levels
                // cleared" text.
                drawAnimation(graphics, titleAnim, screenWidth >> 1, screenHeight >> 1, ((frame / 4) % ((short[]) titleAnim.elementAt(1)).length), -1);
                drawLabel("恭喜你通过所有关卡", screenWidth >> 1, screenHeight >> 1, Graphics.BOTTOM | Graphics.HCENTER, graphics);
                drawLabel("按任意键继续", screenWidth >> 1, (screenHeight >> 1) + 20, Graphics.BOTTOM | Graphics.HCENTER, graphics);
                break;
            case 7:
                startMusic();
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                // Two thirds of the height, rounded down first: (320 / 3) << 1 = 212.
                int barLineY = screenHeight / 3 << 1;
                drawAnimation(graphics, loadingBarAnim, screenWidth >> 1, barLineY, 0, 0);
                // Rectangle as left, top, right, bottom: it starts at the left edge of a bar
                // maxProgress wide, spans loadProgress px across and progressBarHeight px down from 12 px
                // above the bar line; e.g. maxProgress 200 and loadProgress 50 give x 20 to 70.
                short[] bounds = {(short) ((screenWidth >> 1) - maxProgress / 2), (short) (barLineY - 12), (short) ((screenWidth >> 1) - maxProgress / 2 + loadProgress), (short) (barLineY - 12 + progressBarHeight)};
                // Frame 1 is drawn only inside that rectangle, so the fill shows just the
                // loadProgress part over the frame 0 background.
                drawAnimationClipped(graphics, loadingBarAnim, screenWidth >> 1, barLineY, 0, 1, bounds);
                markerX = (screenWidth >> 1) - maxProgress / 2 + loadProgress;
                // The animated marker sits at the right end of the fill.
                drawAnimation(graphics, loadingMarkerAnim, markerX, barLineY, (frame / 4) % ((short[]) loadingMarkerAnim.elementAt(1)).length, -1);
                break;
            case 8: // 主菜单
                drawPauseMenu(graphics);
                break;
            case 9: // 排行榜
                startMusic();
                graphics.setColor(0xFFFFFF);
                drawOutlinedText(graphics, "排行榜", screenWidth >> 1, 3, 0xFFFFFF, 0, Graphics.TOP | Graphics.HCENTER);
                // Ranks are shown 1-based at x = 20 and scores right of centre, 20 px per row from
                // y = 30.
                for (int rank = 0; rank < highScores.length; rank++) {
                    drawDigits(graphics, 1, (rank + 1) + "", 20, 30 + rank * 20);
                    drawDigits(graphics, 1, highScores[rank] + "", (screenWidth >> 1) + 10, 30 + rank * 20);
                }
                drawSoftKeys(graphics, "", "返回");
                break;
            case 10:
                drawStoryScreen(graphics);
                break;
            case 12: // 是否开启音乐
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(0xFFFFFF);
                // Asks whether to turn music on, noting that it runs smoother with music off;
                // "yes" is drawn at the left soft key, "no" at the right.
                graphics.drawString("是否开启音乐?", screenWidth >> 1, 80, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("(关闭音乐更流畅)", screenWidth >> 1, 82 + lineHeight, Graphics.TOP | Graphics.HCENTER);

                graphics.drawString("是", 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
                graphics.drawString("否", screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
                break;
            case 13:
                drawSoundMenu(graphics);
                break;
            case 14: // 购买
                drawPurchaseDialog(graphics);
                break;
            case 15: // 返回主菜单或退出游戏的确认
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(0xFFFFFF);
                // When runInProgress is true the prompt asks about returning to the main menu,
                // otherwise about quitting the game.
                if (runInProgress) {
                    graphics.drawString("您确认您要", screenWidth >> 1, (screenHeight >> 1) - 25, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString("返回主菜单吗", screenWidth >> 1, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
                } else {
                    graphics.drawString("您确认您要", screenWidth >> 1, (screenHeight >> 1) - 25, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString("退出游戏吗", screenWidth >> 1, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
                }
                graphics.drawString("是", 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
                graphics.drawString("否", screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
                break;
            case 16:
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(0xffffff);
                // Shows uiImages[0] centred with the same yes/no soft key labels as the other
                // prompts.
                graphics.drawImage(uiImages[0], screenWidth >> 1, screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);

                graphics.drawString("是", 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
                graphics.drawString("否", screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
                break;
        }
    }

    // Splits text into lines at '|', '\n' or when maxWidth is exceeded; an open color markup is closed with "$"
    // and carried over to the next line.
    private String[] wrapText(String text, char breakChar, int maxWidth) {
        // lineWidth sums font widths of visible characters since lineStart; escape characters and
        // color codes add nothing.
        int idx = 0;
        int lineStart = 0;
        int lineWidth = 0;
        int length = text.length();
        boolean hadEsc = false;
        // prev holds the escape and color code that reopen a color run on the line after a width
        // wrap.
        String prev = "";
        String prevEsc = "";
        // wrapBuffer is scratch space: cleared here and set to null at the end, so it never holds
        // data between calls.
        if (wrapBuffer == null) {
            wrapBuffer = new Vector();
        }
        wrapBuffer.removeAllElements();
        while (idx < length) {
            char c = text.charAt(idx);
            // A closing escape just clears prevEsc; an opening one records the escape plus its
            // color code, and the step at the bottom also skips that code.
            if (c == colorEscape) { // handle color markup
                hadEsc = !hadEsc;
                idx++;
                if (!hadEsc) {
                    prevEsc = "";
                    continue;
                }
                prevEsc = text.substring(idx - 1, idx - 1 + 2);
            } else {
                lineWidth += font.charWidth(c);
                // A hard break drops the break character, closes any open run with "$" and does
                // not carry the color on.
                if ((c == '|') || (c == '\n')) {
                    wrapBuffer.addElement(prev + text.substring(lineStart, idx) + (hadEsc ? "$" : ""));
                    prev = "";
                    hadEsc = false;
                    lineWidth = 0;
                    idx++;
                    lineStart = idx;
                    continue;
                }
                // When the character overflows it starts the next line; e.g. 12 px glyphs with
                // maxWidth 100 emit 8 characters (96 px) and the 9th begins a line of width 12.
                if (lineWidth > maxWidth) {
                    wrapBuffer.addElement(prev + text.substring(lineStart, idx) + (hadEsc ? "$" : ""));
                    prev = hadEsc ? prevEsc : "";
                    lineWidth = font.charWidth(c);
                    // The new line begins at the overflowing character, then idx moves past it.
                    lineStart = idx++;
                    continue;
                }
            }
            idx++;
        }
        // The tail is always emitted, so empty text gives a single empty line.
        wrapBuffer.addElement(prev + text.substring(lineStart, idx) + (hadEsc ? "$" : ""));

        String[] wrappedLines = new String[wrapBuffer.size()];
        for (int i = 0; i < wrappedLines.length; i++) {
            wrappedLines[i] = (String) wrapBuffer.elementAt(i);
        }
        wrapBuffer.removeAllElements();
        wrapBuffer = null;
        // Only a hint to the VM to reclaim the scratch Vector.
        System.gc();
        return wrappedLines;
    }

    private String getTextLine(int id, int lineNumber) {
        if ((id < 0) || (id >= textEntries.length)) {
            return null;
        }
        if (lineNumber < 0) {
            return textEntries[id];
        }
        int i = 0;
        String txt = textEntries[id];
        int newlineAt = -1;
        String segment;
        while (txt.length() > 0) {
            newlineAt = txt.indexOf('\n');
            if (newlineAt < 0) {
                segment = txt;
                txt = "";
            } else {
                segment = txt.substring(0, newlineAt);
                txt = txt.substring(newlineAt + 1);
            }
            // i is compared before it is incremented, so lineNumber 0 returns the first segment.
            if (i++ >= lineNumber) {
                return segment;
            }
        }
        return "";
    }

    /**
     * Characters are placed from a fixed left edge of 11 px plus the width drawn so far; the
     * colors come only from markup and white.
     */
    private void drawStyledText(Graphics g, String s, int x, int y, int anchor, int txtColor, boolean isPrivateText, int lineIndex) {
        int wLen = 0;
        int visibleChars = 0;
        char ch;
        if (s == null) {
            return;
        }
        // Only the line at index revealLine is shortened, to its first revealChars characters, and
        // only when isPrivateText is true; revealChars must not exceed the line length.
        if (!isPrivateText) {
            visibleChars = s.length();
        } else {
            if (lineIndex == revealLine) {
                visibleChars = revealChars;
            } else {
                visibleChars = s.length();
            }
        }
        boolean isEscape = false;
        for (int k = 0; k < visibleChars; k++) {
            ch = s.charAt(k);
            if (ch == colorEscape) {
                // the character after an opening escape picks the palette color
                isEscape = !isEscape;
                if (!isEscape) {
                    continue;
                }
                // An escape at the very end of the string stops drawing.
                if (++k >= s.length()) {
                    return;
                }
                ch = s.charAt(k);
                // Digits select palette[0..9] and letters palette from index 9 up, e.g. 'c' gives
                // palette[11]; palette must be long enough for every code used.
                if (ch >= '0' && ch <= '9') {
                    g.setColor(palette[ch - '0']);
                } else if (ch >= 'a' && ch <= 'z') {
                    g.setColor(palette[ch - 'a' + 9]);
                }
            } else {
                // Outside a run each character is drawn white, so a color lasts only until the
                // closing escape.
                if (!isEscape) {
                    g.setColor(0xffffff);
                }
                g.drawChar(ch, wLen + 11, y, Graphics.LEFT | Graphics.TOP);
                wLen += g.getFont().charWidth(ch);
            }
        }
    }

    /**
     * Draws uiImages[0] on every repaint, then the phase chosen by storyPhase; phase 0 moves to
     * phase 1 by itself, while any later change of phase is made outside this method.
     */
    private void drawStoryScreen(Graphics graphics) {
        boolean ending;

        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(uiImages[0], screenWidth >> 1, screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
        if (storyPhase == 0) {
            int centreX = screenWidth >> 1;
            int centreY = screenHeight >> 1;
            ending = false;
            // With no storyOpeningAnim, ending stays false and phase 0 never ends.
            if (storyOpeningAnim != null) {
                int size = ((short[]) storyOpeningAnim.elementAt(1)).length;
                // Once the last frame is reached, openingTicks and openingFrames are replaced by zeroed arrays,
                // so their other entries are reset as well.
                if (openingFrames[0] == size - 1) {
                    openingTicks = new int[3];
                    openingFrames = new int[3];
                    ending = true;
                } else {
                    // openingTicks[0] counts repaints (wrapping after 300) and openingFrames[0] steps every 4th
                    // one, starting before the first draw: with 5 frames the steps fall at counts
                    // 0, 4, 8 and 12, so the 13th repaint draws the last frame and frame 0 is
                    // never drawn.
                    if (openingTicks[0] % 4 == 0) {
                        openingFrames[0] = (openingFrames[0] + 1 < size) ? (openingFrames[0] + 1) : 0;
                    }
                    drawAnimation(graphics, storyOpeningAnim, centreX, centreY, openingFrames[0], -1);
                    openingTicks[0]++;
                    if (openingTicks[0] > 300) {
                        openingTicks[0] = 0;
                    }
                    // The final frame is drawn once before the phase switches on this same
                    // repaint.
                    if (openingFrames[0] == size - 1) {
                        openingTicks = new int[3];
                        openingFrames = new int[3];
                        ending = true;
                    }
                }
            }
            if (ending) {
                storyPhase = 1;
            }
        } else if (storyPhase == 1) {
            if (letterboxHeight > 0) {
                graphics.setColor(0x000000);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                // Black bars letterboxHeight px high cover the top and bottom edges.
                graphics.fillRect(0, 0, screenWidth, letterboxHeight);
                graphics.fillRect(0, screenHeight - letterboxHeight, screenWidth, letterboxHeight);
            }
            int frameIdx = (frame / 4) % ((short[]) storyAnim.elementAt(1)).length;
            drawAnimation(graphics, storyAnim, screenWidth >> 1, screenHeight >> 1, frameIdx, -1);
            if (letterboxHeight >= letterboxFullHeight) {
                // The text box rests with its bottom at screenHeight - letterboxFullHeight (256 with the
                // defaults); its height and x come from textBoxAnim.
                short boxHeight = shapeMaxY(textBoxAnim, 0, 0);
                short boxX = shapeMaxX(textBoxAnim, 0, 1);
                short[] bounds = {boxX, (short) (screenHeight - letterboxFullHeight - boxHeight), (short) (boxX + labelWidth), (short) (screenHeight - letterboxFullHeight)};
                // Frame 0 is the left cap at x = 0, frame 1 the middle clipped to labelWidth px,
                // frame 2 the right cap placed after it.
                drawAnimation(graphics, textBoxAnim, 0, screenHeight - letterboxFullHeight, 0, -1);
                drawAnimationClipped(graphics, textBoxAnim, boxX, screenHeight - letterboxFullHeight, 1, -1, bounds);
                drawAnimation(graphics, textBoxAnim, boxX + labelWidth, screenHeight - letterboxFullHeight, 2, -1);
                // Vertically centres the label in the box: top + (boxHeight - lineHeight) / 2.
                drawOutlinedText(graphics, label, boxX, screenHeight - letterboxFullHeight - boxHeight + (boxHeight - lineHeight) / 2, 0xffffff, 0, 0);
                drawAnimation(graphics, storyAnim, screenWidth >> 1, screenHeight >> 1, frameIdx, -1);
                int y = screenHeight - letterboxFullHeight;
                for (int j = 0; j < revealLine + 1; j++) {
                    if (j >= lines.length) {
                        return;
                    }
                    // textRevealed is negated here, so the reveal cut to revealChars characters
                    // applies only while textRevealed is false.
                    drawStyledText(graphics, lines[j], 11, y + 3, 0, -1, !textRevealed, j);
                    y += lineHeight;
                }
            }
        } else if (storyPhase == 2) {
            // Unlike phase 1, the animation is drawn before the bars, so the bars cover it.
            int frameIdx = (frame / 4) % ((short[]) storyAnim.elementAt(1)).length;
            drawAnimation(graphics, storyAnim, screenWidth >> 1, screenHeight >> 1, frameIdx, -1);
            if (letterboxHeight > 0) {
                graphics.setColor(0x000000);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.fillRect(0, 0, screenWidth, letterboxHeight);
                graphics.fillRect(0, screenHeight - letterboxHeight, screenWidth, letterboxHeight);
            }
        }
    }

    /*
     * Draws one frame of a scrolling shoot-'em-up scene, and while drawing it also moves much of the
     * game state forward: particles, point morphs, boss hand-over, shot collisions and damage, the
     * player's death and respawn, and the stage-exit sequence. The world is held in parallel per-slot
     * arrays: 20 target slots, 40 player shots, 100 enemy shots and 10 bonus items. render walks them
     * in a fixed order that also sets the layering, from background and targets, through shots and
     * player, to the HUD, dialog and cutscene text box. Collisions are resolved inside the paint pass,
     * so damage and shot removal happen once per repaint. The static image tables are indexed by type
     * or theme and by animation frame.
     */

    /**
     * Paints the whole scene and updates the state it draws, so it must run once per game tick. If
     * storyPhase is 3, only the background and the letterbox bars are drawn. Otherwise layers go
     * back to front: targets, pickups, shots, player, enemy shots, HUD and overlays.
     */
    private void render(Graphics gfx) {
        drawScrollingBackground(gfx);
        int i;
        int rightFill;
        // Twenty rising particles, each an int[] of {frame, x, y, vx, vy, steps allowed, steps
        // taken}. They move only on every fifth frame. When steps taken reaches steps allowed, the
        // particle is respawned with random values at the bottom edge (y = screenHeight), with
        // both velocities stored negated.
        if (this.stageStarted && this.stageNumber == 3) {
            for(i = 0; i < 20; ++i) {
                int[] particle = (int[])this.risingParticles.elementAt(i);
                this.drawAnimation(gfx, this.risingParticleAnim, particle[1], particle[2], 0, particle[0]);
                if (this.frame % 5 == 0) {
                    if (particle[6] < particle[5]) {
                        particle[1] += particle[3];
                        particle[2] += particle[4];
                        ++particle[6];
                    } else {
                        particle[0] = this.randomBelow(7);
                        particle[1] = this.randomBelow(screenWidth);
                        particle[2] = screenHeight;
                        particle[3] = -this.randomInRange(this.scrollSpeed, 10);
                        particle[4] = -this.randomBelow(10);
                        particle[5] = this.randomInRange(5, 20);
                        particle[6] = 0;
                    }
                }
            }
        }

        int hpBarX;
        int dx;
        // Row 0 of cloudData is skipped here and drawn near the end, so one cloud sits above the
        // play field while the rest stay behind it.
        if (this.stageStarted && this.stageNumber == 1) {
            for(i = 1; i < this.cloudData.length; ++i) {
                this.drawAnimation(gfx, this.cloudAnim, this.cloudData[i][1], this.cloudData[i][2], this.cloudData[i][0], -1);
            }

            for(i = 0; i < this.upperDriftData.length; ++i) {
                // All upperDriftData sprites share one animation that advances every 4 frames and
                // wraps at the frame count.
                this.drawAnimation(gfx, this.upperDriftAnim, this.upperDriftData[i][1], this.upperDriftData[i][2], this.frame / 4 % ((short[])this.upperDriftAnim.elementAt(1)).length, -1);
            }
        }

        // Cutscene state: only black bars of letterboxHeight height are drawn at the top and bottom, and
        // everything below is skipped for this frame.
        if (this.storyPhase == 3) {
            gfx.setColor(0);
            gfx.setClip(0, 0, screenWidth, screenHeight);
            gfx.fillRect(0, 0, screenWidth, letterboxHeight);
            gfx.fillRect(0, screenHeight - letterboxHeight, screenWidth, letterboxHeight);
        } else {
            short[] morphPoint;
            int gap;
            if (this.stageNumber == 3) {
                // A negative morphMode means the morph is not yet set up: every current point is reset
                // to its start point and morphMode becomes 127, which the switch treats as idle.
                if (this.morphMode < 0) {
                    this.morphMode = 127;

                    for(i = 0; i < this.morphPoints.length; ++i) {
                        morphPoint = this.morphPoints[i];
                        morphPoint[8] = morphPoint[0];
                        morphPoint[9] = morphPoint[1];
                    }
                } else {
                    switch(this.morphMode) {
                    // Moves each point one step toward its target and snaps to it once the
                    // remaining gap is smaller than the step. For example, from 0 toward 10 with
                    // step 4 the point goes 0, 4, 8, then snaps to 10 because |8 - 10| = 2 < 4.
                    case 1:
                        for(i = 0; i < this.morphPoints.length; ++i) {
                            morphPoint = this.morphPoints[i];
                            gap = Math.abs(morphPoint[8] - morphPoint[2]);
                            dx = Math.abs(morphPoint[4]);
                            if (gap < dx) {
                                morphPoint[8] = morphPoint[2];
                            } else {
                                morphPoint[8] += morphPoint[4];
                            }

                            gap = Math.abs(morphPoint[9] - morphPoint[3]);
                            dx = Math.abs(morphPoint[5]);
                            if (gap < dx) {
                                morphPoint[9] = morphPoint[3];
                            } else {
                                morphPoint[9] += morphPoint[5];
                            }
                        }

                        // Mode becomes 0 (stopped) only when every point has reached its target;
                        // otherwise the morph continues next frame.
                        this.morphMode = 0;

                        for(i = 0; i < this.morphPoints.length; ++i) {
                            if (this.morphPoints[i][8] != this.morphPoints[i][2] || this.morphPoints[i][9] != this.morphPoints[i][3]) {
                                this.morphMode = 1;
                                break;
                            }
                        }
                        break;
                    // Reverse morph: the same stepping toward the start point using the return
                    // steps, ending in the idle morphMode 127.
                    case 2:
                        for(i = 0; i < this.morphPoints.length; ++i) {
                            morphPoint = this.morphPoints[i];
                            gap = Math.abs(morphPoint[8] - morphPoint[0]);
                            dx = Math.abs(morphPoint[6]);
                            if (gap < dx) {
                                morphPoint[8] = morphPoint[0];
                            } else {
                                morphPoint[8] += morphPoint[6];
                            }

                            gap = Math.abs(morphPoint[9] - morphPoint[1]);
                            dx = Math.abs(morphPoint[7]);
                            if (gap < dx) {
                                morphPoint[9] = morphPoint[1];
                            } else {
                                morphPoint[9] += morphPoint[7];
                            }
                        }

                        this.morphMode = 127;

                        for(i = 0; i < this.morphPoints.length; ++i) {
                            if (this.morphPoints[i][8] != this.morphPoints[i][0] || this.morphPoints[i][9] != this.morphPoints[i][1]) {
                                this.morphMode = 2;
                                break;
                            }
                        }
                        break;
                    default:
                        break;
                    }
                }
            }

            // Screen flash on specialTimer 2, 4, 6 and 8, tinted by weaponType; the colour is reset to
            // white afterwards so later drawing is not tinted.
            if (this.specialTimer > 0 && this.specialTimer < 10 && this.specialTimer % 2 == 0) {
                switch(this.weaponType) {
                case 0:
                    gfx.setColor(205, 243, 250);
                    break;
                case 1:
                    gfx.setColor(207, 255, 172);
                    break;
                case 2:
                    gfx.setColor(252, 241, 143);
                    break;
                default:
                    break;
                }

                gfx.fillRect(0, 0, screenWidth, screenHeight);
                gfx.setColor(16777215);
            }

            int slot;
            // The defeat check runs before the boss is drawn, so a boss whose health has dropped
            // below zero is scored once (engaged is cleared at the same time) and its 100 enemy
            // shots are removed in the same frame.
            if (this.bossAlive) {
                if (this.currentBoss.health < 0 && this.currentBoss.engaged) {
                    this.currentBoss.engaged = false;
                    this.addScore(this.currentBoss.maxHealth);

                    for(i = 0; i < 100; ++i) {
                        this.shotActive[i] = false;
                    }
                }

                if (this.currentBoss.engaged) {
                    Boss.render(this.currentBoss, gfx);

                    // Kinds 30..39 are drawn only while the boss is engaged, and only kind 39 has
                    // artwork, built from the first boss's body and part images.
                    for(slot = 0; slot < 20; ++slot) {
                        if (this.enemyKind[slot] >= 30 && this.enemyKind[slot] <= 39) {
                            if (this.alive[slot]) {
                                switch(this.enemyKind[slot]) {
                                case 39:
                                    if (this.enemyFiring[slot]) {
                                        // enemyFlashTick is the blink counter for the firing flash;
                                        // it goes up twice per frame while firing, so the flag
                                        // clears about 21 frames later once the counter passes 40.
                                        this.enemyFlashTick[slot]++;
                                        gfx.setColor(16777215);
                                        gfx.fillArc(this.enemyX[slot] - 27, this.enemyY[slot] + 17, 10, 10, 0, 360);
                                    }

                                    gfx.drawImage(this.bosses[0].bodyImages[0], this.enemyX[slot], this.enemyY[slot], Graphics.VCENTER | Graphics.HCENTER);
                                    if (this.enemyFiring[slot]) {
                                        gfx.drawImage(this.bosses[0].partImages[1], this.enemyX[slot] - 26, this.enemyY[slot] + 17, Graphics.TOP | Graphics.RIGHT);
                                    } else {
                                        gfx.drawImage(this.bosses[0].partImages[0], this.enemyX[slot] - 26, this.enemyY[slot] + 17, Graphics.TOP | Graphics.RIGHT);
                                    }

                                    if (this.enemyFiring[slot]) {
                                        this.enemyFlashTick[slot]++;
                                        if (this.enemyFlashTick[slot] % 2 == 0) {
                                            gfx.setColor(16777215);
                                        } else {
                                            gfx.setColor(16711680);
                                        }

                                        gfx.fillArc(this.enemyX[slot] - 15 - 26 - 5, this.enemyY[slot] + 15 + 17 - 5, 10, 10, 0, 360);
                                    }

                                    hpBarX = this.enemyX[slot] - 15 - 10;
                                    // Health bar fill in pixels out of 30. For example, 45 HP of a
                                    // 90 maximum gives 45 * 30 / 90 = 15.
                                    dx = this.enemyHp[slot] * 30 / this.kindMaxHp[this.enemyKind[slot] - 10];
                                    gfx.setColor(1380689);
                                    gfx.fillRect(hpBarX, this.enemyY[slot] - this.enemyHeight[slot] / 2 - 3, 30, 3);
                                    gfx.setColor(0);
                                    gfx.drawRect(hpBarX, this.enemyY[slot] - this.enemyHeight[slot] / 2 - 3, dx, 3);
                                    gfx.setColor(16711680);
                                    gfx.fillRect(hpBarX, this.enemyY[slot] - this.enemyHeight[slot] / 2 - 3, dx, 3);
                                    gfx.setColor(-1);
                                    gfx.drawRect(hpBarX, this.enemyY[slot] - this.enemyHeight[slot] / 2 - 3, 30, 3);
                                    break;
                                default:
                                    break;
                                }

                                if (this.enemyFlashTick[slot] > 40) {
                                    this.enemyFlashTick[slot] = 0;
                                    this.enemyFiring[slot] = false;
                                }

                                // The spark overlay flag is cleared every frame for these kinds,
                                // so they never show the spark animation used for kinds 40 and
                                // above.
                                this.enemyHitSpark[slot] = false;
                            } else if (this.enemyExplodeFrame[slot] < 18) {
                                // A destroyed slot plays an 18-frame destruction animation,
                                // advanced by enemyExplodeFrame, before it stops being drawn.
                                drawEnemyExplosion(gfx, this.enemyExplodeFrame[slot], this.enemyX[slot], this.enemyY[slot]);
                                this.enemyExplodeFrame[slot]++;
                            }
                        }
                    }
                } else if (Boss.renderDefeat(this.currentBoss, gfx)) {
                    if (this.bossIndex < this.bosses.length - 1) {
                        this.currentBoss = this.bosses[++this.bossIndex];
                        this.currentBoss.engaged = true;
                        this.currentBoss.posX = this.bosses[this.bossIndex - 1].posX;
                        this.currentBoss.posY = this.bosses[this.bossIndex - 1].posY;
                        this.spawnBossParts(this.currentBoss.bossType);
                        switch(this.currentBoss.bossType) {
                        case 4:
                            this.morphMode = 2;
                            break;
                        default:
                            break;
                        }
                    } else {
                        this.bossAlive = false;
                        this.stageCleared = true;
                        this.exitTimer = 100;
                    }
                }
            }

            // Slots are drawn from 19 down to 0, so lower slots end up on top.
            for(slot = 19; slot >= 0; --slot) {
                if (this.enemyKind[slot] >= 40) {
                    if (this.alive[slot]) {
                        switch(this.enemyKind[slot]) {
                        case 43:
                            // paintTick % 20 / 10 switches between frames 0 and 1 every 10 ticks;
                            // for kind 46, % 4 / 2 switches every 2 ticks.
                            gfx.drawImage(animFrames[this.enemyKind[slot]][this.paintTick % 20 / 10], this.enemyX[slot], this.enemyY[slot], Graphics.VCENTER | Graphics.HCENTER);
                            break;
                        case 51:
                            gfx.drawImage(animFrames[this.enemyKind[slot]][0], this.enemyX[slot], this.enemyY[slot], Graphics.VCENTER | Graphics.HCENTER);
                            break;
                        case 52:
                            // Kind 52 picks its frame from enemyState instead of the clock: state 4
                            // uses frame 0, states 1 to 3 use frame 1, and other states draw
                            // nothing.
                            switch(this.enemyState[slot]) {
                            case 4:
                                gfx.drawImage(animFrames[this.enemyKind[slot]][0], this.enemyX[slot], this.enemyY[slot], Graphics.VCENTER | Graphics.HCENTER);
                                break;
                            case 1:
                            case 2:
                            case 3:
                                gfx.drawImage(animFrames[this.enemyKind[slot]][1], this.enemyX[slot], this.enemyY[slot], Graphics.VCENTER | Graphics.HCENTER);
                                break;
                            default:
                                break;
                            }
                            break;
                        case 40:
                        case 41:
                        case 42:
                        case 50:
                            gfx.drawImage(animFrames[this.enemyKind[slot]][this.paintTick % 20 / 10], this.enemyX[slot], this.enemyY[slot], Graphics.VCENTER | Graphics.HCENTER);
                            break;
                        case 46:
                            gfx.drawImage(animFrames[this.enemyKind[slot]][this.paintTick % 4 / 2], this.enemyX[slot], this.enemyY[slot], Graphics.VCENTER | Graphics.HCENTER);
                            break;
                        default:
                            break;
                        }

                        if (this.enemyHitSpark[slot]) {
                            // The spark plays at 3 ticks per frame, and the overlay ends as soon
                            // as frame 4 is reached, about 12 ticks after the hit.
                            gfx.drawImage(hitEffectImages[this.weaponType][this.enemySparkFrame[slot] / 3 % 5], this.enemyX[slot] - this.enemyWidth[slot] / 2, this.enemyY[slot], Graphics.VCENTER | Graphics.HCENTER);
                            this.enemySparkFrame[slot]++;
                            if (this.enemySparkFrame[slot] / 3 % 5 == 4) {
                                this.enemySparkFrame[slot] = 0;
                                this.enemyHitSpark[slot] = false;
                            }
                        }

                        // For these kinds the enemyFiring flag only lasts until the next paint.
                        this.enemyFiring[slot] = false;
                    } else if (this.enemyExplodeFrame[slot] < 18) {
                        drawEnemyExplosion(gfx, this.enemyExplodeFrame[slot], this.enemyX[slot], this.enemyY[slot]);
                        this.enemyExplodeFrame[slot]++;
                    }
                }
            }

            for(i = 0; i < this.dropPoints.size(); ++i) {
                int[] pt = (int[])this.dropPoints.elementAt(i);
                // Each drop point marks the centre of the image.
                gfx.drawImage(this.crystalImage, pt[0], pt[1], Graphics.VCENTER | Graphics.HCENTER);
            }

            for(i = 9; i >= 0; --i) {
                // Bonus slots whose type is above 4 stay active but are not drawn.
                if (this.bonusActive[i] && this.bonusType[i] <= 4) {
                    gfx.drawImage(bonusImages[this.bonusType[i]][0], this.bonusX[i], this.bonusY[i], Graphics.VCENTER | Graphics.HCENTER);
                }
            }

            // bullet hits against enemies and the boss
            this.specialActive[2] = false;
            // specialActive[2] is cleared here and set again by any live kind-5 shot below, so it
            // is true only in frames where a beam exists.
            for(i = 0; i < 40; ++i) {
                if (this.bulletActive[i]) {
                    switch(this.bulletKind[i]) {
                    case 0:
                    case 1:
                    case 2:
                    case 10:
                    case 11:
                    case 12:
                        // Straight shots are removed once they are more than 10 pixels above the
                        // top or outside the horizontal screen range.
                        if (this.bulletY[i] / 10 < -10 || this.bulletX[i] / 10 < 0 || this.bulletX[i] / 10 > screenWidth) {
                            this.bulletActive[i] = false;
                            break;
                        }

                        for(slot = 0; slot < 20; ++slot) {
                            if (this.alive[slot] && Math.abs(this.bulletX[i] / 10 - this.enemyX[slot]) <= this.enemyWidth[slot] >> 1 && Math.abs(this.bulletY[i] / 10 - this.enemyY[slot]) <= this.enemyHeight[slot] >> 1) {
                                this.bulletActive[i] = false;
                                // A target with HP already at or below zero is finished by the
                                // next hit instead of being damaged, so it dies on the hit after
                                // its HP runs out.
                                if (this.enemyHp[slot] <= 0) {
                                    this.destroyEnemy(slot);
                                } else {
                                    this.enemyHitSpark[slot] = true;
                                    if (this.bulletKind[i] == 0) {
                                        // Kind 0 damage grows with weaponLevel: at weaponLevel 2 a hit removes
                                        // 6 + 2 * 3 = 12 HP; other straight kinds always remove 6.
                                        this.enemyHp[slot] -= 6 + this.weaponLevel * 3;
                                    } else {
                                        this.enemyHp[slot] -= 6;
                                    }

                                    if (i <= 39) {
                                        if (this.paintTick % 4 < 2) {
                                            gfx.drawImage(hitEffectImages[this.weaponType][1], this.bulletX[i] / 10, this.bulletY[i] / 10, Graphics.VCENTER | Graphics.HCENTER);
                                        } else {
                                            gfx.drawImage(hitEffectImages[this.weaponType][2], this.bulletX[i] / 10, this.bulletY[i] / 10, Graphics.VCENTER | Graphics.HCENTER);
                                        }
                                    }
                                }
                                break;
                            }
                        }

                        // The boss can be hit only while both engaged and triggered, and by a shot
                        // no target stopped; its box is the bossHurtBoxes half-extent for its type
                        // around posX and posY.
                        if (this.bulletActive[i] && this.currentBoss.engaged && this.currentBoss.triggered && Math.abs(this.bulletX[i] / 10 - this.currentBoss.posX) <= this.bossHurtBoxes[this.currentBoss.bossType - 1][0] && Math.abs(this.bulletY[i] / 10 - this.currentBoss.posY) <= this.bossHurtBoxes[this.currentBoss.bossType - 1][1]) {
                            this.bulletActive[i] = false;
                            Boss.takeDamage(this.currentBoss, 6);
                            if (this.paintTick % 4 < 2) {
                                gfx.drawImage(hitEffectImages[this.weaponType][1], this.bulletX[i] / 10, this.bulletY[i] / 10, Graphics.VCENTER | Graphics.HCENTER);
                            } else {
                                gfx.drawImage(hitEffectImages[this.weaponType][2], this.bulletX[i] / 10, this.bulletY[i] / 10, Graphics.VCENTER | Graphics.HCENTER);
                            }
                        }
                        break;
                    case 3:
                    case 4:
                        // Kinds 3 and 4 stay alive while their specialActive flag is set. They are
                        // removed once it clears, and if hintStep is 1 the prompt moves to its
                        // second text and the dialog strip is shown.
                        if (!this.specialActive[this.bulletKind[i] - 3]) {
                            this.bulletActive[i] = false;
                            if (this.hintStep == 1) {
                                this.hintShown = true;
                                this.hintStep = 2;
                            }
                            break;
                        }

                        // While active, these kinds damage every live slot each frame, regardless
                        // of position.
                        for(slot = 0; slot < 20; ++slot) {
                            if (this.alive[slot]) {
                                if (this.enemyHp[slot] <= 0) {
                                    this.destroyEnemy(slot);
                                } else {
                                    this.enemyHitSpark[slot] = true;
                                    this.enemyHp[slot] -= 6;
                                }
                            }
                        }

                        // Against the boss the box is widened by 48 pixels on each axis.
                        if (this.currentBoss.engaged && this.currentBoss.triggered && Math.abs(this.bulletX[i] / 10 - this.currentBoss.posX) <= this.bossHurtBoxes[this.currentBoss.bossType - 1][0] + 48 && Math.abs(this.bulletY[i] / 10 - this.currentBoss.posY) <= this.bossHurtBoxes[this.currentBoss.bossType - 1][1] + 48) {
                            Boss.takeDamage(this.currentBoss, 6);
                        }
                        break;
                    case 5:
                        this.specialActive[2] = true;
                        // Kind 5 is a tall beam reaching 66 pixels above and below its point; it
                        // is removed once even its lower end is past the top edge.
                        if (this.bulletY[i] / 10 + 66 < 0) {
                            this.bulletActive[i] = false;
                            break;
                        }

                        for(slot = 0; slot < 20; ++slot) {
                            if (this.alive[slot] && Math.abs(this.bulletX[i] / 10 - this.enemyX[slot]) <= (this.enemyWidth[slot] >> 1) + 8 && Math.abs(this.bulletY[i] / 10 - this.enemyY[slot]) <= (this.enemyHeight[slot] >> 1) + 66) {
                                if (this.enemyHp[slot] <= 0) {
                                    this.destroyEnemy(slot);
                                } else {
                                    this.enemyHitSpark[slot] = true;
                                    this.enemyHp[slot] -= 6;
                                }
                            }
                        }

                        if (this.currentBoss.engaged && this.currentBoss.triggered && Math.abs(this.bulletX[i] / 10 - this.currentBoss.posX) <= this.bossHurtBoxes[this.currentBoss.bossType - 1][0] + 8 && Math.abs(this.bulletY[i] / 10 - this.currentBoss.posY) <= this.bossHurtBoxes[this.currentBoss.bossType - 1][1] + 66) {
                            // The beam removes 18 boss health per frame, three times the normal
                            // amount.
                            Boss.takeDamage(this.currentBoss, 18);
                        }
                        break;
                    default:
                        break;
                    }
                }
            }

            // Drawing runs after the collision pass, so shots removed this frame are not drawn.
            for(i = 0; i < 40; ++i) {
                if (this.bulletActive[i]) {
                    switch(this.bulletKind[i]) {
                    case 0:
                        // weaponLevel - 1 > 3 means weaponLevel above 4: combos 1 to 4 use rows 0 to 3 and any
                        // higher weaponLevel keeps row 3.
                        if (this.weaponLevel - 1 > 3) {
                            gfx.drawImage(weapon0ShotImages[3][this.paintTick / 8 % 3], this.bulletX[i] / 10, this.bulletY[i] / 10, Graphics.VCENTER | Graphics.HCENTER);
                        } else {
                            gfx.drawImage(weapon0ShotImages[this.weaponLevel - 1][this.paintTick / 8 % 3], this.bulletX[i] / 10, this.bulletY[i] / 10, Graphics.VCENTER | Graphics.HCENTER);
                        }
                        break;
                    case 1:
                        gfx.drawImage(weapon1ShotImages[0][this.paintTick / 16 % 3], this.bulletX[i] / 10, this.bulletY[i] / 10, Graphics.VCENTER | Graphics.HCENTER);
                        // falls through: kind 1 also draws the item image
                    case 2:
                        gfx.drawImage(weapon2ShotImages[0][0], this.bulletX[i] / 10, this.bulletY[i] / 10, Graphics.VCENTER | Graphics.HCENTER);
                        break;
                    case 3:
                        // Kinds 3 and 4 are drawn centred on the screen whatever their stored
                        // position.
                        drawAnimation(gfx, this.special0Anim, screenWidth / 2, screenHeight / 2, this.paintTick / 4 % ((short[])this.special0Anim.elementAt(1)).length, -1);
                        break;
                    case 4:
                        drawAnimation(gfx, this.special1Anim, screenWidth / 2, screenHeight / 2, this.paintTick / 4 % ((short[])this.special1Anim.elementAt(1)).length, -1);
                        break;
                    case 5:
                        gfx.drawImage(beamImages[0], this.bulletX[i] / 10, this.bulletY[i] / 10, Graphics.VCENTER | Graphics.HCENTER);
                        break;
                    case 10:
                        gfx.drawImage(podShotImages[0], this.bulletX[i] / 10, this.bulletY[i] / 10, Graphics.VCENTER | Graphics.HCENTER);
                        break;
                    case 11:
                        gfx.drawImage(podShotImages[1], this.bulletX[i] / 10, this.bulletY[i] / 10, Graphics.VCENTER | Graphics.HCENTER);
                        break;
                    case 12:
                        if (this.paintTick % 4 < 2) {
                            gfx.drawImage(podShotImages[2], this.bulletX[i] / 10, this.bulletY[i] / 10, Graphics.VCENTER | Graphics.HCENTER);
                        } else {
                            gfx.drawImage(podShotImages[3], this.bulletX[i] / 10, this.bulletY[i] / 10, Graphics.VCENTER | Graphics.HCENTER);
                        }
                        break;
                    default:
                        break;
                    }
                }
            }

            if (this.playerVisible) {
                // While invincibleTimer is positive the player is drawn only on multiples of 5, which
                // makes it blink.
                if (this.invincibleTimer > 0 && this.invincibleTimer % 5 == 0) {
                    drawAnimation(gfx, this.playerAnim, this.playerX, this.playerY, this.frame / 4 % ((short[])this.playerAnim.elementAt(1)).length, -1);
                } else if (this.invincibleTimer <= 0) {
                    drawAnimation(gfx, this.playerAnim, this.playerX, this.playerY, this.frame / 4 % ((short[])this.playerAnim.elementAt(1)).length, -1);
                    if (this.playerHitShown) {
                        // The banner animation advances one frame every two paints and closes
                        // itself when its last frame is reached.
                        ++this.playerHitTick;
                        gfx.drawImage(this.playerHitFrames[this.playerHitTick / 2 % this.playerHitFrames.length], this.playerX, this.playerY - 10, Graphics.VCENTER | Graphics.HCENTER);
                        if (this.playerHitTick / 2 % this.playerHitFrames.length == this.playerHitFrames.length - 1) {
                            this.playerHitShown = false;
                            this.playerHitTick = 0;
                        }
                    }

                    if (this.showMessage) {
                        drawOutlinedText(gfx, 0, 16776960, this.message, this.messageX, this.messageY, 17);
                    }
                }

                // At weaponLevel 2 or more, two shields flank the player; theme 2 animates them between
                // images 2 and 3.
                if (this.weaponLevel >= 2) {
                    if (this.weaponType == 2) {
                        if (this.paintTick % 4 < 2) {
                            gfx.drawImage(sidePodImages[2], this.playerX - 10, this.playerY, Graphics.VCENTER | Graphics.HCENTER);
                            gfx.drawImage(sidePodImages[2], this.playerX + 10, this.playerY, Graphics.VCENTER | Graphics.HCENTER);
                        } else {
                            gfx.drawImage(sidePodImages[3], this.playerX - 10, this.playerY, Graphics.VCENTER | Graphics.HCENTER);
                            gfx.drawImage(sidePodImages[3], this.playerX + 10, this.playerY, Graphics.VCENTER | Graphics.HCENTER);
                        }
                    } else {
                        gfx.drawImage(sidePodImages[this.weaponType], this.playerX - 10, this.playerY, Graphics.VCENTER | Graphics.HCENTER);
                        gfx.drawImage(sidePodImages[this.weaponType], this.playerX + 10, this.playerY, Graphics.VCENTER | Graphics.HCENTER);
                    }
                }
            } else if (this.deathTimer < 40) {
                if (this.deathTimer < 6) {
                    this.drawExplosionCycle(gfx, this.deathTimer, this.playerX, this.playerY);
                    this.playerY -= 2;
                    ++this.playerX;
                } else {
                    this.playerY += this.deathTimer - 1;
                }

                ++this.deathTimer;
            } else if (this.lives > 0) {
                this.playerVisible = true;
                this.deathTimer = 0;
                this.specialCount = 3;
                this.invincibleTimer = 60;
                this.slideInTimer = 20;
                this.attackPhase = this.slideInTimer >> 1;
                this.sideShotTimer = 0;
                this.playerX = -20;
                this.playerY = screenHeight / 2;
                this.shieldCount = this.maxShield;
                this.playerHitShown = false;
                this.playerHitTick = 0;
                this.spiritTime = this.maxSpiritTime;
            }

            // Enemy shots are drawn from 99 down to 0. Row 2 cycles three frames (paintTick % 6 /
            // 2), row 4 cycles four, and the other rows are still images.
            for(i = 99; i >= 0; --i) {
                if (this.shotActive[i]) {
                    switch(this.shotType[i]) {
                    case 0:
                    case 1:
                    case 3:
                        gfx.drawImage(this.shotImages[this.shotType[i]][0], this.shotX[i] / 10, this.shotY[i] / 10, Graphics.VCENTER | Graphics.HCENTER);
                        break;
                    case 2:
                        gfx.drawImage(this.shotImages[this.shotType[i]][this.paintTick % 6 / 2], this.shotX[i] / 10, this.shotY[i] / 10, Graphics.VCENTER | Graphics.HCENTER);
                        break;
                    case 4:
                        gfx.drawImage(this.shotImages[this.shotType[i]][this.paintTick % 8 / 2], this.shotX[i] / 10, this.shotY[i] / 10, Graphics.VCENTER | Graphics.HCENTER);
                        break;
                    default:
                        break;
                    }
                }
            }

            drawHud(gfx);
            if (this.lives <= 0) {
                // The game-over text shows for 10 ticks and hides for 10, driven by blinkTimer.
                if (this.blinkTimer % 20 < 10) {
                    gfx.setColor(16711680);
                    gfx.drawString("\u6e38\u620f\u7ed3\u675f", screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
                }

                ++this.blinkTimer;
            }

            // Exit sequence: exitTimer counts down from 100, and below 70 the player rises faster as
            // it falls; at exitTimer 50 it moves up (70 - 50) / 10 = 2 pixels per frame. The
            // sequence ends when exitTimer reaches 0 or the player is off the top.
            if (this.stageCleared) {
                if (this.exitTimer > 0) {
                    --this.exitTimer;
                }

                if (this.exitTimer < 70 && this.playerY + 10 > 0) {
                    this.playerY -= (70 - this.exitTimer) / 10;
                }

                if (this.exitTimer <= 0 || this.playerY + 10 < 0) {
                    // stageNumber below 3 goes to scene 5, and the last version goes to scene 6
                    // and records the score.
                    if (this.stageNumber < 3) {
                        this.setScene((byte)5);
                    } else {
                        this.loadAnimation(1, this.titleAnim, true);
                        this.setScene((byte)6);
                        this.insertScore();
                    }
                }
            }

            if (this.stageStarted && this.stageNumber == 1) {
                this.drawAnimation(gfx, this.cloudAnim, this.cloudData[0][1], this.cloudData[0][2], this.cloudData[0][0], -1);
            }

            this.drawAnimation(gfx, this.gaugeAnim, screenWidth >> 1, screenHeight >> 1, 0, -1);
            // Left bar width scales shieldCount against maxShield, which must be non-zero. For
            // example, 30 of 60 with shieldBarWidth 50 gives 25.
            i = this.shieldCount * this.shieldBarWidth / this.maxShield;
            short[] leftBarClip = new short[]{(short)((screenWidth >> 1) - this.shieldBarWidth), (short)(screenHeight - 50), (short)((screenWidth >> 1) - this.shieldBarWidth + i), (short)screenHeight};
            this.drawAnimationClipped(gfx, this.gaugeAnim, screenWidth >> 1, screenHeight >> 1, 1, 0, leftBarClip);
            // The right bar empties from its outer end inward. With spiritTime at half of maxSpiritTime and
            // bonusBarWidth 50, rightFill is 25 and the clip starts at centre + 25.
            rightFill = this.spiritTime * this.bonusBarWidth / this.maxSpiritTime;
            short[] rightBarClip = new short[]{(short)((screenWidth >> 1) + (this.bonusBarWidth - rightFill)), (short)(screenHeight - 50), (short)((screenWidth >> 1) + this.bonusBarWidth), (short)screenHeight};
            this.drawAnimationClipped(gfx, this.gaugeAnim, screenWidth >> 1, screenHeight >> 1, 1, 1, rightBarClip);
            this.drawAnimation(gfx, this.gaugeAnim, screenWidth >> 1, screenHeight >> 1, 2, -1);
            if (this.spiritMode) {
                gfx.drawImage(this.spiritOverlay, 0, 0, 0);
            }

            if (this.hintShown) {
                // The dialog strip is clipped to one text line plus 10 pixels, starting 40 pixels
                // down; the prompt depends on hintStep.
                gfx.setClip(0, 40, screenWidth, this.lineHeight + 10);
                gfx.drawImage(this.hintStripImage, 0, 40, 0);
                if (this.hintStep == 1) {
                    drawOutlinedText(gfx, 0, -1, "\u63090\u952e\u91ca\u653e\u6280\u80fd", screenWidth >> 1, 45, 17);
                } else if (this.hintStep == 2) {
                    drawOutlinedText(gfx, 0, -1, "\u6309#\u8fdb\u5165/\u9000\u51fa\u5143\u795e\u7cfb\u7edf", screenWidth >> 1, 45, 17);
                }
            }

            // Cutscene text box: black bars of letterboxFullHeight height, and a three-piece frame whose
            // middle piece is clipped to labelWidth and starts at textBoxX, and the label is centred
            // vertically in the box.
            if (this.dialogueMode == this.dialogueModeOn) {
                gfx.setColor(0);
                gfx.setClip(0, 0, screenWidth, screenHeight);
                gfx.fillRect(0, 0, screenWidth, letterboxFullHeight);
                gfx.fillRect(0, screenHeight - letterboxFullHeight, screenWidth, letterboxFullHeight);
                int textBoxHeight = shapeMaxY(this.textBoxAnim, 0, 0);
                int textBoxX = shapeMaxX(this.textBoxAnim, 0, 1);
                short[] textBoxClip = new short[]{(short)textBoxX, (short)(screenHeight - letterboxFullHeight - textBoxHeight), (short)(textBoxX + this.labelWidth), (short)(screenHeight - letterboxFullHeight)};
                drawAnimation(gfx, this.textBoxAnim, 0, screenHeight - letterboxFullHeight, 0, -1);
                drawAnimationClipped(gfx, this.textBoxAnim, textBoxX, screenHeight - letterboxFullHeight, 1, -1, textBoxClip);
                drawAnimation(gfx, this.textBoxAnim, textBoxX + this.labelWidth, screenHeight - letterboxFullHeight, 2, -1);
                drawOutlinedText(gfx, this.label, textBoxX, screenHeight - letterboxFullHeight - textBoxHeight + (textBoxHeight - this.lineHeight) / 2, 16777215, 0, 0);
                int textY = screenHeight - letterboxFullHeight;

                // Lines are shown up to revealLine, at most lines.length of them, each lineHeight
                // below the previous one.
                for(int n = 0; n < this.revealLine + 1; ++n) {
                    if (n >= this.lines.length) {
                        break;
                    }

                    drawStyledText(gfx, this.lines[n], 11, textY + 3, 0, -1, !this.textRevealed, n);
                    textY += this.lineHeight;
                }
            }

        }
    }

    /*
     * Draws and drives a canvas-based shooter for a MIDP screen: menu pages, a HUD, scrolling
     * background layers, animated sprite frames and a fixed pool of player bullets. Static fields hold
     * the screen size and shared images, so every drawing helper reads the same 240x320 defaults set
     * by their initialisers. Attack state (weaponType as pattern, weaponLevel as level, attackPhase as timing)
     * feeds firePlayerVolley, which fills free slots in the parallel bullet arrays through
     * spawnBullet. killPlayer resets that state and takes a life. Text goes through drawOutlinedText
     * for a black outline, and HUD numbers go through drawDigits, which cuts glyphs out of one strip
     * image.
     */

    /**
     * Steps loading progress and forces an immediate paint, but only on screen state 7. A step can
     * overshoot: at 95 of 100 with step 10 loadProgress becomes 105, and the next call clamps it to
     * 100.
     */
    private void advanceLoading(int step) {
        if (screenState != 7)
            return;
        if (loadProgress < maxProgress)
            loadProgress += step;
        else
            loadProgress = maxProgress;
        // serviceRepaints blocks until the queued paint has run, so progress appears even while
        // the caller keeps the thread busy.
        repaint();
        serviceRepaints();
    }

    /**
     * Labels sit in the bottom corners, anchored BOTTOM|LEFT and BOTTOM|RIGHT; an
     * empty label is skipped, so passing "" hides that key.
     */
    private void drawSoftKeys(Graphics g, String left, String right) {
        g.setColor(0xFFFFFF);
        if (left.length() != 0)
            drawOutlinedText(g, left, 1, screenHeight - 1, 0xFFFFFF, 0, Graphics.BOTTOM | Graphics.LEFT);
        if (right.length() != 0)
            drawOutlinedText(g, right, screenWidth - 1, screenHeight - 1, 0xFFFFFF, 0, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Draws a title and a meter of five bars whose count of filled bars is volumeLevel, plus a
     * back key on the right.
     */
    private void drawSoundMenu(Graphics graphics) {

        // On the 240-wide default this is 92, so bars start at x 92, 102, 112, 122 and 132, each 6
        // wide.
        int barsLeft = (screenWidth - 56) / 2;

        clearScreen(graphics);
        drawOutlinedText(graphics, "声音", screenWidth / 2, 100, 0xffffff, 0, Graphics.TOP | Graphics.HCENTER);

        // Five rising volume bars; the current level is filled in
        for (int i = 0; i < 5; i++) {

            graphics.setColor(0xff0000);
            // Bars share a bottom edge at screenHeight - 120 (200 on a 320 screen) and grow 10
            // pixels each, from 10 to 50 high.
            graphics.drawRect(barsLeft + i * 10, screenHeight - 120 - 10 * (i + 1), 6, 10 * (i + 1));
            // With volumeLevel at 3 the first three bars are filled yellow over their red
            // outline.
            if (i < volumeLevel) {
                graphics.setColor(0xffff00);
                graphics.fillRect(barsLeft + i * 10, screenHeight - 120 - 10 * (i + 1), 6, 10 * (i + 1));
            }
        }

        drawSoftKeys(graphics, "", "返回");
    }

    /**
     * Draws the help lines in a scrolling, clipped band with arrow markers showing whether more
     * text lies above or below.
     */
    private void drawHelpMenu(Graphics graphics) {

        clearScreen(graphics);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        drawOutlinedText(graphics, "帮助", screenWidth / 2, 11, 0xffffff, 0, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < helpLines.length; i++) {
            // The visible band runs from y 30 to lineHeight above the bottom, keeping text off the
            // title and the soft key row.
            graphics.setClip(0, 30, screenWidth, screenHeight - 30 - lineHeight);
            // Anchor 0 is treated as TOP|LEFT; line i sits at 30 + i * lineHeight shifted by
            // scrollY.
            drawOutlinedText(graphics, helpLines[i], 10, (scrollY + 30) + i * lineHeight, 0xffffff, 0, 0);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);

        // overflow is how far the text passes the band, so scrollY ranges from 0 to -overflow.
        // Example: 20 lines of 14 pixels make 280 against a 276-pixel band on a 320 screen, so
        // overflow is 4.
        int textHeight = helpLines.length * lineHeight;
        int overflow = textHeight - (screenHeight - 30 - lineHeight);
        if (textHeight > screenHeight - 30 - lineHeight) {
            // Upward triangle (apex on top) when scrolled down, meaning lines are hidden above.
            if (scrollY < 0) {
                graphics.drawLine(screenWidth >> 1, screenHeight - lineHeight, (screenWidth >> 1) - 5, (screenHeight - lineHeight) + 5);
                graphics.drawLine(screenWidth >> 1, screenHeight - lineHeight, (screenWidth >> 1) + 5, (screenHeight - lineHeight) + 5);
                graphics.drawLine((screenWidth >> 1) + 5, (screenHeight - lineHeight) + 5, (screenWidth >> 1) - 5, (screenHeight - lineHeight) + 5);
            }
            // Downward triangle ten pixels lower while lines remain hidden below.
            if (scrollY > -overflow) {
                graphics.drawLine(screenWidth >> 1, (screenHeight - lineHeight) + 10 + 5, (screenWidth >> 1) - 5, ((screenHeight - lineHeight) + 5) + 5);
                graphics.drawLine(screenWidth >> 1, (screenHeight - lineHeight) + 10 + 5, (screenWidth >> 1) + 5, ((screenHeight - lineHeight) + 5) + 5);
                graphics.drawLine((screenWidth >> 1) + 5, ((screenHeight - lineHeight) + 5) + 5, (screenWidth >> 1) - 5, ((screenHeight - lineHeight) + 5) + 5);
            }
        }

        drawSoftKeys(graphics, "", "返回");
    }

    /**
     * Same scrolling layout as the help page under a different title, reading the same helpLines
     * and scrollY.
     */
    private void drawAboutMenu(Graphics graphics) {
        clearScreen(graphics);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        drawOutlinedText(graphics, "关于", screenWidth / 2, 11, 0xffffff, 0, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < helpLines.length; i++) {
            graphics.setClip(0, 30, screenWidth, screenHeight - 30 - lineHeight);
            drawOutlinedText(graphics, helpLines[i], 10, (scrollY + 30) + i * lineHeight, 0xffffff, 0, 0);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);

        int textHeight = helpLines.length * lineHeight;
        int overflow = textHeight - (screenHeight - 30 - lineHeight);
        if (textHeight > screenHeight - 30 - lineHeight) {
            if (scrollY < 0) {
                graphics.drawLine(screenWidth >> 1, screenHeight - lineHeight, (screenWidth >> 1) - 5, (screenHeight - lineHeight) + 5);
                graphics.drawLine(screenWidth >> 1, screenHeight - lineHeight, (screenWidth >> 1) + 5, (screenHeight - lineHeight) + 5);
                graphics.drawLine((screenWidth >> 1) + 5, (screenHeight - lineHeight) + 5, (screenWidth >> 1) - 5, (screenHeight - lineHeight) + 5);
            }
            if (scrollY > -overflow) {
                graphics.drawLine(screenWidth >> 1, (screenHeight - lineHeight) + 10 + 5, (screenWidth >> 1) - 5, ((screenHeight - lineHeight) + 5) + 5);
                graphics.drawLine(screenWidth >> 1, (screenHeight - lineHeight) + 10 + 5, (screenWidth >> 1) + 5, ((screenHeight - lineHeight) + 5) + 5);
                graphics.drawLine((screenWidth >> 1) + 5, ((screenHeight - lineHeight) + 5) + 5, (screenWidth >> 1) - 5, ((screenHeight - lineHeight) + 5) + 5);
            }
        }

        drawSoftKeys(graphics, "", "返回");

    }

    /**
     * Fills one pixel past every edge with black.
     */
    private static void clearScreen(Graphics graphics) {

        graphics.setColor(0);
        graphics.fillRect(-1, -1, screenWidth + 2, screenHeight + 2);

    }

    /**
     * Draws the background twice, backgroundWidth apart, with the first copy's x cycling 0..backgroundWidth as
     * bgScrollX grows; e.g. backgroundWidth 240 and bgScrollX 500 give copies at 18 and 258.
     */
    private void drawScrollingBackground(Graphics graphics) {
        graphics.drawImage(backgroundImages[0], bgScrollX % (backgroundWidth + 1), 0, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(backgroundImages[0], (bgScrollX % (backgroundWidth + 1)) + backgroundWidth, 0, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Returns a value from 0 to bound - 1 for positive bound, and 0 for bound of 0 or less so the
     * remainder never divides by zero.
     */
    private int randomBelow(int bound) {
        int raw = Math.abs(random.nextInt());
        int picked;
        if (bound > 0)
            picked = raw % bound;
        else
            picked = 0;
        return picked;
    }

    /**
     * Width bound of one shape picked from element 1 of shapes, a short[] of shape ids; shapeId
     * wraps by the array length, e.g. id 7 with 5 entries uses entry 2. Fewer than two elements
     * gives 0.
     */
    private short shapeMaxX(Vector shapes, int shapeId, int direction) {
        if (shapes.size() < 2)
            return 0;
        short[] tiles = (short[]) shapes.elementAt(1);
        int entry = shapeId % tiles.length;
        short[] bounds = new short[4];
        computeShapeBounds(tiles[entry], bounds, direction);
        return bounds[2];
    }

    /**
     * Height bound of one shape picked from element 1 of shapes, like shapeMaxX; fewer than two
     * elements gives 0.
     */
    private short shapeMaxY(Vector shapes, int shapeId, int direction) {
        if (shapes.size() < 2)
            return 0;
        short[] tiles = (short[]) shapes.elementAt(1);
        int entry = shapeId % tiles.length;
        short[] bounds = new short[4];
        computeShapeBounds(tiles[entry], bounds, direction);
        return bounds[3];
    }

    /**
     * Fills bounds as [minX, minY, maxX, maxY] from the shape's parts, using every part when
     * direction is negative or only part number direction otherwise. The first accepted part sets
     * minX/minY to its offset and maxX/maxY to its tile width and height; later parts widen the
     * box by min/max with their tile's 0-based extents. If no part qualifies, bounds is left as
     * passed in.
     */
    private void computeShapeBounds(int shapeId, short[] bounds, int direction) {
        short[] tempBounds = new short[]{0, 0, 0, 0};
        int[] shapeData = new int[]{shapeId};
        boolean firstPart = false;
        int[] shapeArray;

        if ((shapeArray = shapeTable[shapeId & Integer.MAX_VALUE]).length <= 0)
            return;
        for (int i = 0; i < shapeArray.length; i++)
            if ((direction < 0 || i == direction) && shapeArray[i] >= 0) {
                // Packed part: tile index in bits 20-30, x and y offsets (biased by 512) in two 10-bit fields
                int tileIndex = shapeArray[i] >> 20 & 2047;
                int dx = (shapeArray[i] >> 10 & 1023) - 512;
                int dy = (shapeArray[i] & 1023) - 512;
                if (!firstPart) {
                    getTileBounds(tileIndex, bounds);
                    bounds[0] = (short) dx;
                    bounds[1] = (short) dy;
                    firstPart = true;
                } else {
                    getTileBounds(tileIndex, tempBounds);
                    if (bounds[0] > tempBounds[0])
                        bounds[0] = tempBounds[0];
                    if (bounds[1] > tempBounds[1])
                        bounds[1] = tempBounds[1];
                    if (bounds[2] < tempBounds[2])
                        bounds[2] = tempBounds[2];
                    if (bounds[3] < tempBounds[3])
                        bounds[3] = tempBounds[3];
                }
            }

    }

    /**
     * Reads the tile's second spriteIndex int and writes [0, 0, width, height]. Example:
     * 0x01020030 gives code 1, width 32 and height 48, and code 1 swaps them to 48 by 32.
     */
    private void getTileBounds(int index, short[] bounds) {
        int entryBase = index << 1;
        int tileWidth = (spriteIndex[entryBase + 1] >> 12) & 0xfff;
        int tileHeight = spriteIndex[entryBase + 1] & 0xfff;
        int rotation = spriteIndex[entryBase + 1] >>> 24;
        // Rotated tiles swap width and height
        if ((rotation == 1) || (rotation == 3)) {
            int swap = tileWidth;
            tileWidth = tileHeight;
            tileHeight = swap;
        }
        bounds[0] = 0;
        bounds[1] = 0;
        bounds[2] = (short) tileWidth;
        bounds[3] = (short) tileHeight;
    }

    /**
     * Both ends inclusive: min 1 and max 10 call randomBelow(10) and add 1, giving 1 to 10.
     */
    private int randomInRange(int min, int max) {
        return randomBelow((max - min) + 1) + min;
    }

    /**
     * Moves both layers left each call; a row that drifts past -screenWidth is reset with a new x
     * off the right side, a new y and a speed of 1 to 10.
     */
    private void updateLayers() {
        for (int i = 0; i < cloudData.length; i++) {
            cloudData[i][1] -= cloudData[i][3];
            if (cloudData[i][1] < -screenWidth) {
                cloudData[i][0] = i;
                // On a 240 screen clouds restart between x 250 and 720, so rows reappear at
                // staggered times.
                cloudData[i][1] = randomInRange(screenWidth + 10, 3 * screenWidth);
                cloudData[i][2] = randomBelow(screenHeight);
                cloudData[i][3] = randomInRange(1, 10);
            }
        }
        for (int i = 0; i < upperDriftData.length; i++) {
            upperDriftData[i][1] -= upperDriftData[i][3];
            if (upperDriftData[i][1] < -screenWidth) {
                upperDriftData[i][0] = i;
                upperDriftData[i][1] = randomInRange(screenWidth + 10, 2 * screenWidth);
                // Rows in this layer restart in the top half only, at y 0 to screenHeight/2 - 1.
                upperDriftData[i][2] = randomBelow(screenHeight / 2);
                upperDriftData[i][3] = randomInRange(1, 10);
            }
        }


    }

    /**
     * Draws each character of digits from (startX, startY), showing one charWidth-wide slice of
     * the glyph strip through a clip.
     */
    private void drawDigits(Graphics graphics, int n, String digits, int startX, int startY) {
        for (int i = 0; i < digits.length(); ++i) {
            // The hash of a one-character string equals its char code, so charCode is the code point.
            final int charCode = digits.substring(i, i + 1).hashCode();
            final int glyphX = i * charWidth + startX;
            final int fromSpace = charCode - 32;
            graphics.setClip(glyphX, startY, charWidth, digitStrip.getHeight());
            // Shifts the strip left by (code - 48) glyphs; e.g. '7' (55) gives fromSpace 23 and a shift
            // of 7 * charWidth, so glyph 7 falls inside the clip.
            graphics.drawImage(digitStrip, glyphX - (fromSpace - 16) * charWidth, startY, Graphics.TOP | Graphics.LEFT);
        }
        // Restores the full-screen clip that the per-glyph clips narrowed.
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * HUD positions are fixed pixels laid out for a 240-wide screen: lives and score on the left,
     * ammo from x 170 rightward.
     */
    private void drawHud(Graphics graphics) {
        graphics.setColor(0xffffff);

        graphics.drawImage(lifeIcon, 1, 2, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(timesIcon, 25, 10, Graphics.LEFT | Graphics.TOP);

        // Shows one fewer than lives, e.g. 3 lives show "2", and shows "0" once lives reaches 0 or
        // below.
        if (lives - 1 < 0)
            drawDigits(graphics, 1, "0", 47, 9);
        else
            drawDigits(graphics, 1, (lives - 1) + "", 47, 9);

        graphics.drawImage(hudIcons[1], 67, 4, Graphics.LEFT | Graphics.TOP);
        drawDigits(graphics, 1, score + "", 91, 9);
        graphics.drawImage(hudIcons[0], 240 - 70, 4, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(timesIcon, 240 - 70 + 24, 10, Graphics.LEFT | Graphics.TOP);
        drawDigits(graphics, 1, specialCount + "", 216, 9);

    }

    /**
     * Seven-image cycle of 21 frames, each image held for 3 frames, e.g. frame 25 gives 4 and
     * draws bombBossImages[0]. Negative frames leave a negative remainder, which passes the first
     * test and draws image 0.
     */
    private static void drawExplosionCycle(Graphics graphics, int frame, int x, int y) {
        if (frame % 21 < 3)
            graphics.drawImage(bombEnemyImages[0], x, y, Graphics.HCENTER | Graphics.VCENTER);
        else if (frame % 21 < 6)
            graphics.drawImage(bombBossImages[0], x, y, Graphics.HCENTER | Graphics.VCENTER);
        else if (frame % 21 < 9)
            graphics.drawImage(bombBossImages[1], x, y, Graphics.HCENTER | Graphics.VCENTER);
        else if (frame % 21 < 12)
            graphics.drawImage(bombEnemyImages[1], x, y, Graphics.HCENTER | Graphics.VCENTER);
        else if (frame % 21 < 15)
            graphics.drawImage(bombEnemyImages[2], x, y, Graphics.HCENTER | Graphics.VCENTER);
        else if (frame % 21 < 18)
            graphics.drawImage(bombEnemyImages[3], x, y, Graphics.HCENTER | Graphics.VCENTER);
        else if (frame % 21 < 21)
            graphics.drawImage(bombEnemyImages[4], x, y, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Frames 0 to 17 map three to an image, e.g. frame 10 draws bombEnemyImages[3]; other frames
     * draw nothing.
     */
    private static void drawEnemyExplosion(Graphics graphics, int frame, int x, int y) {
        if (frame < 0 || frame >= 18)
            return;
        graphics.drawImage(bombEnemyImages[frame / 3], x, y, Graphics.HCENTER | Graphics.VCENTER);

    }

    /**
     * Ends the current attack once invincibleTimer has run out: spawns particles above the player by
     * weaponLevel (one for levels 1 and 2, two for 3 and 4, none otherwise), one more of kind 3 when
     * specialCount is 3 or more, then takes a life, hides the player, closes the dialog and resets
     * weaponLevel to 1.
     */
    private void killPlayer() {
        if (invincibleTimer > 0)
            return;

        switch (weaponLevel) {
            case 1:
                spawnBonusItem(weaponType, playerX, playerY - 10 * 3);
                break;
            case 2:
                spawnBonusItem(weaponType, playerX, playerY - 10 * 3);
                break;
            case 3:
                spawnBonusItem(weaponType, playerX - 10 * 2, playerY - 10 * 5);

                spawnBonusItem(weaponType, playerX + 10, playerY - 10 * 3);
                break;
            case 4:
                spawnBonusItem(weaponType, playerX - 10 * 2, playerY - 10 * 5);

                spawnBonusItem(weaponType, playerX + 10, playerY - 10 * 3);
                break;
        }
        if (specialCount >= 3)
            spawnBonusItem(3, playerX, playerY - 10 * 5);

        lives--;

        playerVisible = false;
        playerHitShown = false;
        weaponLevel = 1;

    }

    /**
     * Claims the first free slot of 40 and stores the arguments; if all 40 are busy the bullet is
     * dropped. Callers pass a speed as dx, a spread as dy and a position as the last two, which
     * are stored times 10, e.g. x 50 becomes 500.
     */
    private void spawnBullet(int kind, int dx, int dy, int originX, int originY) {
        // No bullets spawn while the player is hidden, which killPlayer causes.
        if (!playerVisible)
            return;

        for (int slot = 0; slot < 40; ++slot) {

            if (bulletActive[slot] == false) {
                bulletActive[slot] = true;
                bulletKind[slot] = kind;
                bulletDX[slot] = dx;
                bulletDY[slot] = dy;
                bulletX[slot] = originX * 10;
                bulletY[slot] = originY * 10;
                break;
            }
        }
    }

    /**
     * Spawns a volley chosen by weaponType (pattern 0, 1 or 2) and weaponLevel (level 1 to 6); any other
     * value fires nothing. Pattern 0 fires at speed 90 only on attackPhase 4, 3 or 2 and never
     * changes attackPhase; patterns 1 and 2 fire on every call, then set attackPhase to 3 for
     * levels 1-3 and 2 for higher levels.
     */
    private void firePlayerVolley() {
        switch (weaponType) {
            case 0:
                switch (weaponLevel) {
                    case 1:
                        if (attackPhase == 4) {
                            // Positions in patterns 0 and 1 are shifted up 22 pixels; e.g. level 1
                            // at playerY 100 puts two bullets at y 73 and 83.
                            spawnBullet(0, 90, 0, playerX + 10 - 10, playerY - 5 - 22);
                            spawnBullet(0, 90, 0, playerX + 10 - 10, playerY + 5 - 22);
                            break;

                        }


                        break;
                    case 2:
                        if (attackPhase == 4) {
                            spawnBullet(0, 90, 0, playerX + 10 - 10, playerY - 15 - 22);
                            spawnBullet(0, 90, 0, playerX + 10 - 10, playerY - 22);
                            spawnBullet(0, 90, 0, playerX + 10 - 10, playerY + 15 - 22);

                            break;
                        }
                        break;
                    case 3:
                        if (attackPhase == 4) {
                            spawnBullet(0, 90, 0, playerX + 10 - 10, playerY - 10 - 22);
                            spawnBullet(0, 90, 0, playerX + 10 - 10, playerY - 3 - 22);
                        }
                        // Level 3 splits its volley: the upper pair fires on phase 4 and the lower
                        // pair on phase 2.
                        if (attackPhase == 2) {
                            spawnBullet(0, 90, 0, playerX + 10 - 10, playerY + 10 - 22);
                            spawnBullet(0, 90, 0, playerX + 10 - 10, playerY + 3 - 22);
                            break;
                        }

                        break;
                    case 4:
                        if (attackPhase == 4) {
                            spawnBullet(0, 90, 0, playerX + 10 - 10, playerY - 20 - 22);
                            spawnBullet(0, 90, 0, playerX + 10 - 10, playerY - 10 - 22);
                        }
                        if (attackPhase == 3) {

                            spawnBullet(0, 90, 0, playerX + 10 - 10, playerY - 22);
                        }
                        if (attackPhase == 2) {
                            spawnBullet(0, 90, 0, playerX + 10 - 10, playerY + 20 - 22);
                            spawnBullet(0, 90, 0, playerX + 10 - 10, playerY + 10 - 22);
                            break;
                        }

                        break;
                    case 5:
                        if (attackPhase == 4) {
                            spawnBullet(0, 90, 0, playerX + 10 - 10, playerY - 25 - 22);
                            spawnBullet(0, 90, 0, playerX + 10 - 10, playerY - 15 - 22);
                            spawnBullet(0, 90, 0, playerX + 10 - 10, playerY - 5 - 22);
                        }

                        if (attackPhase == 2) {
                            spawnBullet(0, 90, 0, playerX + 10 - 10, playerY + 25 - 22);
                            spawnBullet(0, 90, 0, playerX + 10 - 10, playerY + 15 - 22);
                            spawnBullet(0, 90, 0, playerX + 10 - 10, playerY + 5 - 22);
                            break;
                        }
                        break;
                    case 6:
                        if (attackPhase == 4) {
                            spawnBullet(0, 90, 0, playerX + 10 - 10, playerY - 25 - 22);
                            spawnBullet(0, 90, 0, playerX + 10 - 10, playerY - 15 - 22);
                            spawnBullet(0, 90, 0, playerX + 10 - 10, playerY - 5 - 22);
                        }
                        if (attackPhase == 3) {
                            spawnBullet(0, 90, 0, playerX + 10 - 10, playerY - 22);
                        }
                        if (attackPhase == 2) {
                            spawnBullet(0, 90, 0, playerX + 10 - 10, playerY + 25 - 22);
                            spawnBullet(0, 90, 0, playerX + 10 - 10, playerY + 15 - 22);
                            spawnBullet(0, 90, 0, playerX + 10 - 10, playerY + 5 - 22);
                        }

                        break;
                }
                break;
            case 1:
                switch (weaponLevel) {
                    case 1:
                        // Pattern 1 uses speed 110 and no spread; higher levels add faster inner
                        // bullets and more rows.
                        spawnBullet(1, 110, 0, playerX + 19 - 10, playerY + 3 - 22);
                        spawnBullet(1, 110, 0, playerX + 19 - 10, playerY - 3 - 22);
                        attackPhase = 3;
                        break;
                    case 2:
                        spawnBullet(1, 110 + 10, 0, playerX + 19 - 10, playerY - 2 - 22);
                        spawnBullet(1, 110 + 10, 0, playerX + 19 - 10, playerY + 2 - 22);


                        spawnBullet(1, 110, 0, playerX + 17 - 10, playerY + 5 - 22);
                        spawnBullet(1, 110, 0, playerX + 17 - 10, playerY - 5 - 22);
                        attackPhase = 3;
                        break;
                    case 3:
                        spawnBullet(1, 110 + 10, 0, playerX + 19 - 10, playerY - 22);


                        spawnBullet(1, 110 + 10, 0, playerX + 17 - 10, playerY - 3 - 22);
                        spawnBullet(1, 110 + 10, 0, playerX + 17 - 10, playerY + 3 - 22);


                        spawnBullet(1, 110, 0, playerX + 14 - 10, playerY - 6 - 22);
                        spawnBullet(1, 110, 0, playerX + 14 - 10, playerY + 6 - 22);
                        attackPhase = 3;
                        break;
                    case 4:
                        spawnBullet(1, 110 + 20, 0, playerX + 19 - 10, playerY - 22);


                        spawnBullet(1, 110 + 20, 0, playerX + 17 - 10, playerY - 3 - 22);
                        spawnBullet(1, 110 + 20, 0, playerX + 17 - 10, playerY + 3 - 22);


                        spawnBullet(1, 110 + 5, 0, playerX + 14 - 10, playerY - 6 - 22);
                        spawnBullet(1, 110 + 5, 0, playerX + 14 - 10, playerY + 6 - 22);


                        spawnBullet(1, 110 + 5, 0, playerX + 11 - 10, playerY - 9 - 22);
                        spawnBullet(1, 110 + 5, 0, playerX + 11 - 10, playerY + 9 - 22);
                        attackPhase = 2;
                        break;
                    case 5:
                    // Levels 5 and 6 share the same 11-bullet volley.
                    case 6:
                        spawnBullet(1, 110 + 20, 0, playerX + 19 - 10, playerY - 22);


                        spawnBullet(1, 110 + 20, 0, playerX + 17 - 10, playerY - 3 - 22);
                        spawnBullet(1, 110 + 20, 0, playerX + 17 - 10, playerY + 3 - 22);


                        spawnBullet(1, 110 + 20, 0, playerX + 17 - 10, playerY - 15 - 22);
                        spawnBullet(1, 110 + 20, 0, playerX + 17 - 10, playerY + 15 - 22);


                        spawnBullet(1, 110 + 5, 0, playerX + 14 - 10, playerY - 6 - 22);
                        spawnBullet(1, 110 + 5, 0, playerX + 14 - 10, playerY + 6 - 22);

                        spawnBullet(1, 110 + 5, 0, playerX + 11 - 10, playerY - 9 - 22);
                        spawnBullet(1, 110 + 5, 0, playerX + 11 - 10, playerY + 9 - 22);

                        spawnBullet(1, 110 + 5, 0, playerX + 11 - 10, playerY - 12 - 22);
                        spawnBullet(1, 110 + 5, 0, playerX + 11 - 10, playerY + 12 - 22);
                        attackPhase = 2;
                        break;
                }
                break;
            case 2:
                switch (weaponLevel) {
                    case 1:
                        // Pattern 2 fans out: the third argument is a spread, paired with matching
                        // y offsets and no 22-pixel shift. Level 6 reaches 9 bullets at spreads up
                        // to 45 either way.
                        spawnBullet(2, 90, -10, playerX + 10, playerY - 5);
                        spawnBullet(2, 90, 10, playerX + 10, playerY + 5);
                        attackPhase = 3;
                        break;
                    case 2:
                        spawnBullet(2, 100, -15, playerX + 10, playerY - 5);
                        spawnBullet(2, 100, 0, playerX + 10, playerY);
                        spawnBullet(2, 100, 15, playerX + 10, playerY + 5);
                        attackPhase = 3;
                        break;
                    case 3:
                        spawnBullet(2, 100, -20, playerX + 10 - 2, playerY - 10);
                        spawnBullet(2, 110, -5, playerX + 10, playerY - 5);
                        spawnBullet(2, 110, 5, playerX + 10, playerY + 5);
                        spawnBullet(2, 100, 20, playerX + 10 - 2, playerY + 10);
                        attackPhase = 3;
                        break;
                    case 4:
                        spawnBullet(2, 120, 0, playerX + 10, playerY);
                        spawnBullet(2, 120, -15, playerX + 10 - 2 , playerY - 7);
                        spawnBullet(2, 120, 15, playerX + 10 - 2, playerY + 7);
                        spawnBullet(2, 110, -25, playerX + 10 - 4, playerY - 14);
                        spawnBullet(2, 110, 25, playerX + 10 - 4, playerY + 14);
                        attackPhase = 2;
                        break;
                    case 5:
                        spawnBullet(2, 120, 0, playerX + 10, playerY);
                        spawnBullet(2, 120, -15, playerX + 10 - 2 , playerY - 7);
                        spawnBullet(2, 120, 15, playerX + 10 - 2, playerY + 7);
                        spawnBullet(2, 110, -25, playerX + 10 - 4, playerY - 14);
                        spawnBullet(2, 110, 25, playerX + 10 - 4, playerY + 14);
                        spawnBullet(2, 110, -35, playerX + 10 - 7, playerY - 21);
                        spawnBullet(2, 110, 35, playerX + 10 - 7, playerY + 21);
                        attackPhase = 2;
                        break;
                    case 6:
                        spawnBullet(2, 120, 0, playerX + 10, playerY);
                        spawnBullet(2, 120, -15, playerX + 10 - 2 , playerY - 7);
                        spawnBullet(2, 120, 15, playerX + 10 - 2, playerY + 7);
                        spawnBullet(2, 110, -25, playerX + 10 - 4, playerY - 14);
                        spawnBullet(2, 110, 25, playerX + 10 - 4, playerY + 14);
                        spawnBullet(2, 110, -35, playerX + 10 - 7, playerY - 21);
                        spawnBullet(2, 110, 35, playerX + 10 - 7, playerY + 21);
                        spawnBullet(2, 100, -45, playerX + 10 - 10, playerY - 28);
                        spawnBullet(2, 100, 45, playerX + 10 - 10, playerY + 28);
                        attackPhase = 2;
                        break;
                }
                break;
        }
    }

    private void addScore(int points) {
        score += points;
    }

    /**
     * Draws str nine times in black at each offset from -1 to 1 around (x, y), leaving a one-pixel
     * black outline, then draws it once more in fillColor on top.
     */
    private static void drawOutlinedText(Graphics g, String str, int x, int y, int fillColor, int col2,
                                         int anchor) {
        g.setColor(0);
        for (byte offX = -1; offX <= 1; ++offX) {
            for (byte offY = -1; offY <= 1; ++offY) {
                g.drawString(str, x + offX, y + offY, anchor);
            }
        }
        g.setColor(fillColor);
        g.drawString(str, x, y, anchor);
    }

    /*
     * Drives a vertical-and-sideways shooter's enemy waves: runStageEvent either loads a dialogue line for
     * scenes 1 to 9 or spawns a wave of enemies into twenty shared slots, and moveEnemies then steps
     * every live slot once per call. The parallel per-slot arrays (position, kind, state, step sizes,
     * size, hit points) are filled only by spawnEnemy and read by the update, so each index always
     * describes one enemy. Boss parts (kind 39) are placed by spawnBossParts at the current boss's anchors
     * and then follow the boss while bobbing on a shared counter cycle. fireShotPattern fires fixed or
     * player-aimed shot fans from a given point.
     */

	/**
	 * Draws the string in black one pixel left, right, up and down, then in the given color on
	 * top, giving a one-pixel outline, centred horizontally on x with its top at y.
	 */
	private static void drawOutlinedText(Graphics graphics, int reserved, int color, String text, int x, int y, int spare) {
		graphics.setColor(0);
		graphics.drawString(text, x - 1, y, Graphics.TOP | Graphics.HCENTER);
		graphics.drawString(text, x + 1, y, Graphics.TOP | Graphics.HCENTER);
		graphics.drawString(text, x, y - 1, Graphics.TOP | Graphics.HCENTER);
		graphics.drawString(text, x, y + 1, Graphics.TOP | Graphics.HCENTER);
		graphics.setColor(color);
		graphics.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Step 1 spawns one kind-39 part at each boss anchor and seeds the bob directions; the anchor
	 * index is passed as the state so the update can look the anchor up again.
	 */
	private void spawnBossParts(byte step) {
		switch (step) {
		case 1:
			for (int i = 0; i < currentBoss.anchors.length; i++) {
				spawnEnemyNoDrop(39, currentBoss.anchors[i][0] + currentBoss.posX, currentBoss.anchors[i][1] + currentBoss.posY, i);
				// The boss's own y cancels out, so this only tests whether the anchor's y offset
				// is negative (above the origin, start direction 1) or positive (below, start
				// direction 0).
				if (currentBoss.posY > currentBoss.anchors[i][1] + currentBoss.posY) 
				{
					partBobState[1] = 1;
				} else if (currentBoss.posY < currentBoss.anchors[i][1] + currentBoss.posY) {
					partBobState[0] = 0;
				}
			}		
			break;
		}
	}

	// Takes the highest free slot whose flash timer has run out.
	private void spawnEnemy(int kind, int x, int y, int state, int enemyType) 
	{
		for (int i = 19; i >= 0; i--) 
		{
			// Skipped if still in use or recently freed; if every slot is taken the spawn is
			// silently dropped.
			if ( (alive[i] || enemyExplodeFrame[i] < 18) )
			{
				continue;
			}
			alive[i] = true;
			enemyExplodeFrame[i] = 99;
			slotTimer[i] = 0;
			enemyHitSpark[i] = false;
			enemySparkFrame[i] = 0;
			enemyFiring[i] = false;
			enemyKind[i] = kind;
			enemyX[i] = x;
			enemyY[i] = y;
			enemyState[i] = state;
			enemyDropType[i] = enemyType;
			enemyDx[i] = enemyDy[i] = 0;
			enemyWidth[i] = animFrames[kind][0].getWidth();
			enemyHeight[i] = animFrames[kind][0].getHeight();
			// The table value sets both current hit points and the slot's reference value.
			enemyHp[i] = kindMaxHp[kind - 10];
			enemyMaxHp[i] = enemyHp[i];
			
			// Every kind except the boss part is done here; boss parts need the boss body size and
			// a pending check.
			if (kind != 39) 
			{
				break;
			}
			enemyWidth[i] = currentBoss.bodyImages[0].getWidth();
			enemyHeight[i] = currentBoss.bodyImages[0].getHeight();
			// y was anchor plus boss y, so this holds only for an anchor below the origin; if
			// several parts qualify, the last one spawned wins.
			if (currentBoss.posY < y) {
				lowerPartSlot = i;
				break;
			}
			
			break;
			
		}
	}

	private void spawnEnemyNoDrop(int kind, int x, int y, int state) 
	{
		spawnEnemy(kind, x, y, state, 99);
	}

	private void spawnEnemyWithDrop(int kind, int x, int y, int state, int timer) 
	{
		spawnEnemy(kind, x, y, state, timer);
	}

	/**
	 * Scenes 1 to 9 set up dialogue; every other number either spawns a fixed or random enemy wave
	 * or does nothing.
	 */
	private void runStageEvent(int scene) {
		if (scene > 0 && scene < 10) 
		{
			lineIndex = 0;
			String text;
			int colon;
			// Text before the first colon becomes the speaker label and its pixel width is kept;
			// the rest is the spoken text.
			if ((colon = (text = getTextLine(scene, lineIndex)).indexOf(":")) != -1) 
			{
				label = text.substring(0, colon);
				labelWidth = font.stringWidth(label);
				text = text.substring(colon + 1);
			}
			// Wraps on '|' to 20 pixels less than the screen width.
			lines = wrapText(text, '|', screenWidth - 20);
			// Text box height is three lines plus 10 pixels of padding.
			letterboxFullHeight = lineHeight * 3 + 10;
			dialogueTextId = scene;
			revealChars = revealLine = 0;
			textRevealed = false;
			dialogueMode = dialogueModeOn;
			return;
		}
		switch (scene) {
		case 0:
			return;
		case 10:
			spawnEnemyNoDrop(10, screenWidth + 10, screenHeight / 5, 0);
			spawnEnemyNoDrop(10, screenWidth + 60, (screenHeight / 5) << 1, 0);
			spawnEnemyNoDrop(10, screenWidth + 20, (screenHeight / 5) * 3, 0);
			spawnEnemyNoDrop(10, screenWidth + 70, (screenHeight / 5) << 2, 0);
			spawnEnemyNoDrop(10, screenWidth + 70, screenHeight / 5, 0);
			return;
		case 11:
			spawnEnemyNoDrop(11, screenWidth / 3, -22, 1);
			spawnEnemyNoDrop(11, (screenWidth / 3) << 1, -66, 2);
			return;
		case 12:
			spawnEnemyNoDrop(12, screenWidth >> 2, -23, 1);
			spawnEnemyNoDrop(12, screenWidth >> 1, -50, 2);
			spawnEnemyNoDrop(12, (screenWidth / 3) << 1, -50, 1);
			return;
		case 13:
			spawnEnemyNoDrop(13, -15, 0, 1);
			spawnEnemyNoDrop(13, -45, 0, 1);
			spawnEnemyNoDrop(13, screenWidth + 15, 0, -1);
			spawnEnemyNoDrop(13, screenWidth + 45, 0, -1);
			return;
		case 14:
			spawnEnemyWithDrop(13, screenWidth / 3, -22, 14, 3);
			return;
		case 15:
			// Uses the same cursor-based rotation as scene 47 and scene 60: cursor 0, 1, 2 gives
			// 1, 2, 0.
			spawnEnemyWithDrop(13, screenWidth >> 1, -22, 15, (weaponType + 1) % 3);
			return;
		case 16:
			spawnEnemyWithDrop(13, (screenWidth / 3) << 1, -22, 16, weaponType);
			return;
		case 17:
			spawnEnemyNoDrop(11, screenWidth / 3, -22, 1);
			spawnEnemyNoDrop(12, screenWidth >> 1, -80, 3);
			spawnEnemyNoDrop(11, (screenWidth / 3) << 1, -66, 2);
			spawnEnemyNoDrop(12, screenWidth / 3, -22, 2);
			return;
		case 18:
			// nextInt() % 3 lies in -2..2, so the absolute value plus 3 gives 3 to 5 enemies.
			byte count = (byte) (Math.abs(rng.nextInt() % 3) + 3);
			for (int i = 1; i <= count; i++) 
			{
				// Spreads enemies evenly, e.g. 4 on a 240 screen at x 48, 96, 144, 192; y is the
				// negated absolute value of -47..91, so 0 to -91 above the top, and the state 1..4
				// becomes the fall speed bonus.
				spawnEnemyNoDrop(12, screenWidth / (count + 1) * i, -Math.abs(rng.nextInt() % 70 + 22), Math.abs(rng.nextInt() % 4) + 1);
			}
			return;
		case 19:
			count = (byte) (Math.abs(rng.nextInt() % 3) + 3);
			for (int i = 1; i <= count; i++) 
			{
				spawnEnemyNoDrop(11, screenWidth / (count + 1) * i, -Math.abs(rng.nextInt() % 70 + 22), Math.abs(rng.nextInt() % 4) + 1);
			}
			return;
		case 20:
			// Count is 4 to 7 at a fixed spacing of screenWidth/8, 30 pixels on a 240 screen, so
			// the last one sits at 210.
			count = (byte) (Math.abs(rng.nextInt() % 4) + 4);
			for (int i = 1; i <= count; i++) 
			{
				// Picks kind 12 or 11 by the sign of a random int.
				if (rng.nextInt() < 0) {
					spawnEnemyNoDrop(12, screenWidth / 8 * i, -Math.abs(rng.nextInt() % 70 + 22), Math.abs(rng.nextInt() % 4) + 1);
				} else {
					spawnEnemyNoDrop(11, screenWidth / 8 * i, -Math.abs(rng.nextInt() % 70 + 22), Math.abs(rng.nextInt() % 4) + 1);
				}
			}
			return;
		case 29:
			return;
		case 40:
			spawnEnemyNoDrop(40, screenWidth + 20, screenHeight >> 2, 0);
			spawnEnemyNoDrop(40, screenWidth + 20, (screenHeight >> 2) * 3, 0);
			return;
		case 41:
			spawnEnemyNoDrop(41, screenWidth, screenHeight / 3, 0);
			spawnEnemyNoDrop(41, screenWidth, (screenHeight / 3) << 1, 0);
			return;
		case 42:
			spawnEnemyNoDrop(42, screenWidth + 20, screenHeight >> 2, 0);
			spawnEnemyNoDrop(42, screenWidth + 20, (screenHeight >> 2) * 3, 0);
			return;
		case 43:
			spawnEnemyNoDrop(43, screenWidth + 20, -20, 0);
			spawnEnemyNoDrop(43, screenWidth + 20, screenHeight + 20, 1);
			return;
		case 44:
			spawnEnemyNoDrop(43, screenWidth, 0, 0);
			spawnEnemyNoDrop(43, screenWidth + 15, -15, 0);
			spawnEnemyNoDrop(43, screenWidth, screenHeight, 1);
			spawnEnemyNoDrop(43, screenWidth + 15, screenHeight + 15, 1);
			return;
		case 45:
			spawnEnemyNoDrop(43, screenWidth, 0, 0);
			spawnEnemyNoDrop(43, screenWidth + 15, -15, 0);
			spawnEnemyNoDrop(43, screenWidth + 30, -30, 0);
			spawnEnemyNoDrop(43, screenWidth, screenHeight, 1);
			spawnEnemyNoDrop(43, screenWidth + 15, screenHeight + 15, 1);
			spawnEnemyNoDrop(43, screenWidth + 30, screenHeight + 30, 1);
			return;
		case 46:
			spawnEnemyWithDrop(46, screenWidth, screenHeight / 3, 0, weaponType);
			return;
		case 47:
			spawnEnemyWithDrop(46, screenWidth, (screenHeight / 3) << 1, 0, (weaponType + 1) % 3);
			return;
		case 48:
			spawnEnemyWithDrop(46, screenWidth, screenHeight / 3, 0, 3);
			return;
		case 49:
			spawnEnemyWithDrop(46, screenWidth, screenHeight / 3, 0, 4);
			return;
		case 50:
			spawnEnemyNoDrop(50, screenWidth >> 2, -36, 2);
			spawnEnemyNoDrop(50, screenWidth >> 1, -18, 1);
			spawnEnemyNoDrop(50, (screenWidth / 4) * 3, -25, 2);
			return;
		case 51:
			spawnEnemyNoDrop(51, screenWidth + 10, screenWidth / 5, 0);
			spawnEnemyNoDrop(51, screenWidth + 10, (screenWidth / 5) * 3, 0);
			spawnEnemyNoDrop(51, screenWidth + 80, (screenWidth / 5) << 1, 0);
			spawnEnemyNoDrop(51, screenWidth + 80, (screenWidth / 5) << 2, 0);
			return;
		case 52:
			spawnEnemyNoDrop(52, screenWidth, screenHeight / 3, 1);
			spawnEnemyNoDrop(52, screenWidth, (screenHeight / 3) << 1, 1);
			return;
		case 53:
			spawnEnemyNoDrop(52, screenWidth, screenHeight / 2, 1);
			spawnEnemyNoDrop(52, screenWidth, screenHeight / 3, 1);
			spawnEnemyNoDrop(52, screenWidth, (screenHeight / 3) << 1, 1);
			return;
		case 54:
			spawnEnemyNoDrop(52, screenWidth, screenHeight / 6, 1);
			spawnEnemyNoDrop(52, screenWidth, (screenHeight / 6) << 1, 1);
			spawnEnemyNoDrop(52, screenWidth, (screenHeight / 6) * 3, 1);
			spawnEnemyNoDrop(52, screenWidth, (screenHeight / 6) << 2, 1);
			spawnEnemyNoDrop(52, screenWidth, (screenHeight / 6) * 5, 1);
			return;
		case 58:
			spawnEnemyWithDrop(50, screenWidth / 3, -18, 58, 3);
			return;
		case 59:
			spawnEnemyWithDrop(50, screenWidth >> 1, -18, 59, weaponType);
			return;
		case 60:
			spawnEnemyWithDrop(50, (screenWidth / 3) << 1, -18, 60, (weaponType + 1) % 3);
			break;
		case 142:
			spawnEnemyNoDrop(42, screenWidth + 20, -20, 0);
			spawnEnemyNoDrop(42, screenWidth + 20, screenHeight + 20, 1);
			return;
		case 143:
			spawnEnemyNoDrop(42, screenWidth, 0, 0);
			spawnEnemyNoDrop(42, screenWidth + 15, -15, 0);
			spawnEnemyNoDrop(42, screenWidth + 30, -30, 0);
			spawnEnemyNoDrop(42, screenWidth + 45, -45, 0);
			spawnEnemyNoDrop(42, screenWidth, screenHeight, 1);
			spawnEnemyNoDrop(42, screenWidth + 15, screenHeight + 15, 1);
			spawnEnemyNoDrop(42, screenWidth + 30, screenHeight + 30, 1);
			spawnEnemyNoDrop(42, screenWidth + 45, screenHeight + 45, 1);
			return;
		case 144:
			return;
		case 145:
			return;
		case 153:
			count = (byte) (Math.abs(rng.nextInt() % 3) + 3);
			for (int i = 1; i <= count; i++) 
			{
				spawnEnemyNoDrop(50, screenWidth / (count + 1) * i, -Math.abs(rng.nextInt() % 70 + 22), Math.abs(rng.nextInt() % 3) + 1);
			}
			return;
		case 154:
			return;

		default:
			break;
		}
	}

	/**
	 * Frees slots that have drifted out of bounds, runs each live slot's kind-specific state
	 * machine to set its steps, then adds the steps to its position.
	 */
	private void moveEnemies() {
		for (int i = 0; i < 20; i++) 
		{
			// Margins are 100 pixels left, right and above, but only 50 below.
			if (enemyX[i] < -100 || enemyX[i] > screenWidth + 100 || enemyY[i] < -100 || enemyY[i] > screenHeight + 50) 
			{
				alive[i] = false;
			}
			else
			{
				if (alive[i])
				{
					switch (enemyKind[i]) 
					{
					// Moves left one pixel faster than scrollSpeed; state 0 waits until x is at most
					// two-thirds of the width, then falls into case 1 and both advance state once
					// per frame.
					case 10: enemyDx[i] = -scrollSpeed - 1;
					
						switch (enemyState[i]) 
						{
						case 0: if (enemyX[i] > (screenWidth / 3) << 1) {
								break;
							}
						case 1:	
							enemyState[i]++;							
							break;
						}
						break;
						
					case 12: 
					case 11: 
						
						// States 0..99 are a spawn-time speed bonus: fall speed becomes scrollSpeed
						// plus that value, then state 100 marks the dive as set up.
						if ((enemyState[i] < 100) && (enemyState[i] >= 0)) {
							enemyDy[i] = scrollSpeed + enemyState[i];
							enemyState[i] = 100;
						}

						switch (enemyState[i]) 
						{
						case 100:
							if ((enemyKind[i] == 11) && (enemyY[i] >= screenHeight / 3)) 
							{
								enemyState[i]++;
							}
							if ((enemyKind[i] == 12) && (enemyY[i] >= screenHeight >> 1)) 
							{
								enemyState[i]++;
							}
							break;
						// 101 lasts exactly one frame before 102.
						case 101: 
							enemyState[i]++;
							break;
						}
						break;
						
					case 13: 
						
						switch (enemyState[i]) 
						{
						// Sideways entry: state 1 or -1 gives an x step of 2 or -2 in the entry
						// direction plus a fall of scrollSpeed+1, and state 0 keeps those steps.
						case -1:
						case 1: 
							enemyDy[i] = scrollSpeed + 1;
							enemyDx[i] = enemyState[i] << 1;
							enemyState[i] = 0;
							break;
						// Cursor-timed drops fall one pixel faster and park in state 99 with no
						// further changes.
						case 14:
						case 15: 
						case 16: 
							enemyDy[i] = scrollSpeed + 2;
							enemyState[i] = 99;
							break;
						}		
						break;
						
					
					case 39:
						
						// True only for boss type 1 when the boss is engaged; otherwise the part
						// is freed below.
						if (currentBoss.bossType == 1 && (currentBoss.bossType != 1 || currentBoss.engaged)) 
						{
							// Re-snaps to the anchor each frame, so after the step is added the
							// part sits at anchor plus its accumulated vertical offset.
							enemyX[i] = currentBoss.posX + currentBoss.anchors[enemyState[i]][0];
							enemyY[i] = currentBoss.posY + currentBoss.anchors[enemyState[i]][1];
							if (frame % 5 == 0) 
							{
								// Direction codes cycle 0→2→4→0 for partBobState[0] and 1→3→5→1 for
								// partBobState[1]: -6, +12, -6 and +6, -12, +6 ticks return the offset
								// to zero; ticks are counted once per part sharing a code, so
								// several parts reach the limit sooner.
								int dir = partBobState[1];
								if (lowerPartSlot == i) dir = partBobState[0];
								switch (dir) 
								{
								case 0: 
									enemyDy[i]--;
									partBobState[2]++;
									if (partBobState[2] >= 6) 
									{
										partBobState[0] += 2;
										partBobState[2] = 0;
									}
									break;
								case 1: 
									enemyDy[i]++;
									partBobState[3]++;
									if (partBobState[3] >= 6) 
									{
										partBobState[1] += 2;
										partBobState[3] = 0;
									}
									break;
								case 2: 
									enemyDy[i]++;
									partBobState[2]++;
									if (partBobState[2] >= 12) 
									{
										partBobState[2] = 0;
										partBobState[0] += 2;
									}
									break;
								case 3: 
									enemyDy[i]--;
									partBobState[3]++;
									if (partBobState[3] >= 12) 
									{
										partBobState[1] += 2;
										partBobState[3] = 0;
									}
									break;
								case 4: 
									enemyDy[i]--;
									partBobState[2]++;
									if (partBobState[2] >= 6) 
									{
										partBobState[2] = 0;
										partBobState[0] = 0;
									}
									break;
								case 5: 
									enemyDy[i]++;
									partBobState[3]++;
									if (partBobState[3] >= 6) 
									{
										partBobState[3] = 0;
										partBobState[1] =1;
									}
									break;
								}
							}
							break;
						}
						alive[i] = false;
						break;
						
					
					case 40: 
					case 41: 
					case 42: 
						enemyDx[i] = -3;
						
						switch (enemyState[i]) 
						{
						case 1: 
							enemyState[i]++;
							break;
						case 2: 
							enemyState[i]++;
							break;
						case 0:
							// Moves left 3 pixels a frame until x is within three-quarters of the
							// width, then steps through states 1 to 3 on successive frames.
							if (enemyX[i] > (screenWidth >> 2) * 3) 
							{
								break;
							}
							enemyState[i]++;
							break;
						}		
						break;
						
						
						case 142:
					case 43: 
						
						switch (enemyState[i]) 
						{
						case 1: 
							enemyDx[i] = -5;
							enemyDy[i] = -3;
							// Both diagonal entries switch to state 2 at two-thirds of the width,
							// then state 3 keeps the last diagonal and raises the x step by one
							// whenever x is a multiple of 4, slowing the leftward drift.
							if (enemyX[i] <= (screenWidth / 3) << 1) 
							{
								enemyState[i] = 2;
							}
							break;
						case 0: 
							enemyDx[i] = -5;
							enemyDy[i] = 3;
							if (enemyX[i] <= (screenWidth / 3) << 1) 
							{
								enemyState[i] = 2;
							}
							break;
						case 2: 
							enemyState[i]++;
							break;
						case 3:
							if (enemyX[i] % 4 == 0) 
							{
								enemyDx[i]++;
							}
							break;
						}
						break;
						
					case 46: 
						
						// Moves left by twice scrollSpeed minus one, e.g. scrollSpeed 3 gives -5.
						enemyDx[i] = (-(scrollSpeed << 1) - 1) + 2;	
						break;
						
					
					case 51: 
						
						// State 10 moves right 4; state 0 moves left 4 and stops at two-thirds of
						// the width; any other state just counts up each frame.
						switch (enemyState[i]) 
						{
						case 10: 
							enemyDx[i] = 4;
							break;
						case 0: 
							enemyDx[i] = -4;
							if (enemyX[i] <= (screenWidth / 3) << 1) {
								enemyDx[i] = 0;
								enemyState[i]++;
							}		
							break;
						default:
							enemyState[i]++;
							break;
						}
						break;
						
					
					case 50: 
						
						// Same speed-bonus setup as kinds 11 and 12, but with no sideways
						// movement; states 58 to 60 are cursor-timed drops that fall at scrollSpeed+1
						// and count on to 61.
						if ((enemyState[i] >= 0) && (enemyState[i] < 10)) 
						{
							enemyDx[i] = 0;
							enemyDy[i] = scrollSpeed + enemyState[i];
							enemyState[i] = 10;
						}
						
						if ((enemyState[i] >= 58) && (enemyState[i] <= 60)) 
						{
							enemyDx[i] = 0;
							enemyDy[i] = scrollSpeed + 1;
							enemyState[i]++;
						}
							
					switch (enemyState[i])
					{
					case 10: 
						if (enemyY[i] >= screenHeight / 3) 
						{
							enemyState[i] = 11;
						}
						break;
					
					case 11: 
						enemyState[i] = 12;
						break;
					}	
					break;
					
				
				case 52: 
					
					switch (enemyState[i]) 
					{
					case 1: 
						enemyDx[i] = -(scrollSpeed + 1);
						enemyState[i]++;
						break;
					case 2: 
						if (enemyX[i] < (screenWidth / 4) * 3) {
							enemyState[i]++;
						}
						break;
					case 3: 
						// Once past three-quarters of the width the slot dashes left at four times
						// scrollSpeed and is flagged as firing.
						enemyDx[i] = -(scrollSpeed << 2);
						enemyFiring[i] = true;
						enemyState[i]++;
						break;
					}
					break;
				}
				
				
				    // Applied after the state update, so a new step already takes effect this
				    // frame.
				    enemyX[i] += enemyDx[i];
					enemyY[i] += enemyDy[i];
				}
			}
		}
	}

	/**
	 * Patterns 0, 1, 3 and 4 fire fixed fans aimed left; pattern 2 aims two shots at the player.
	 */
	private void fireShotPattern(int pattern, int x, int y, int variant) 
	{
		
		switch (pattern) 
		{
		
		case 1: 
			spawnShot(0, x, y, -15, 8, variant);
			spawnShot(0, x, y, -15, -8, variant);
			return;

		case 2:
			// The second shot aims 10 pixels to the right of the player, giving a slight spread;
			// both reuse the shared aimVelocity array.
			aimVelocity = computeVelocity(x, y, playerX, playerY, 4);
			spawnShot(0, x, y, aimVelocity[0], aimVelocity[1], variant);
			aimVelocity = computeVelocity(x, y, playerX + 10, playerY, 4);
			spawnShot(0, x, y, aimVelocity[0], aimVelocity[1], variant);
			break;

		case 3: 
			spawnShot(0, x, y, -15, 8, variant);
			spawnShot(0, x, y, -18, 0, variant);
			spawnShot(0, x, y, -15, -8, variant);
			return;

		case 4: 
			spawnShot(0, x, y, -15, 8, variant);
			spawnShot(0, x, y, -18, 4, variant);
			spawnShot(0, x, y, -18, -4, variant);
			spawnShot(0, x, y, -15, -8, variant);
			return;

		case 0:
			spawnShot(2, x, y, -20, 40, variant);
			spawnShot(2, x, y, -25, 10, variant);
			spawnShot(2, x, y, -25, -10, variant);
			spawnShot(2, x, y, -25, -40, variant);
			break;

		}
	}

    /*
     * Runs one frame of a shooting game's enemy logic over fixed pools held in parallel arrays: up to
     * 20 slots, 100 shots and 10 bonus items, each marked live by a boolean flag. updateEnemyFire checks
     * each live slot's kind, state and frame counter and calls fireShotPattern or spawnShot on particular
     * frames. Shots keep their position in tenths of a pixel. moveShots advances them, and
     * checkShotHits culls them at the screen edge, bursts timed shells and tests them against the
     * player. destroyEnemy retires a slot and may leave a bonus item and a drop point behind.
     * computeVelocity is a static helper that builds a velocity pair aimed from one point at another.
     */

    /**
     * Visits slots 0 to 19 and acts only on live ones. A kind either fires once in a given state
     * or counts frames in slotTimer and fires on chosen ticks.
     */
    private void updateEnemyFire()
    {
        for (int i = 0; i < 20; i++)
            if (alive[i])
            {
                switch (enemyKind[i])
                {
                    case 50:
                        if (enemyState[i] == 11)
                        {
                            // Random.nextInt is uniform over all ints, so a negative result is
                            // close to an even coin flip between the two patterns.
                            if (rng.nextInt() < 0)
                            {
                                fireShotPattern(2, enemyX[i], enemyY[i], i);
                                // This break leaves the switch, so the fallback pattern below is
                                // skipped on this branch.
                                break;
                            }
                            fireShotPattern(1, enemyX[i], enemyY[i], i);
                        }
                        break;

                    case 51:
                        if (enemyState[i] == 5)
                        {
                            if (rng.nextInt() < 0)
                            {
                                fireShotPattern(1, enemyX[i], enemyY[i], i);
                                break;
                            }
                            fireShotPattern(2, enemyX[i], enemyY[i], i);
                        }
                        break;

                    case 52:
                        // Stays true from the time spawnShot was given this slot as owner, so this
                        // kind redraws pattern 1 on every frame after its first shot.
                        if (enemyFiring[i])
                            fireShotPattern(1, enemyX[i], enemyY[i], i);
                        break;

                    case 10:
                        if (enemyState[i] == 1)
                        {
                            if (rng.nextInt() < 0)
                            {
                                fireShotPattern(1, enemyX[i], enemyY[i], i);
                                break;
                            }
                            fireShotPattern(2, enemyX[i], enemyY[i], i);
                        }
                        break;

                    case 11:
                    case 12:
                        if (enemyState[i] == 101)
                        {
                            if (rng.nextInt() < 0)
                            {
                                fireShotPattern(1, enemyX[i], enemyY[i], i);
                                break;
                            }
                            fireShotPattern(2, enemyX[i], enemyY[i], i);
                        }
                        break;

                    case 13:
                        // The counter is compared to 30 only here, so the pattern fires on the
                        // single frame it reaches 30 while in state 0.
                        slotTimer[i]++;
                        if (slotTimer[i] == 30 && enemyState[i] == 0)
                            fireShotPattern(1, enemyX[i], enemyY[i], i);
                        break;

                    case 20:
                        slotTimer[i]++;
                        break;

                    case 39:
                        // This kind acts only while the current boss has bossType 1 and phase 1.
                        // At other times its timer is frozen.
                        if (currentBoss.bossType == 1 && currentBoss.phase == 1)
                        {
                            slotTimer[i]++;
                            // Keeps the timer cycling from 0 to 119. The increment comes before
                            // the modulo, so tick 1 is the first frame of each cycle, and 119
                            // wraps to 0.
                            slotTimer[i] %= 120;
                            switch (enemyState[i])
                            {
                                case 0:
                                    if (slotTimer[i] == 1)
                                        fireShotPattern(0, enemyX[i] - 46, enemyY[i] + 32, i);
                                    // Three staggered volleys fire every 4 ticks, at 20 to 32, 28
                                    // to 40 and 36 to 48, each 15 pixels higher than the last. On
                                    // ticks 28 and 32 two volleys fire together. The velocity
                                    // (-40, 30) in tenths gives 4 px left and 3 px down per move.
                                    if (slotTimer[i] >= 20 && slotTimer[i] <= 32 && slotTimer[i] % 4 == 0)
                                        spawnShot(4, enemyX[i] - 46, 32 + (enemyY[i] + 30), -40, 30, i);
                                    if (slotTimer[i] >= 28 && slotTimer[i] <= 40 && slotTimer[i] % 4 == 0)
                                        spawnShot(4, enemyX[i] - 46, 32 + (enemyY[i] + 15), -40, 30, i);
                                    if (slotTimer[i] >= 36 && slotTimer[i] <= 48 && slotTimer[i] % 4 == 0)
                                        spawnShot(4, enemyX[i] - 46, 32 + enemyY[i], -40, 30, i);
                                    if (slotTimer[i] == 52 || slotTimer[i] == 84)
                                        fireShotPattern(1, enemyX[i] - 46, enemyY[i] + 32, i);
                                    break;

                                case 1:
                                    if (slotTimer[i] == 1)
                                        fireShotPattern(0, enemyX[i] - 46, enemyY[i] + 32, i);
                                    // Mirrors state 0: the volleys start 4 ticks later, step
                                    // downward from y-30 and move upward with a vy of -30.
                                    if (slotTimer[i] >= 24 && slotTimer[i] <= 36 && slotTimer[i] % 4 == 0)
                                        spawnShot(4, enemyX[i] - 46, 32 + (enemyY[i] - 30), -40, -30, i);
                                    if (slotTimer[i] >= 32 && slotTimer[i] <= 44 && slotTimer[i] % 4 == 0)
                                        spawnShot(4, enemyX[i] - 46, 32 + (enemyY[i] - 15), -40, -30, i);
                                    if (slotTimer[i] >= 40 && slotTimer[i] <= 52 && slotTimer[i] % 4 == 0)
                                        spawnShot(4, enemyX[i] - 46, 32 + enemyY[i], -40, -30, i);
                                    if (slotTimer[i] == 76 || slotTimer[i] == 106)
                                        fireShotPattern(1, enemyX[i] - 46, enemyY[i] + 32, i);
                                    break;

                                case 2:
                                    if (slotTimer[i] == 5)
                                        fireShotPattern(1, enemyX[i], enemyY[i], i);
                                    if (slotTimer[i] == 68 || slotTimer[i] == 98)
                                        fireShotPattern(1, enemyX[i], enemyY[i], i);
                                    break;

                                case 10:
                                    if (slotTimer[i] == 5)
                                        fireShotPattern(1, enemyX[i], enemyY[i], i);
                                    if (slotTimer[i] == 60 || slotTimer[i] == 90)
                                        fireShotPattern(1, enemyX[i], enemyY[i], i);
                                    break;
                            }
                        }
                        break;

                    case 40:
                        if (enemyState[i] == 1)
                            fireShotPattern(1, enemyX[i], enemyY[i], i);
                        break;

                    case 41:
                        if (enemyState[i] == 2)
                            fireShotPattern(3, enemyX[i], enemyY[i], i);
                        break;

                    case 42:
                        if (enemyState[i] == 1)
                            fireShotPattern(4, enemyX[i], enemyY[i], i);
                        break;
                }
            }
    }

    /**
     * Called when slot i is retired. The order matters, because the particle and drop point read
     * enemyX and enemyY before the flags are cleared.
     */
    private void destroyEnemy(int i)
    {
        // Only enemyDropType below 5 leave a bonus item, and that type becomes the item's type.
        if (enemyDropType[i] < 5)
            spawnBonusItem(enemyDropType[i], enemyX[i], enemyY[i]);
        // When the value from randomBelow(1000) is at most 150, the slot's position is added to
        // dropPoints as an {x, y} pair.
        if (randomBelow(1000) <= 150)
        {
            int[] point = {enemyX[i], enemyY[i]};
            dropPoints.addElement(point);
        }
        alive[i] = false;
        enemyHitSpark[i] = false;
        enemySparkFrame[i] = 0;
        enemyExplodeFrame[i] = 0;
    }

    /**
     * Claims the highest free index in the 100-shot pool, searching down from 99. If every index
     * is in use, the shot is dropped without notice.
     */
    private void spawnShot(int kind, int gridX, int gridY, int vx, int vy, int ownerSlot)
    {
        int i = 99;
        do
        {
            if (i < 0)
                break;
            if (!shotActive[i])
            {
                shotActive[i] = true;
                shotType[i] = kind;
                // Grid coordinates are scaled to tenths. For example, gridX 50 becomes 500, and a
                // dx of -40 then moves the shot 4 pixels per frame.
                shotX[i] = gridX * 10;
                shotY[i] = gridY * 10;
                shotDx[i] = vx;
                shotDy[i] = vy;
                // shotFuse serves as a fuse: kind 3 starts at 10, and other kinds start at 0 and
                // just count down unused.
                if (kind == 3)
                    shotFuse[i] = 10;
                else
                    shotFuse[i] = 0;
                // 999 marks a shot that belongs to no slot
                if (ownerSlot != 999)
                    enemyFiring[ownerSlot] = true;
                break;
            }
            i--;
        } while (true);
    }

    /**
     * Adds each active shot's velocity once per call, in tenths of a pixel.
     */
    private void moveShots()
    {
        for (int i = 99; i >= 0; i--)
            if (shotActive[i])
            {
                shotX[i] += shotDx[i];
                shotY[i] += shotDy[i];
            }

    }

    private void checkShotHits()
    {
        for (int i = 99; i >= 0; i--)
            if (shotActive[i])
            {
                // Every active shot's counter drops each call. A kind 3 shell started at 10
                // reaches -1 on its 11th call and bursts then.
                shotFuse[i]--;
                // kind 3 bursts into a ring of shots when its timer runs out
                if (shotType[i] == 3 && shotFuse[i] < 0)
                {
                    shotActive[i] = false;
                    // The burst starts from the shell's pixel position, as spawnShot scales again
                    // by 10.
                    int burstX = shotX[i] / 10;
                    int burstY = shotY[i] / 10;
                    // Reads every second index, using circleDirX for dx and circleDirY for dy,
                    // each doubled. circleDirY must be at least as long as circleDirX. The burst
                    // shots are kind 0 with no owner.
                    for (int dirIndex = 0; dirIndex < circleDirX.length; dirIndex += 2)
                    {
                        spawnShot(0, burstX, burstY, circleDirX[dirIndex] << 1, circleDirY[dirIndex] << 1, 999);
                    }

                }
                // Pixel bounds are inclusive, so a shot on x = screenWidth still counts. The
                // player test is an overlap of half-sizes: the player box hitBoxSize is centred 14
                // px above playerY, and the shot's box comes from shotHitBoxes by kind.
                if (shotX[i] / 10 < 0 || shotX[i] / 10 > screenWidth || shotY[i] / 10 < 0 || shotY[i] / 10 > screenHeight)
                {
                    shotActive[i] = false;
                } else
                if (playerVisible && Math.abs(shotX[i] / 10 - playerX) <= hitBoxSize[0] + shotHitBoxes[shotType[i]][0] && Math.abs(shotY[i] / 10 - (playerY - 14)) <= hitBoxSize[1] + shotHitBoxes[shotType[i]][1])
                {
                    // Kind 4 shots survive a hit and can strike again on later frames.
                    if (shotType[i] != 4)
                        shotActive[i] = false;
                    // A hit uses up one shield and sets playerHitShown. Only with no shields left does
                    // it call killPlayer.
                    if (shieldCount > 0)
                    {
                        shieldCount--;
                        playerHitShown = true;
                    } else
                    {
                        killPlayer();
                    }
                }
            }

    }

    /**
     * Takes the highest free index of the 10 bonus slots, with a life of 500. If none is free, no
     * item spawns.
     */
    private void spawnBonusItem(int type, int x, int y)
    {
        for (int i = 9; i >= 0; i--)
            if (!bonusActive[i])
            {
                bonusActive[i] = true;
                bonusType[i] = type;
                bonusLife[i] = 500;
                bonusX[i] = x;
                bonusY[i] = y;
                byte dir;
                // Java's % keeps the sign, so the result runs -7 to 7 and abs gives 0 to 7.
                // Directions 4 to 7 are the negatives of rows 0 to 3, so bonusDirections needs only
                // four rows.
                if ((dir = (byte) Math.abs(rng.nextInt() % 8)) < 4)
                {
                    bonusDx[i] = bonusDirections[dir][0];
                    bonusDy[i] = bonusDirections[dir][1];
                } else
                {
                    bonusDx[i] = -bonusDirections[dir - 4][0];
                    bonusDy[i] = -bonusDirections[dir - 4][1];
                }
                break;
            }

    }

    /**
     * Puts ±4 on the axis with the larger distance and scales the other axis in proportion, with
     * truncation, then multiplies both by speed. Example: from (0,0) to (10,5) with speed 3 gives
     * 4 and (5<<2)/10 = 2, so {12, 6}. The strict comparisons keep the divisor above zero.
     */
    public static int[] computeVelocity(int fromX, int fromY, int toX, int toY, int speed)
    {
        int stepX = 0;
        int stepY = 0;
        if (Math.abs(fromX - toX) > Math.abs(fromY - toY))
        {
            if (toX < fromX)
                stepX = -4;
            else
                stepX = 4;
            if (toY < fromY)
                stepY = -((Math.abs(fromY - toY) << 2) / Math.abs(fromX - toX));
            else
                stepY = (Math.abs(fromY - toY) << 2) / Math.abs(fromX - toX);
        } else
        if (Math.abs(fromX - toX) < Math.abs(fromY - toY))
        {
            if (toY < fromY)
                stepY = -4;
            else
                stepY = 4;
            if (toX < fromX)
                stepX = -((Math.abs(fromX - toX) << 2) / Math.abs(fromY - toY));
            else
                stepX = (Math.abs(fromX - toX) << 2) / Math.abs(fromY - toY);
        } else
        {
            // Equal distances give a pure diagonal. If both points are the same, both distances
            // are 0, so this branch yields {4*speed, 4*speed}.
            if (toX < fromX)
                stepX = -4;
            else
                stepX = 4;
            if (toY < fromY)
                stepY = -4;
            else
                stepY = 4;
        }
        int velocity[];
        (velocity = new int[2])[0] = stepX * speed;
        velocity[1] = stepY * speed;
        return velocity;
    }

    /**
     * Leaves the Graphics colour set to white for later drawing calls.
     */
    private static void drawLabel(String text, int x, int y, int anchor, Graphics g)
    {
        g.setColor(0xffffff);
        g.drawString(text, x, y, anchor);
    }

    /*
     * Handles key input for a Canvas game that moves through numbered screens, and keeps a five-entry
     * high-score table in a record store. keyPressed first maps the device soft keys onto lastSoftKey
     * (keySelectCode or keyBackCode), then switches on screenState to run gameplay, the pause menu,
     * the shop, the main menu, scrolling text, dialogue, the start prompt, settings and exit screens;
     * screen changes go through setScene. keyReleased resets lastSoftKey and clears the held direction
     * flags that gameplay sets. The static methods at the end take a GameCanvas and expose its private
     * fields and methods to other classes. loadScores must fill highScores before insertScore compares
     * a score against it.
     */

  protected final void keyPressed(int keyCode)
  {
    // Several device soft key codes are folded into the two logical values, so every later
    // soft-key test compares only lastSoftKey.
    switch (keyCode)
    {
    case -22: 
    case -7: 
    case 22: 
      lastSoftKey = keyBackCode;
      break;
    case -21: 
    case -6: 
    case 21: 
      lastSoftKey = keySelectCode;
    }
    switch (screenState)
    {
    case 3: 
      // Dialogue advance with FIRE runs only while dialogueMode equals dialogueModeOn.
      if (dialogueMode == dialogueModeOn)
      {
        switch (getGameAction(keyCode))
        {
        case Canvas.FIRE: 
          // First press shows the whole page by moving revealLine to the last wrapped line and
          // steps lineIndex on; the next press loads and wraps that entry.
          if (!textRevealed)
          {
            revealLine = (lines.length - 1);
            revealChars = 0;
            textRevealed = true;
            lineIndex += 1;
          }
          else
          {
            // Text before the first colon becomes label, with its pixel width in labelWidth, and the
            // rest is wrapped at '|' to screenWidth - 20 pixels; "A:hi" gives label "A" and body
            // "hi".
            String dialogueText = getTextLine(dialogueTextId, lineIndex);
            int colonAt = dialogueText.indexOf(":");
            if (colonAt != -1)
            {
              label = dialogueText.substring(0, colonAt);
              labelWidth = font.stringWidth(label);
              dialogueText = dialogueText.substring(colonAt + 1);
            }
            lines = wrapText(dialogueText, '|', screenWidth - 20);
            revealLine = 0;
            revealChars = 0;
            textRevealed = false;
            // An empty entry ends the dialogue by setting dialogueMode to 0; for dialogueTextId 1 it
            // also sets hintShown with hintStep 1, which a later '0' press clears.
            if (dialogueText.equals(""))
            {
              if (dialogueTextId == 1)
              {
                hintShown = true;
                hintStep = 1;
              }
              dialogueMode = 0;
            }
          }
          break;
        }
      }
      if (keyCode == Canvas.KEY_NUM0)
      {
        if ((hintShown) && (hintStep == 1)) {
          hintShown = false;
        }
        // A special needs ammo left, a visible player and no special already running; it costs one
        // specialCount and sets invincibleTimer to 50.
        if ((specialCount > 0) && (playerVisible) && (!specialActive[0]) && (!specialActive[1]) && (!specialActive[2]))
        {
          invincibleTimer = 50;
          specialTimer = 0;
          specialCount -= 1;
          specialActive[weaponType] = true;
          switch (weaponType)
          {
          case 0: 
            // Types 3 and 4 start 90 pixels above the player; type 3 gets a vertical speed of -3,
            // type 4 none.
            spawnBullet(3, 0, -3, playerX, playerY - 90);
            break;
          case 1: 
            spawnBullet(4, 0, 0, playerX, playerY - 90);
            break;
          case 2: 
            // Five type 5 shots start below the bottom edge; with screenWidth 240 their x values
            // are 48, 192, 96, 144 and 63, and y runs from screenHeight + 66 to + 190.
            spawnBullet(5, 0, -10, screenWidth / 5, screenHeight + 66);
            spawnBullet(5, 0, -15, screenWidth / 5 << 2, screenHeight + 132);
            spawnBullet(5, 0, 0, screenWidth / 5 << 1, screenHeight + 150);
            spawnBullet(5, 0, -5, screenWidth / 5 * 3, screenHeight + 150);
            spawnBullet(5, 0, -10, screenWidth / 5 + 15, screenHeight + 190);
            break;
          }
        }
      }
      else if (keyCode == Canvas.KEY_POUND)
      {
        if ((hintShown) && (hintStep == 2))
        {
          hintShown = false;
          hintStep = 0;
        }
        // '#' toggles spiritMode only while spiritTime is positive, stamping lastSpiritDrainTime when it turns
        // on.
        if (spiritTime > 0) {
          if (!spiritMode)
          {
            lastSpiritDrainTime = System.currentTimeMillis();
            spiritMode = true;
          }
          else
          {
            spiritMode = false;
          }
        }
      }
      else
      {
        // Game actions LEFT, UP, RIGHT and DOWN set held flags that keyReleased
        // clears.
        switch (getGameAction(keyCode))
        {
        case Canvas.LEFT: 
          leftHeld = true;
          break;
        case Canvas.UP: 
          upHeld = true;
          break;
        case Canvas.RIGHT: 
          rightHeld = true;
          break;
        case Canvas.DOWN: 
          downHeld = true;
          break;
        default: 
          // With no lives left, select or FIRE returns to the main menu at phase 3 and runs
          // loadStep for steps 2 and 0.
          if (lives <= 0)
          {
            if ((lastSoftKey == keySelectCode) || (getGameAction(keyCode) == Canvas.FIRE))
            {
              blinkTimer = 0;
              setScene((byte)1);
              phase = 3;
              menuFrame = 0;
              selectedIndex = 0;
              runInProgress = false;
              loadStep(2, false, 999);
              loadStep(0, true, 999);
            }
            break;
          }
          // Back opens the shop (screen 14) only outside dialogue; select opens the pause menu
          // (screen 8).
          if ((lastSoftKey == keyBackCode) && (dialogueMode != dialogueModeOn))
          {
            setScene((byte)14);
            selectedIndex = 0;
            buyStep = 0;
            clearMoveFlags();
          }
          if (lastSoftKey == keySelectCode)
          {
            setScene((byte)8);
            selectedIndex = 0;
            clearMoveFlags();
          }
          break;
        }
      }
      break;
    case 8: 
      switch (getGameAction(keyCode))
      {
      case Canvas.DOWN: 
        // UP and DOWN cycle through pauseMenuItems with wraparound, e.g. with four items DOWN from 3
        // gives 0 and UP from 0 gives 3.
        selectedIndex = ((selectedIndex + 1) % pauseMenuItems.length);
        break;
      case Canvas.UP: 
        selectedIndex -= 1;
        if (selectedIndex < 0) {
          selectedIndex = (pauseMenuItems.length - 1);
        }
        break;
      default: 
        // Choice 0 returns to gameplay; choices 1 to 3 open screens 13, 4 and 15.
        if ((lastSoftKey == keySelectCode) || (getGameAction(keyCode) == Canvas.FIRE)) {
          switch (selectedIndex)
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
        else if (lastSoftKey == keyBackCode)
        {
          clearMoveFlags();
          clearMoveFlags();
          setScene((byte)3);
        }
        break;
      }
      break;
    case 14: 
      // store prices, indexed by the selected item
      int[] prices = { 12000, 2000, 3000, 3000 };
      switch (getGameAction(keyCode))
      {
      case Canvas.UP: 
        selectedIndex -= 1;
        if (selectedIndex < 0) {
          selectedIndex = (shopItems.length - 1);
        }
        break;
      case Canvas.DOWN: 
        selectedIndex = ((selectedIndex + 1) % shopItems.length);
        break;
      default: 
        // Each select moves the buy dialog on: step 0 checks the price, step 1 checks it again
        // for the item now under the cursor and applies the purchase, and steps 2, 3 and 4
        // return to 0.
        if ((lastSoftKey == keySelectCode) || (getGameAction(keyCode) == Canvas.FIRE))
        {
          if (buyStep == 0)
          {
            // Score must be strictly greater than the price, so a score of exactly 2000 on item 1
            // gives step 3 instead of 1.
            buyStep = (score > prices[selectedIndex] ? 1 : 3);
          }
          else if (buyStep == 1 && score <= prices[selectedIndex])
          {
            buyStep = 3;
          }
          else if (buyStep == 1)
          {
            switch (selectedIndex)
            {
            case 0:
              lives += 1;
              score -= prices[selectedIndex];
              break;
            case 1: 
              specialCount += 1;
              score -= prices[selectedIndex];
              break;
            case 2: 
              // weaponLevel is capped at 6; a purchase at the cap costs nothing and sets step 4.
              if (weaponLevel < 6)
              {
                weaponLevel += 1;
                score -= prices[selectedIndex];
              }
              else
              {
                buyStep = 4;
              }
              break;
            case 3: 
              // This item refills spiritTime to maxSpiritTime.
              spiritTime = maxSpiritTime;
              score -= prices[selectedIndex];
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
        else if (lastSoftKey == keyBackCode)
        {
          clearMoveFlags();
          clearMoveFlags();
          setScene((byte)3);
        }
        break;
      }
      break;
    case 1: 
      // A pending awaitingAnyKey consumes one key press without any other effect.
      if (awaitingAnyKey)
      {
        awaitingAnyKey = false;
      }
      else
      {
        switch (getGameAction(keyCode))
        {
        // UP/LEFT and DOWN/RIGHT cycle choices with wraparound and reset menuFrame.
        case Canvas.UP: 
        case Canvas.LEFT: 
          selectedIndex -= 1;
          if (selectedIndex < 0) {
            selectedIndex = (mainMenuItems.length - 1);
          }
          menuFrame = 0;
          break;
        case Canvas.RIGHT: 
        case Canvas.DOWN: 
          selectedIndex += 1;
          if (selectedIndex >= mainMenuItems.length) {
            selectedIndex = 0;
          }
          menuFrame = 0;
          break;
        default: 
          if ((lastSoftKey == keySelectCode) || (getGameAction(keyCode) == Canvas.FIRE)) {
            switch (selectedIndex)
            {
            case 0: 
              // New game: clears two layers, loads the first stage image, prepares the first entry
              // of text table 0, resizes letterboxFullHeight and opens screen 7.
              releaseAnimation(titleAnim);
              releaseAnimation(splashAnim);
              uiImages[0] = loadImage(uiImages[0], "/stage1/0.png");
              String dialogueText = getTextLine(0, lineIndex);
              int colonAt = dialogueText.indexOf(":");
              if (colonAt != -1)
              {
                label = dialogueText.substring(0, colonAt);
                labelWidth = font.stringWidth(label);
                dialogueText = dialogueText.substring(colonAt + 1);
              }
              lines = wrapText(dialogueText, '|', screenWidth - 20);
              letterboxFullHeight = (lineHeight * 3 + 10);
              storyPending = true;
              setScene((byte)7);
              break;
            case 1: 
              try
              {
                // Continue: the store is created empty if missing, so nothing loads; otherwise
                // record 1 is read as a byte and five ints in this order, which must match how the
                // record was written.
                RecordStore saveStore = RecordStore.openRecordStore("LDZJ", true);
                if (saveStore.getNumRecords() > 0)
                {
                  ByteArrayInputStream saveBytes = new ByteArrayInputStream(saveStore.getRecord(1));
                  DataInputStream saveIn = new DataInputStream(saveBytes);
                  stageNumber = saveIn.readByte();
                  lives = saveIn.readInt();
                  score = saveIn.readInt();
                  specialCount = saveIn.readInt();
                  shieldCount = saveIn.readInt();
                  spiritTime = saveIn.readInt();
                  saveIn.close();
                  saveBytes.close();
                }
                saveStore.closeRecordStore();
              }
              catch (Exception loadError)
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
              catch (ConnectionNotFoundException urlError)
              {
                urlError.printStackTrace();
              }
              active = false;
              break;
            case 6: 
              setScene((byte)15);
              break;
            }
            // Runs after every menu item so the next screen starts its count from zero.
            menuFrame = 0;
          }
          break;
        }
      }
      break;
    case 2: 
    case 4: 
    case 9: 
      // Back returns to the pause menu during a run (runInProgress) and to the main menu otherwise.
      if (lastSoftKey == keyBackCode) {
        if (runInProgress)
        {
          setScene((byte)8);
        }
        else
        {
          setScene((byte)1);
          menuFrame = 0;
          phase = 3;
        }
        scrollY = 0;
      }
      // Scrolling happens only when the text is taller than screenHeight - 30 - lineHeight; with
      // lineHeight 20 that area is 270 pixels.
      if (helpLines.length * lineHeight <= screenHeight - 30 - lineHeight) {
        break;
      }
      switch (getGameAction(keyCode))
      {
      // UP moves scrollY toward 0 one line at a time and clamps at 0.
      case Canvas.UP: 
        if (scrollY < 0)
        {
          scrollY += lineHeight;
        }
        else
        {
          scrollY = 0;
        }
        break;
      case Canvas.DOWN: 
        // DOWN steps while scrollY is at or above the overflow; for 20 lines of 20 pixels the
        // overflow is 400 - 270 = 130, so scrollY stops at -140.
        if (scrollY >= -(helpLines.length * lineHeight - (screenHeight - 30 - lineHeight))) {
          scrollY -= lineHeight;
        }
        break;
      }
      break;
    case 10: 
      switch (getGameAction(keyCode))
      {
      case Canvas.FIRE: 
        // Same two-press advance as gameplay dialogue, but using text table 0 and gated on
        // letterboxHeight; an empty entry sets storyPhase to 2.
        if (letterboxHeight >= letterboxFullHeight)
        {
          if (!textRevealed)
          {
            revealLine = (lines.length - 1);
            revealChars = 0;
            textRevealed = true;
            lineIndex += 1;
          }
          else
          {
            String dialogueText = getTextLine(0, lineIndex);
            int colonAt = dialogueText.indexOf(":");
            if (colonAt != -1)
            {
              label = dialogueText.substring(0, colonAt);
              labelWidth = font.stringWidth(label);
              dialogueText = dialogueText.substring(colonAt + 1);
            }
            lines = wrapText(dialogueText, '|', screenWidth - 20);
            revealLine = 0;
            revealChars = 0;
            textRevealed = false;
            if (dialogueText.equals("")) {
              storyPhase = 2;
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
        if (lastSoftKey == keySelectCode)
        {
          ResourceLoader.finished = true;
          ResourceLoader.stage = 1;
          musicOn = true;
          try
          {
            // Select builds a MIDI player from a bundled resource, realizes it, sets volume 60
            // when a VolumeControl exists, then starts it; failures only print or are ignored.
            logoPlayer = Manager.createPlayer(getClass().getResourceAsStream("/logo/sound1.mid"), "audio/midi");
            logoPlayer.realize();
            VolumeControl logoVolume = (VolumeControl)logoPlayer.getControl("VolumeControl");
            System.out.println("初始化音乐");
            if (logoVolume != null) {
              logoVolume.setLevel(60);
            }
          }catch (Exception musicError){
        	  System.out.println("初始化音乐失败");
          }
          try
          {
              System.out.println("有1");
              if (logoPlayer != null) {
                 logoPlayer.start();
              }
          }catch (Exception startError){}
        }
        // Back declines music: musicOn is false and volumeLevel becomes 0.
        if (lastSoftKey == keyBackCode)
        {
          ResourceLoader.finished = true;
          ResourceLoader.stage = 1;
          musicOn = false;
          volumeLevel = 0;
          return;
        }
      }
      break;
    case 5: 
      // Any key here increments stageNumber and opens screen 7.
      stageNumber = (byte)(stageNumber + 1);
      setScene((byte)7);
      break;
    case 6: 
      // Any key here resets to the main menu, running loadStep for steps 2 and 0.
      loadStep(2, false, 999);
      loadStep(0, true, 999);
      setScene((byte)1);
      selectedIndex = 0;
      menuFrame = 0;
      phase = 3;
      runInProgress = false;
      break;
    case 13: 
      if (lastSoftKey == keyBackCode) {
        if (runInProgress)
        {
          setScene((byte)8);
        }
        else
        {
          setScene((byte)1);
          menuFrame = 0;
          phase = 3;
        }
      }
      // The old value is kept so applyVolume runs only when the level actually changes within
      // 0..5.
      int oldVolume = volumeLevel;
      switch (getGameAction(keyCode))
      {
      case Canvas.LEFT: 
      case Canvas.DOWN: 
      case 52: 
      case 56: 
        if (volumeLevel > 0) {
          volumeLevel -= 1;
        }
        if (oldVolume != volumeLevel)
        {
          applyVolume();
        }
        break;
      case Canvas.UP: 
      case Canvas.RIGHT: 
      case 50: 
      case 54: 
        if (volumeLevel < 5) {
          volumeLevel += 1;
        }
        if (oldVolume != volumeLevel) {
          applyVolume();
        }
        break;
      }
      break;
    case 12: 
      // Select turns music on at level 3, back turns it off at level 0; both open screen 7.
      if (lastSoftKey == keySelectCode)
      {
        setScene((byte)7);
        menuFrame = 0;
        selectedIndex = 0;
        musicOn = true;
        volumeLevel = 3;
      }
      if (lastSoftKey == keyBackCode)
      {
        setScene((byte)7);
        menuFrame = 0;
        selectedIndex = 0;
        musicOn = false;
        volumeLevel = 0;
      }
      break;
    case 15: 
      // Select during a run ends it: the player returns to the main menu and insertScore records
      // the score; outside a run it opens the exit screen with its image.
      if (lastSoftKey == keySelectCode) {
        if (runInProgress) {
          clearMoveFlags();
          loadAnimation(1, titleAnim, true);
          setScene((byte)1);
          selectedIndex = 0;
          menuFrame = 0;
          storyPhase = 0;
          phase = 3;
          runInProgress = false;
          loadStep(2, false, 999);
          loadStep(0, true, 999);
          insertScore();
        } else {
          setScene((byte)16);
          try
          {
            uiImages[0] = Image.createImage("/logo/exit.png");
          }
          catch (IOException imageError)
          {
            imageError.printStackTrace();
          }
        }
      }
      if (lastSoftKey == keyBackCode) {
        if (runInProgress) {
          setScene((byte)8);
        } else {
          setScene((byte)1);
          menuFrame = 0;
          phase = 3;
        }
      }
      break;
    case 16: 
      // Either soft key calls toggleMusic and clears active; select first opens serverUrl.
      if (lastSoftKey == keySelectCode)
      {
        toggleMusic();
        try
        {
          app.platformRequest(serverUrl);
        }
        catch (ConnectionNotFoundException urlError)
        {
          urlError.printStackTrace();
        }
        active = false;
      }
      if (lastSoftKey == keyBackCode)
      {
        toggleMusic();
        active = false;
      }
      break;
    }
  }

  protected final void keyReleased(int keyCode)
  {
    // Reset on every release, whatever the screen.
    lastSoftKey = 9999;
    switch (screenState)
    {
    case 3: 
      // Only gameplay has held flags; each release clears the flag its press set.
      switch (getGameAction(keyCode)) {
      case Canvas.LEFT: 
        leftHeld = false;
        break;
      case Canvas.UP: 
        upHeld = false;
        break;
      case Canvas.RIGHT: 
        rightHeld = false;
        break;
      case Canvas.DOWN: 
        downHeld = false;
        break;
      }
      break;
    }
  }

  /**
   * Clears scoreRecordIds, opens the score store (creating it if missing), parses each record as a
   * decimal string, keeps the five highest, and keeps every record id; store errors are ignored
   * and the store is closed in finally.
   */
  private void loadScores()
  {
    RecordStore scoreStore = null;
    int filled = 0;
    try
    {
      scoreRecordIds.removeAllElements();
      scoreStore = RecordStore.openRecordStore("baiChi999", true);
      RecordEnumeration recordIds = scoreStore.enumerateRecords(null, null, true);
      while (recordIds.hasNextElement())
      {
        int recordId = recordIds.nextRecordId();
        String recordText = new String(scoreStore.getRecord(recordId));
        int recordScore = Integer.parseInt(recordText);
        if (filled <= 4) {
          highScores[(filled++)] = recordScore;
        } else {
          // Past the fifth record each score swaps down through the slots, so the lowest of the
          // six drops out.
          for (int n = 0; n <= 4; n++) {
            if (highScores[n] < recordScore)
            {
              int t = highScores[n];
              highScores[n] = recordScore;
              recordScore = t;
            }
          }
        }
        scoreRecordIds.addElement(new Integer(recordId));
      }
    }
    catch (RecordStoreException readError) {}finally
    {
      try
      {
        if (scoreStore != null) {
          scoreStore.closeRecordStore();
        }
      }
      catch (RecordStoreException closeError) {}
    }
    int swap = 0;
    // Four bubble-sort passes over five slots, highest first; [3, 9, 1, 0, 0] becomes [9, 3, 1, 0,
    // 0].
    for (int pass = 0; pass < 4; pass++) {
      for (int n = 0; n < 4 - pass; n++) {
        if (highScores[n] < highScores[(n + 1)])
        {
          swap = highScores[n];
          highScores[n] = highScores[(n + 1)];
          highScores[(n + 1)] = swap;
        }
      }
    }
  }

  /**
   * Stores scoreText's bytes as a new record and remembers its id in scoreRecordIds; returns false
   * when the store's free space is smaller than the data.
   */
  private boolean saveRecord(int ignored, String scoreText)
  {
    RecordStore scoreStore = null;
    try
    {
      scoreStore = RecordStore.openRecordStore("baiChi999", true);
      int freeBytes = scoreStore.getSizeAvailable();
      byte[] recordData = scoreText.getBytes();
      if (freeBytes < recordData.length) {
        return false;
      }
      int recordId = scoreStore.addRecord(recordData, 0, recordData.length);
      scoreRecordIds.addElement(new Integer(recordId));
      return true;
    }
    catch (RecordStoreException writeError){return true;}
    finally
    {
      try
      {
        if (scoreStore != null) {
          scoreStore.closeRecordStore();
        }
      }
      catch (RecordStoreException closeError) {}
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

  static Image loadImage(GameCanvas gameCanvas, Image cachedImage, String resourcePath)
  {
    return loadImage(cachedImage, resourcePath);
  }

  /**
   * Returns the shared 60 by 6 frame array itself, so callers fill or read the same storage.
   */
  static Image[][] getEnemyFrames()
  {
    return animFrames;
  }

  static Boss[] getBosses(GameCanvas gameCanvas)
  {
    return gameCanvas.bosses;
  }

  /**
   * Returns paintTick.
   */
  static int getPaintTick(GameCanvas gameCanvas)
  {
    return gameCanvas.paintTick;
  }

  static Boss getCurrentBoss(GameCanvas gameCanvas)
  {
    return gameCanvas.currentBoss;
  }

  /**
   * Indices 0..17 map three to an image among the six in bombBossImages, e.g. 7 draws image 2;
   * the image is centred on the point, and any other index draws nothing.
   */
  static void drawBossExplosion(GameCanvas gameCanvas, Graphics screenGraphics, int tick, int drawX, int drawY)
  {
    if ((tick >= 0) && (tick < 18)) {
      screenGraphics.drawImage(bombBossImages[(tick / 3)], drawX, drawY, Graphics.VCENTER | Graphics.HCENTER);
    }
  }

  static void drawShardBurst(GameCanvas gameCanvas, Graphics screenGraphics, int tick, int drawX, int drawY)
  {
    drawExplosionCycle(screenGraphics, tick, drawX, drawY);
  }

  /**
   * Replaces aimVelocity and returns the same array so the caller can use it directly.
   */
  static int[] setAimVelocity(GameCanvas gameCanvas, int[] newOffsets)
  {
    gameCanvas.aimVelocity = newOffsets;return newOffsets;
  }

  static int[] getAimVelocity(GameCanvas gameCanvas)
  {
    return gameCanvas.aimVelocity;
  }

  static int[] getEnemyKinds(GameCanvas gameCanvas)
  {
    return gameCanvas.enemyKind;
  }

  static boolean[] getEnemyAlive(GameCanvas gameCanvas)
  {
    return gameCanvas.alive;
  }

  static void spawnBossShot(GameCanvas gameCanvas, int shotKind, int originX, int originY, int stepX, int stepY, int ignoredOwner)
  {
    // Forwards the first five values and passes 999 in place of the sixth.
    gameCanvas.spawnShot(shotKind, originX, originY, stepX, stepY, 999);
  }

  static byte[] getCircleDirX(GameCanvas gameCanvas)
  {
    return gameCanvas.circleDirX;
  }

  static byte[] getCircleDirY(GameCanvas gameCanvas)
  {
    return gameCanvas.circleDirY;
  }

  static Random getRng(GameCanvas gameCanvas)
  {
    return gameCanvas.rng;
  }

  static int getPlayerX(GameCanvas gameCanvas)
  {
    return gameCanvas.playerX;
  }

  static int getPlayerY(GameCanvas gameCanvas)
  {
    return gameCanvas.playerY;
  }

  /**
   * Forwards the amount to addScore.
   */
  static void awardScore(GameCanvas gameCanvas, int points)
  {
    gameCanvas.addScore(points);
  }
}

/*
 * Game screen for a MIDP device that keeps all play state in fixed-size parallel arrays and
 * Vectors, and runs its game loop on its own thread. The constructor builds everything in a set
 * order: it switches to full screen, creates the shared ResourceLoader, reads the real screen
 * size, loads data and two layer sets, and takes menu extents from the button layers. Only then
 * does it enter scene 0, start the thread and load scores. setScene is the single place that
 * changes screenState: it keeps the previous value, resets the per-scene phase, and prepares
 * scroll or wrapped text for scenes that need them.
 */
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * The run() body required by Runnable executes on gameThread, which is started near the end of the
 * constructor.
 */
public final class GameCanvas extends Canvas implements Runnable {

    private boolean running = false;
    private Player bgmPlayer;
    /**
     * Static, so every GameCanvas shares one loader, and each construction replaces it.
     */
    private static ResourceLoader loader = null;

    private Vector itemAnimLayers = new Vector();
    private Vector bulletImageList = new Vector();
    private Vector bulletTableList = new Vector();
    private Vector soundEffects = new Vector();
    private Vector enemies = new Vector();
    private Vector bullets2 = new Vector();
    private Vector buttonSelAnim = new Vector();
    private Vector dialogLayers = new Vector();
    private Vector dialogs = new Vector();
    private Vector buttonLayers = new Vector();
    private Vector dataSetA = new Vector();
    private Vector animLayers = new Vector();
    private Vector centerSprites = new Vector();
    private Vector messageAnim = new Vector();

    private int[][] cloudData = new int[3][4];
    private int[][] collisionMap = new int[4][4];
    private int frame = 0;
    private String mainDataPath = "/res.png";
    private String imageDataPath = "/resimg.png";
    private String shortDataPath = "/resUI.bin";

    private String dataSetsPath = "/resDataSets.bin";
    private int[] axisX = new int[3];
    private int[] axisY = new int[3];
    /**
     * Defaults of 240 by 320 apply only until the constructor overwrites both with the canvas's
     * real size; the loader is created before that overwrite.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    private byte level = 1;
    private Font font = Font.getFont(0, 0, 8);
    /**
     * Row spacing is two pixels more than the font height, stored as a byte; a 14-pixel font gives
     * a lineHeight of 16.
     */
    private byte lineHeight = (byte) (font.getHeight() + 2);
    private String label = "";
    private Vector logEntries = new Vector();
    private int[] highScores = new int[5];
    private int score = 0;
    private GameMidlet app;
    private Thread gameThread;
    private Random rng = new Random();
    private boolean hasSaved = false;
    boolean active = true;
    private int cameraX = 0;
    private int cameraY = 0;
    private byte screenState = 0;
    private byte dirY = 0;
    private byte phase = 2;
    private byte attackState = 0;
    private byte defaultSpeed = 1;
    private byte animState = 0;
    private int frameCounter = 0;
    private byte direction = 0;
    private boolean loaded = false;
    private final byte[] inputBufferA = {10, 10, 9, 8, 7, 6, 3, 2, 0, -2, -3, -6, -7, -8, -9, -10, -10, -10, -9, -8, -7, -6, -3, -2, 0, 2, 3, 6, 7, 8, 9, 10, 10};
    private final byte[] cosTable = {0, -2, -3, -6, -7, -8, -9, -10, -10, -10, -9, -8, -7, -6, -3, -2, 0, 2, 3, 6, 7, 8, 9, 10, 10, 10, 9, 8, 7, 6, 3, 2, 0};
    private byte[] hitBoxSize = {6, 20};
    private int animTick = 0;
    private boolean[] enabledSteps = {false, false, false};
    private int delay = 6;
    private boolean playerVisible = true;
    private boolean dialogOpen = false;
    private Image[] bannerFrames = new Image[5];
    private int bannerFrameIndex = 0;
    private int coins = 0;
    private int invulnTimer = 0;
    private int cooldown = 0;
    private int lives = 3;
    private int ammoCount = 3;
    private int cursorX = 0;
    private int combo = 1;
    /**
     * These six arrays share one 40-slot index, so slot i of each describes the same bullet.
     */
    private boolean[] bulletActive = new boolean[40];
    private int[] bulletKind = new int[40];
    private int[] bulletVx = new int[40];
    private int[] atkValues = new int[40];
    private int[] bulletDX = new int[40];
    private int[] bulletDY = new int[40];
    private int initialHealth = 600;
    private int barMax = 15;
    private long lastTapTime = 0;
    /**
     * Field initializers run top to bottom, so this reads the already-set initialHealth of 600;
     * moved above that field it would read 0.
     */
    private int shieldCount = initialHealth;
    /**
     * Starts at barMax, 15, by the same declaration-order rule.
     */
    private int barBonus = barMax;
    /**
     * Integer division of 15 by 3 gives 5.
     */
    private final int barStep = barMax / 3;
    private boolean isOnGround = false;
    private int fadeAlpha = 20;
    private boolean moveLeft = false;
    private boolean flashing = false;
    private boolean exiting = false;
    private boolean jumping = false;
    private Image bgImage = null;
    /**
     * Twenty-slot tables read together by index: alive and the ally and enemy arrays that follow
     * all describe the same slot i.
     */
    private boolean[] alive = new boolean[20];
    private int[] allyKind = new int[20];
    private int[] allyX = new int[20];
    private int[] allyY = new int[20];
    private int[] allyState = new int[20];
    private int[] counters = new int[4];
    private int[] mp = new int[20];
    private int[] attack = new int[20];
    private int[] allyWidth = new int[20];
    private int[] allyHeight = new int[20];
    private int[] allyHp = new int[20];
    private int[] rangeX = new int[20];
    private int[] enemyTypes = new int[20];
    private int[] allyFlash = new int[20];
    private int[] slotTimer = new int[20];
    private boolean[] alive2 = new boolean[20];
    private int[] allyAnim = new int[20];
    private boolean[] allyCritical = new boolean[20];
    private Image[][] bulletImages = new Image[6][4];
    /**
     * Hundred-slot shot tables, indexed together like the bullet and ally arrays.
     */
    private boolean[] shotActive = new boolean[100];
    private int[] frameIndex = new int[100];
    private int[] shotX = new int[100];
    private int[] shotY = new int[100];
    private int[] shotDx = new int[100];
    private int[] shotDy = new int[100];
    private int[] hitCounts = new int[100];
    private int[] offsets = new int[2];
    /**
     * Ten-slot bonus tables sharing one index.
     */
    private boolean[] bonusActive = new boolean[10];
    private int[] bonusType = new int[10];
    private int[] bonusX = new int[10];
    private int[] bonusY = new int[10];
    private int[] bonusDx = new int[10];
    private int[] bonusDy = new int[10];
    private int[] bonusLife = new int[10];
    private int bossPhase = 0;
    private int bossCharge = 0;
    private byte saveVersion = 1;
    private boolean hasBonus = false;
    private int[] stageMap = null;
    private boolean bossAlive = false;
    private int blinkTimer = 0;
    private boolean exitRequested = false;
    /**
     * Takes the value of running, which is declared above and still false at this point, so muted
     * starts false.
     */
    private boolean muted = running;
    private boolean confirmed = false;
    private byte choice = 0;
    private byte[][] bossData = {{1}, {2}, {3, 4}, {5, 6}};
    private short[][] bossHitboxes = {{-1, -1}, {27, 27}, {27, 27}, {27, 27}, {27, 27}, {27, 27}};
    private String[] labels = {"回到游戏", "游戏设置", "游戏帮助", "回主菜单"};
    private String[] descriptions = {"1", "2", "3", "4"};
    private String[][] infoTable = {{"生命数量", "生命数量+1!", "需要:12000分"}, {"武器等级", "当前武器威力+1!", "需要:2000分"}, {"技能数量", "技能数量+1!", "需要:3000分"}, {"元神时间", "元神时间补充满!", "需要:3000分"}};
    private int buyStep = 0;
    private String[] choices = {"开始游戏", "读取进度", "游戏设置", "游戏帮助", "游戏关于", "更多游戏", "退出游戏"};
    private int choiceCount = 0;
    private boolean choiceMade = true;
    private int[] choiceIds = new int[20];
    /**
     * Package-visible rather than private, and starts at -1.
     */
    byte mode = -1;
    private short[][] morphPoints = {{-138, 0, 0, 0, 4, 0, -4, 0, -138, 0}, {52, -64, 52, 0, 0, 4, 0, -4, 52, -64}, {176, 28, 133, 28, -4, 0, 4, 0, 176, 28}, {0, 208, 0, 37, 0, -4, 0, 4, 0, 208}};
    private int lineIndex = 0;
    private int barWidth = 0;
    private int charIndex = 0;
    private int charIndex2 = 0;
    private boolean animateText = false;
    private char colorEscape = '$';
    private Vector wrapped = null;
    private int[] palette = {-1, 16711680, 3537664, 2279477, 15584768, 14834400, 255, 16773264, 16125696, 15793920, 1045248, 15732480, 16711680, 1044480, 986880, 1048560, 15793935, 16715760, 1048560, 1044720, 3840, 15728640, 16711920, 65535};
    private int cursorX2 = 0;
    private int barWidth2 = 0;
    private int bonusWidth = 0;
    private int maxProgress = 0;
    private int helpCount = 0;
    private int menuScroll = 0;
    private String[] helpLines;
    private int scrollY = 0;
    private String aboutText = "某某游戏工作室倾情制作|某某出品方荣誉出品|客服电话：000-00000000|客服邮箱：support@studio.example";
    private int charWidth = 11;
    private int pageIndex2 = 0;
    private final short[][] hitBoxes = {{41, 20}, {50, 9}, {18, 14}, {15, 25}, {18, 14}, {15, 25}};
    private int bossFx = 0;
    private short[] dropTable = new short[]{40, 60, 50, 50, 4, 5, 6, 7, 8, 9, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 20, 21, 22, 23, 24, 25, 26, 27, 28, 2500, 30, 31, 32, 33, 34, 35, 60, 0, 0, 0, 60, 80, 70, 3, 4, 5, 6, 7, 8, 9};
    private Vector dropPoints = new Vector();
    private String message = "";
    private boolean showMessage = false;
    private int bonusScore = 0;
    private int comboCount = 0;
    private int dashFrame = 0;
    private byte[][] hitBoxTable = {{2, 2}, {2, 2}, {3, 3}, {3, 3}, {50, 4}};
    private byte[][] collisionData = {{2, -1}, {1, -2}, {-1, -2}, {-2, -1}};
    private int guardNegative = -12345;
    private int guardNegativeAlt = -54321;
    private int guardPositive = 12345;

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
        loadGameData();
        loadTileLayer(15, this.buttonLayers, true);
        loadTileLayer(16, this.dataSetA, true);
        // buttonLayers must already be loaded by loadTileLayer, or these extent queries would read
        // an empty Vector.
        this.maxProgress = shapeMaxX(this.buttonLayers, 0, 1);
        this.helpCount = shapeMaxY(this.buttonLayers, 0, 0);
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
        // The outgoing scene is kept in dirY before screenState is overwritten; on the first call
        // from the constructor both are 0.
        this.dirY = this.screenState;
        this.screenState = scene;
        // Each scene starts its own step sequence from phase 0, whichever scene came before.
        this.phase = 0;
        // Only scene 7 resets menuScroll; other scenes keep whatever scroll value they last had.
        if (scene == 7) {
            this.menuScroll = 0;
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


}

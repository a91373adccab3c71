/*
 * Loads game resources from packed binary files, draws animation frames cut from shared sprite
 * sheets, plays looping MIDI music at one of five volume steps, and saves progress to a record
 * store. loadIndex must run first, because every later reader indexes into the section offsets,
 * clip table, frame references and shape table it fills. loadAnimation stores an animation as a
 * Vector of two short arrays (image ids, then shape indices per frame) and raises reference counts
 * in updateImageRefs, which decodes only the sheets still in use. drawAnimationClipped walks those
 * tables to draw, loading referenced animations into the static layer cache on demand.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
    private boolean running = false;
    /**
     * Used by applyVolume as the volume step: it is clamped to 0..5, and each step above zero is
     * 20 volume levels, so 0 turns music off.
     */
    private static int initialLives = 3;
    /**
     * Created lazily by applyVolume through loadMusic and released by stopMusic, which sets it
     * back to null.
     */
    private Player bgmPlayer;
    private String portalUrl = "http://portal.example/gamecms/go/jpgd";
    private static GameCore core = null;
    private Player soundPlayer;
    private Random random = new Random();
    private Image bufferImage = null;
    private Vector effectList = new Vector();
    private Vector bulletList = new Vector();
    private Vector enemyList = new Vector();
    private Vector itemList = new Vector();
    private Vector particleList = new Vector();
    private Vector textList = new Vector();
    private Vector eventList = new Vector();
    private Vector playerAnim;
    private Vector enemyAnim;
    private Vector bossAnim;
    private Vector bulletAnim;
    private Vector effectAnim;
    private Vector itemAnim;
    private Vector uiAnim;
    private Vector mapAnim;
    private Vector npcAnim;
    private Vector iconAnim;
    private Vector cursorAnim;
    private Vector explosionAnim;
    private Vector titleAnim;
    private Vector menuAnim;
    private int[][] mapGrid;
    private int[][] mapFlags;
    private int mapSize;
    private Image titleImage;
    private String indexPath;
    private String imagePath;
    private String animPath;
    private String textPath;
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
     */
    private static int[][] shapeTable;
    private static String[] names;
    private int[] spawnX;
    private int[] spawnY;
    /**
     * Also used to restore the full-screen clip after each sprite part is drawn.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    private byte level;
    private Font font;
    private byte lineHeight;
    private String label;
    private Vector logEntries;
    private int[] highScores;
    private int score;
    private GameMidlet app;
    private Thread gameThread;
    private Random rng;
    private Boss currentBoss;
    private boolean hasSaved;
    boolean active;
    private int curSel;
    private int selOffset;
    private byte menuState;
    private byte subState;
    private byte dialogState;
    private byte pauseState;
    private byte effectState;
    private byte transitionState;
    private int tickCount;
    private byte keyState;
    private boolean paused;
    private final byte[] stageTable;
    private final byte[] waveTable;
    private byte[] inputBuffer;
    private static Image[] logoImages = new Image[2];
    private static Image backgroundImage;
    private static Image frameImage;
    private static byte[] stepTable = {1, 1, 5, 1};
    private static Image[] digitImages;
    private static int loadedCount = 0;
    private static Image[][] characterImages = new Image[6][3];
    private static Image[][] ghostImages = new Image[2][3];
    private static Image[][] itemImages = new Image[1][1];
    private static Image[] shieldImages = new Image[4];
    private static Image[] bossImages = new Image[4];
    private static Image[][] effectImages = new Image[3][5];
    private static Image[] boomIcons = new Image[2];
    private static Image[] bulletImage = new Image[1];
    private static Image arrowImage;
    private static Image gauzeImage;
    private static Image panelImage;
    private int selectedIndex;
    private boolean[] enabledSteps;
    private int playerX;
    private int playerY;
    private int velocityY;
    private boolean jumping;
    private boolean dialogOpen;
    private Image[] iconImages;
    private int delay;
    private int timer;
    private int targetX;
    private int targetY;
    private int money;
    private int experience;
    private int comboCount;
    private int hitCount;
    private boolean[] alive;
    private int[] allyKind;
    private int[] allyX;
    private int[] allyY;
    private int[] allyState;
    private int[] allyHp;
    private int enemySize;
    private int waveIndex;
    private long lastTapTime;
    private int bestScore;
    private int bestLevel;
    private final int barStep;
    private boolean gameOver;
    private int attackPhase;
    private int bannerOffset;
    private int frameCounter;
    private int fadeAlpha;
    private boolean moveLeft;
    private boolean flashing;
    private boolean exiting;
    private boolean shooting;
    private static Image[] bombEnemyImages = new Image[6];
    private static Image[] bombBossImages = new Image[6];
    private Image shieldImage;
    private static Image[][] animFrames = new Image[60][6];
    private boolean[] enemyAlive;
    private int[] enemyKind;
    private int[] enemyX;
    private int[] enemyY;
    private int[] enemyRadius;
    private int[] enemyState;
    private int[] enemyVx;
    private int[] enemyVy;
    private int[] enemyCounter;
    private int[] enemyMp;
    private int[] enemyAttack;
    private int[] enemyWidth;
    private int[] enemyHeight;
    private int[] enemyHp;
    private int[] enemyRange;
    private boolean[] enemyFlashing;
    private int[] enemyTypes;
    private boolean[] enemyCritical;
    private Image[][] bulletImages;
    private boolean[] shotActive;
    private int[] frameIndex;
    private int[] shotX;
    private int[] shotY;
    private int[] shotDx;
    private int[] shotDy;
    private int[] hitCounts;
    private int[] offsets;
    private static Image[][] bonusImages = new Image[5][2];
    private boolean[] bonusActive;
    private int[] bonusType;
    private int[] bonusX;
    private int[] bonusY;
    private int[] bonusDx;
    private int[] bonusDy;
    private int[] bonusLife;
    private int selectedTeam;
    private int maxTeams;
    private byte currentStage;
    private boolean bossAlive;
    private int[] bossStats;
    private boolean showTalkbar;
    private int selChoice;
    private boolean muted;
    private boolean talking;
    private boolean waiting;
    private byte talkIndex;
    private byte[][] talkScript;
    private Boss[] bosses;
    private short[][] bossData;
    private String[] menuItems;
    private String[] helpLines;
    private String[][] dialogs;
    private int dialogIndex;
    private String[] messages;
    private int messageIndex;
    private boolean showMessage;
    private int[] messageTimers;
    byte gameMode;
    private short[][] dropTables;
    private String[] itemNames;
    private int pageIndex;
    private int pageCount;
    private int scrollX;
    private int scrollY;
    private boolean inputActive;
    private char inputChar;
    private Vector dropPoints;
    private int[] keyMap;
    private static int frameDelay = 0;
    private static int rowHeight = screenHeight / 5;
    private int cursorX;
    private int cursorY;
    private int textX;
    private int textY;
    private int textWidth;
    private int textHeight;
    private String[] wrappedLines;
    private int lineCount;
    private String playerName;
    private int nameCursor;
    private int nameLength;
    private final short[][] hitBoxes;
    private int hitBoxIndex;
    private int hitBoxCount;
    private short[] dropTable;
    private Vector pendingEvents;
    private String message;
    private boolean dashReady;
    private int dashFrame;
    private int bonusScore;
    private int comboTimer;
    private byte[][] collisionData;
    private byte[][] tileData;
    private int mapWidth;
    private int mapHeight;
    private int tileSize;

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
        if (running) {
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
        if (initialLives <= 0) {
            initialLives = 0;
            running = false;
            stopMusic();
            return;
        }
        // Music counts as enabled for any positive step, so startMusic below will play.
        running = true;
        if (initialLives >= 5) {
            initialLives = 5;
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
            switch (initialLives) {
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
        try {
            RecordStore store = RecordStore.openRecordStore("LDZJ", true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(stream);
            out.writeByte(currentStage);
            out.writeInt(money);
            out.writeInt(score);
            out.writeInt(experience);
            out.writeInt(bestScore);
            out.writeInt(bestLevel);
            byte[] data = stream.toByteArray();
            // Assumes the first record added has id 1, so later saves overwrite it instead of
            // adding more records.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            stream.close();
            store.closeRecordStore();
        } catch (Exception e) {
            // Any record store or stream failure only prints a message; the game keeps running
            // without a save.
            System.out.println("Can't save Role RMS");
        }
    }

    // Reads the resource index: section offsets, names, frame references, clip table and frame shapes.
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
            names = (String[]) readArray(stream, 0, 0);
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
    private boolean loadTextBlock(int index, Vector vector) {
        // Clears the vector first so a failed read leaves no rows from an earlier block.
        vector.removeAllElements();
        DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(textPath));
        try {
            try {
                // The text file is read from its start and the block is reached by skipping to its
                // offset from index section 1.
                stream.skip(sectionOffsets[1][index]);
                short columnCount = stream.readShort();
                short rowCount = stream.readShort();
                // The header strings and column descriptors have one entry per column and become
                // elements 0 and 1, which readField relies on.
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
    private static int readField(Vector vector, int row, int column, int reserved, String[] textOut, boolean reservedFlag) {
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
                // The bytes are read in one call, without a loop that checks how many arrived.
                stream.read(bytes);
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
                stream.skip(sectionOffsets[4][index]);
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
                                            // region; anchor 20 is the MIDP top-left anchor.
                                            graphics.drawImage(image, left - srcX, top - srcY, 20);
                                            break;
                                        case 1:
                                            // Uses the MIDP 270-degree rotation, placed at the
                                            // same re-centered corner as the clip above.
                                            graphics.drawRegion(image, srcX, srcY, width, height, 6, left + (width - height) / 2,
                                                    top + (height - width) / 2, 20);
                                            break;
                                        case 2:
                                            // Uses the MIDP 180-degree rotation, which keeps the
                                            // region's size, so no re-centering is needed.
                                            graphics.drawRegion(image, srcX, srcY, width, height, 3, left, top, 20);
                                            break;
                                        case 3:
                                            // Uses the MIDP 90-degree rotation, placed at the
                                            // re-centered corner.
                                            graphics.drawRegion(image, srcX, srcY, width, height, 5, left + (width - height) / 2,
                                                    top + (height - width) / 2, 20);
                                            break;
                                        case 4:
                                            // Uses the MIDP mirror, flipping the region left to
                                            // right in place.
                                            graphics.drawRegion(image, srcX, srcY, width, height, 2, left, top, 20);
                                            break;
                                        case 5:
                                            // Uses the MIDP mirror rotated by 180 degrees, which
                                            // flips the region top to bottom.
                                            graphics.drawRegion(image, srcX, srcY, width, height, 1, left, top, 20);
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
                            stream.read(data);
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
        running = !running;
        if (!running) {
            try {
                bgmPlayer.stop();
            } catch (Exception e) {
            }
        }
    }
}

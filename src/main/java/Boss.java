/*
 * Runs one boss enemy of a scrolling shooter. The constructor picks health and image-array sizes
 * by boss type, and loadResources loads the images and builds per-type movement paths, attack-slot
 * offsets and attack scripts. updateState slides the boss in from the right edge and then walks it
 * along waypoint loops, while fireAttack steps through the attack script and spawns shots through
 * GameCanvas; each advances one tick per call. fireAttack marks firing slots in column 3 of
 * attackSlots, and render draws a dot there and clears the mark, so calling render after
 * fireAttack is what makes the mark visible. renderDefeat plays a fixed 39-tick explosion and
 * reports when it ends, and takeDamage lowers health only once the boss is both engaged and
 * triggered.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Boss {
    /**
     * posX and posY are the boss's center: bodies are drawn with HCENTER|VCENTER at this point,
     * and slot offsets are added to it to place shots.
     */
    int posX;
    int posY;
    /**
     * Starts at maxHealth in loadResources and is lowered here only by takeDamage; render scales
     * it against maxHealth for the health bar.
     */
    int health;
    int maxHealth;
    /**
     * width and height come from body image 0; height places the health bar above the body, and
     * half the width sets how far off screen the boss starts.
     */
    private int width;
    private int height;
    private int halfWidth;
    /**
     * Index of the current step in patterns; fireAttack moves it on only when a step finishes and
     * wraps it to 0 after the last step.
     */
    private int patternIndex;
    /**
     * Per-type attack script built in loadResources and stepped through by fireAttack.
     */
    private int[][] patterns;
    /**
     * Per-type slot rows; column 3 is the firing mark that fireAttack sets and render clears.
     */
    private int[][] attackSlots;
    short[][] anchors;
    /**
     * Two waypoint loops: movePath[0] is walked in phase 1 and movePath[1] in phase 2.
     */
    private short[][][] movePath;
    /**
     * Index into the current phase's waypoint list; reset to 0 when phase 2 begins so the new loop
     * starts at its first point.
     */
    private byte pathIndex;
    /**
     * Counts calls spent on the current pause point and is reset to 0 when that pause ends.
     */
    private byte pauseTicks;
    /**
     * takeDamage needs both engaged and triggered; within this class engaged is only ever set to
     * false.
     */
    boolean engaged;
    /**
     * Set once the type's start condition holds in updateState; nothing here clears it again.
     */
    boolean triggered;
    Image[] bodyImages;
    Image[] partImages;
    /**
     * Counts renderDefeat calls and selects the stage of the defeat sequence.
     */
    private int defeatTick;
    /**
     * 0 while entering from the right, 1 during the first loop, 2 after the trigger.
     */
    byte phase;
    /**
     * Tick within the current script step; it is -1 between steps so the pre-increment in
     * fireAttack yields 0 on a step's first call.
     */
    private int attackTick;
    /**
     * Entry 0 drives the bob cycle in render and also serves as the growing shot offset in script
     * 99.
     */
    private byte[] animCounters;
    /**
     * Entry 0 is the vertical bob offset that render applies to the body of types 3, 5 and 6.
     */
    private byte[] bobOffsets;
    /**
     * Counts updateState calls; advanceTo moves the boss only when this is a multiple of 3.
     */
    private int frameCount;
    /**
     * Values 1 to 6 choose the data and drawing branch in every switch below.
     */
    byte bossType;
    /**
     * Game handle used for image loading, shot spawning, scroll control and the shared aim
     * velocity.
     */
    private final GameCanvas game;

    /**
     * Resets the movement, attack and defeat counters first, then sizes the image arrays and
     * animation counters per type. loadResources has to run last, because it fills those arrays
     * and reads bodyImages[0] for the boss's size. Types 3 and 5 get 100 health, while types 1, 2,
     * 4 and 6 get 5000 to 6000.
     */
    Boss(GameCanvas gameCanvas, byte type) {
        game = gameCanvas;
        patternIndex = 0;
        pathIndex = 0;
        pauseTicks = 0;
        engaged = false;
        triggered = false;
        defeatTick = 0;
        phase = 0;
        attackTick = -1;
        frameCount = 0;
        bossType = type;
        switch (bossType) {
            case 1 -> {
                maxHealth = 5000;
                partImages = new Image[2];
                bodyImages = new Image[1];
                animCounters = new byte[1];
                bobOffsets = new byte[1];
                animCounters[0] = 0;
                bobOffsets[0] = 0;
            }
            case 2 -> {
                maxHealth = 6000;
                partImages = new Image[1];
                bodyImages = new Image[1];
                animCounters = new byte[1];
                bobOffsets = new byte[1];
                animCounters[0] = 0;
                bobOffsets[0] = 0;
            }
            case 3 -> {
                maxHealth = 100;
                partImages = null;
                bodyImages = new Image[2];
                animCounters = new byte[3];
                bobOffsets = new byte[1];
                animCounters[0] = 0;
                bobOffsets[0] = 0;
            }
            case 4 -> {
                maxHealth = 6000;
                partImages = new Image[3];
                bodyImages = new Image[2];
            }
            case 5 -> {
                maxHealth = 100;
                partImages = new Image[8];
                bodyImages = new Image[1];
                animCounters = new byte[8];
                bobOffsets = new byte[1];
                animCounters[0] = 0;
                bobOffsets[0] = 0;
            }
            case 6 -> {
                maxHealth = 6000;
                partImages = new Image[11];
                bodyImages = new Image[1];
                animCounters = new byte[8];
                bobOffsets = new byte[1];
                animCounters[0] = 0;
                bobOffsets[0] = 0;
            }
        }
        // Must follow the switch, since loading writes into the arrays allocated there.
        loadResources();
    }

    /**
     * Fills the image arrays, takes the boss size from body image 0, sets health to full and
     * places the boss just past the right screen edge, then builds the movement, slot and script
     * tables. Type 1 does its image and placement work in the first switch and its tables in the
     * second; types 2 to 6 do all of it in the second switch.
     */
    private void loadResources() {
        switch (bossType) {
            case 1 -> {
                for (int i = 0; i < bodyImages.length; i++) {
                    // Images load from /boss<type>/boss_<i>.png, and each slot's current array
                    // entry is passed to GameCanvas.loadImage along with the path.
                    bodyImages[i] = GameCanvas.loadImage(game, bodyImages[i], "/boss" + bossType + "/boss_" + i + ".png");
                }
                if (partImages != null) {
                    for (int i = 0; i < partImages.length; i++) {
                        partImages[i] = GameCanvas.loadImage(game, partImages[i], "/boss" + bossType + "/part_" + i + ".png");
                    }
                }
                width = bodyImages[0].getWidth();
                height = bodyImages[0].getHeight();
                health = maxHealth;
                halfWidth = width >> 1;
                // Placing posX one half-width past screenWidth puts the left edge exactly on the
                // right edge of the screen, so the boss starts out of view; for example, a
                // 60-pixel body on a 176-pixel screen starts at x 206.
                posX = GameCanvas.screenWidth + halfWidth;
                posY = GameCanvas.screenHeight >> 1;
                // Type 1 also loads four frames for enemy kind 39, the kind whose living members
                // hold this boss in phase 1 (see updateState).
                for (int i = 0; i < 4; i++) {
                    GameCanvas.getEnemyFrames()[39][i] = GameCanvas.loadImage(game, GameCanvas.getEnemyFrames()[39][i], "/enemy/e39_" + i + ".png");
                }
            }
        }
        switch (bossType) {
            case 1 -> {
                // A point {x, y, speed} is a target handed to computeVelocity, and {-999, n} is a
                // pause of n ticks. Only type 1 fills movePath[0], with two mid-height points 20
                // pixels apart that it shuttles between at speed 1.
                movePath = new short[][][]{
                        {{(short)(GameCanvas.screenWidth - 30), (short)(GameCanvas.screenHeight >> 1), 1},
                         {(short)(GameCanvas.screenWidth - 50), (short)(GameCanvas.screenHeight >> 1), 1}},
                        {{-999, 20},
                         {(short)(GameCanvas.screenWidth - 7), 7, 8},
                         {(short)(GameCanvas.screenWidth - 50), 84, 8},
                         {(short)(GameCanvas.screenWidth - 30), (short)(GameCanvas.screenHeight / 2), 2},
                         {-999, 40},
                         {(short)(GameCanvas.screenWidth - 49), (short)(GameCanvas.screenHeight / 2 + 30), 2},
                         {-999, 30},
                         {(short)(GameCanvas.screenWidth - 25), (short)(GameCanvas.screenHeight / 2 - 30), 4},
                         {-999, 30},
                         {(short)(GameCanvas.screenWidth - 30), (short)(GameCanvas.screenHeight / 4 * 3), 6},
                         {-999, 30},
                         {(short)(GameCanvas.screenWidth - 52), (short)(GameCanvas.screenHeight / 2 + 10), 2},
                         {-999, 50}}
                };
                // Each slot row is {x offset, y offset, spread sign, firing mark}. The offsets are
                // added to posX/posY to give a shot origin, the sign chooses the sweep direction
                // in attacks 2 and 3, and the mark starts at -1.
                attackSlots = new int[][]{
                        {-46, 32, 0, -1}, {-46, 32, -1, -1}, {-46, 32, 1, -1}, {-46, 32, -1, -1}, {-46, 32, 1, -1}
                };
                // Steps run in order and wrap around. A single negative value idles for that many
                // ticks; otherwise the first value selects the attack and the remaining values are
                // the slots that fire it together. For example, {1, 1, 2} fires attack 1 from
                // slots 1 and 2 on the same ticks.
                patterns = new int[][]{
                        {-60}, {0, 0}, {-60}, {1, 1, 2}, {-60}, {4, 1, 2}, {-60}, {7, 0}, {-70},
                        {2, 3, 4}, {-60}, {2, 1, 2}, {-30}, {2, 0}, {-40}, {-15}, {5, 1, 2},
                        {1, 3, 4}, {-70}, {8, 0}, {-50}, {1, 3, 4}, {-50}
                };
                // Only type 1 assigns anchors, so for every other type it stays null.
                anchors = new short[][]{{35, -70}, {35, 65}};
            }
            case 2 -> {
                for (int i = 0; i < bodyImages.length; i++) {
                    bodyImages[i] = GameCanvas.loadImage(game, bodyImages[i], "/boss" + bossType + "/boss_" + i + ".png");
                }
                if (partImages != null) {
                    for (int i = 0; i < partImages.length; i++) {
                        partImages[i] = GameCanvas.loadImage(game, partImages[i], "/boss" + bossType + "/part_" + i + ".png");
                    }
                }
                width = bodyImages[0].getWidth();
                height = bodyImages[0].getHeight();
                health = maxHealth;
                halfWidth = width >> 1;
                posX = GameCanvas.screenWidth + halfWidth;
                posY = GameCanvas.screenHeight >> 1;
                // movePath[0] is left empty for types 2 to 6. That works only because updateState
                // moves these types into phase 2 in the same call that enters phase 1, so
                // movePath[0] is never indexed for them.
                movePath = new short[][][]{
                        {},
                        {{(short)(GameCanvas.screenHeight - 88), (short)(GameCanvas.screenWidth - 23), 4},
                         {-999, 20},
                         {(short)(GameCanvas.screenHeight - 88), (short)(GameCanvas.screenWidth - 66), 1},
                         {-999, 40},
                         {(short)(GameCanvas.screenHeight - 62), (short)(GameCanvas.screenWidth - 30), 5},
                         {-999, 30},
                         {(short)(GameCanvas.screenHeight - 114), (short)(GameCanvas.screenWidth - 75), 4},
                         {-999, 30},
                         {(short)(GameCanvas.screenHeight - 62), (short)(GameCanvas.screenWidth - 87), 8},
                         {(short)(GameCanvas.screenHeight - 115), (short)(GameCanvas.screenWidth - 33), 8},
                         {-999, 60},
                         {(short)(GameCanvas.screenHeight - 88), (short)(GameCanvas.screenWidth - 66), 2},
                         {-999, 60}}
                };
                // All eight slots share one offset; slot 7 is the slot that script step {99, 7}
                // drives.
                attackSlots = new int[][]{
                        {-16, -2, 0, -1}, {-16, -2, -1, -1}, {-16, -2, -1, -1},
                        {-16, -2, 1, -1}, {-16, -2, 1, -1}, {-16, -2, -1, -1},
                        {-16, -2, 1, -1}, {-16, -2, -1, -1}
                };
                // {99, 7} is the only id-99 step in any script; it runs the type-2 sweep, and
                // render skips the dot for slot 7.
                patterns = new int[][]{
                        {8, 0}, {-10}, {12, 0}, {-20}, {5, 5, 6}, {-10}, {1, 3, 5}, {1, 4, 6},
                        {-30}, {9, 5, 6}, {-50}, {99, 7}, {-20}, {10, 5, 6}, {-30}, {14, 0}, {-50}
                };
            }
            case 3 -> {
                for (int i = 0; i < bodyImages.length; i++) {
                    bodyImages[i] = GameCanvas.loadImage(game, bodyImages[i], "/boss" + bossType + "/boss_" + i + ".png");
                }
                if (partImages != null) {
                    for (int i = 0; i < partImages.length; i++) {
                        partImages[i] = GameCanvas.loadImage(game, partImages[i], "/boss" + bossType + "/part_" + i + ".png");
                    }
                }
                width = bodyImages[0].getWidth();
                height = bodyImages[0].getHeight();
                health = maxHealth;
                halfWidth = width >> 1;
                posX = GameCanvas.screenWidth + halfWidth;
                posY = GameCanvas.screenHeight >> 1;
                // Types 3 to 6 use the same phase-2 loop as type 1.
                movePath = new short[][][]{
                        {},
                        {{-999, 20},
                         {(short)(GameCanvas.screenWidth - 7), 7, 8},
                         {(short)(GameCanvas.screenWidth - 50), 84, 8},
                         {(short)(GameCanvas.screenWidth - 30), (short)(GameCanvas.screenHeight / 2), 2},
                         {-999, 40},
                         {(short)(GameCanvas.screenWidth - 49), (short)(GameCanvas.screenHeight / 2 + 30), 2},
                         {-999, 30},
                         {(short)(GameCanvas.screenWidth - 25), (short)(GameCanvas.screenHeight / 2 - 30), 4},
                         {-999, 30},
                         {(short)(GameCanvas.screenWidth - 30), (short)(GameCanvas.screenHeight / 4 * 3), 6},
                         {-999, 30},
                         {(short)(GameCanvas.screenWidth - 52), (short)(GameCanvas.screenHeight / 2 + 10), 2},
                         {-999, 50}}
                };
                attackSlots = new int[][]{
                        {-20, -12, 0, -1}, {-20, -12, -1, -1}, {-20, -12, 1, -1}, {-20, -12, -1, -1}
                };
                // Types 3 and 5 share these slot and script tables.
                patterns = new int[][]{
                        {-40}, {7, 0}, {-20}, {0, 0}, {1, 0}, {-10}, {5, 0}, {5, 1, 2},
                        {-20}, {8, 0}, {-20}, {14, 3}, {-30}, {14, 0}, {-50}
                };
            }
            case 4 -> {
                // When the game holds more than one boss, type 4 reuses the body images of the
                // game's first boss entry instead of loading its own.
                if (GameCanvas.getBosses(game).length > 1) {
                    for (int i = 0; i < bodyImages.length; i++) {
                        bodyImages[i] = GameCanvas.getBosses(game)[0].bodyImages[i];
                    }
                }
                if (partImages != null) {
                    for (int i = 0; i < partImages.length; i++) {
                        // Type 4 part images load from root-level /part_<i>.png rather than from a
                        // per-boss folder.
                        partImages[i] = GameCanvas.loadImage(game, partImages[i], "/part_" + i + ".png");
                    }
                }
                width = bodyImages[0].getWidth();
                height = bodyImages[0].getHeight();
                health = maxHealth;
                halfWidth = width >> 1;
                posX = GameCanvas.screenWidth + halfWidth;
                posY = GameCanvas.screenHeight >> 1;
                movePath = new short[][][]{
                        {},
                        {{-999, 20},
                         {(short)(GameCanvas.screenWidth - 7), 7, 8},
                         {(short)(GameCanvas.screenWidth - 50), 84, 8},
                         {(short)(GameCanvas.screenWidth - 30), (short)(GameCanvas.screenHeight / 2), 2},
                         {-999, 40},
                         {(short)(GameCanvas.screenWidth - 49), (short)(GameCanvas.screenHeight / 2 + 30), 2},
                         {-999, 30},
                         {(short)(GameCanvas.screenWidth - 25), (short)(GameCanvas.screenHeight / 2 - 30), 4},
                         {-999, 30},
                         {(short)(GameCanvas.screenWidth - 30), (short)(GameCanvas.screenHeight / 4 * 3), 6},
                         {-999, 30},
                         {(short)(GameCanvas.screenWidth - 52), (short)(GameCanvas.screenHeight / 2 + 10), 2},
                         {-999, 50}}
                };
                // Types 4 and 6 share these tables, and every slot has spread sign -1.
                attackSlots = new int[][]{
                        {-20, -12, -1, -1}, {-20, -12, -1, -1}, {-20, -12, -1, -1},
                        {-20, -12, -1, -1}, {-20, -12, -1, -1}, {-20, -12, -1, -1}
                };
                // {4, 1, 2, 3, 4} fires attack 4 from four slots at once; pairs such as {14, 0}
                // then {14, 1} fire the same attack from different slots in turn.
                patterns = new int[][]{
                        {-30}, {7, 3, 4}, {-20}, {12, 0}, {13, 0}, {-5}, {14, 0}, {-10},
                        {14, 1}, {-10}, {14, 3}, {-10}, {14, 4}, {-30}, {9, 0}, {-10}, {8, 0},
                        {4, 1, 2, 3, 4}, {-20}, {2, 3, 4}, {-10}, {2, 0}, {-30}, {1, 3, 4}, {-30},
                        {10, 3, 4}, {7, 5}, {-30}, {3, 5}, {9, 5}, {-50}, {11, 5}, {-50}, {8, 0}, {-30}
                };
            }
            case 5 -> {
                for (int i = 0; i < bodyImages.length; i++) {
                    // Type 5 reads its body and part images from the /boss4/ folder.
                    bodyImages[i] = GameCanvas.loadImage(game, bodyImages[i], "/boss4/boss_" + i + ".png");
                }
                if (partImages != null) {
                    for (int i = 0; i < partImages.length; i++) {
                        partImages[i] = GameCanvas.loadImage(game, partImages[i], "/boss4/part_" + i + ".png");
                    }
                }
                width = bodyImages[0].getWidth();
                height = bodyImages[0].getHeight();
                health = maxHealth;
                halfWidth = width >> 1;
                posX = GameCanvas.screenWidth + halfWidth;
                posY = GameCanvas.screenHeight >> 1;
                movePath = new short[][][]{
                        {},
                        {{-999, 20},
                         {(short)(GameCanvas.screenWidth - 7), 7, 8},
                         {(short)(GameCanvas.screenWidth - 50), 84, 8},
                         {(short)(GameCanvas.screenWidth - 30), (short)(GameCanvas.screenHeight / 2), 2},
                         {-999, 40},
                         {(short)(GameCanvas.screenWidth - 49), (short)(GameCanvas.screenHeight / 2 + 30), 2},
                         {-999, 30},
                         {(short)(GameCanvas.screenWidth - 25), (short)(GameCanvas.screenHeight / 2 - 30), 4},
                         {-999, 30},
                         {(short)(GameCanvas.screenWidth - 30), (short)(GameCanvas.screenHeight / 4 * 3), 6},
                         {-999, 30},
                         {(short)(GameCanvas.screenWidth - 52), (short)(GameCanvas.screenHeight / 2 + 10), 2},
                         {-999, 50}}
                };
                attackSlots = new int[][]{
                        {-20, -12, 0, -1}, {-20, -12, -1, -1}, {-20, -12, 1, -1}, {-20, -12, -1, -1}
                };
                patterns = new int[][]{
                        {-40}, {7, 0}, {-20}, {0, 0}, {1, 0}, {-10}, {5, 0}, {5, 1, 2},
                        {-20}, {8, 0}, {-20}, {14, 3}, {-30}, {14, 0}, {-50}
                };
            }
            case 6 -> {
                // With more than one boss, type 6 copies the first boss's body images and as many
                // part images as that boss holds. It then loads its own parts 8 to 10 from
                // /part_0.png to /part_2.png, and render later draws parts 0 to 10.
                if (GameCanvas.getBosses(game).length > 1) {
                    for (int i = 0; i < bodyImages.length; i++) {
                        bodyImages[i] = GameCanvas.getBosses(game)[0].bodyImages[i];
                    }
                    if (partImages != null) {
                        for (int i = 0; i < GameCanvas.getBosses(game)[0].partImages.length; i++) {
                            partImages[i] = GameCanvas.getBosses(game)[0].partImages[i];
                        }
                    }
                }
                if (partImages != null) {
                    for (int i = 8; i < partImages.length; i++) {
                        // i - 8 maps array slots 8, 9 and 10 to file names part_0 to part_2.
                        partImages[i] = GameCanvas.loadImage(game, partImages[i], "/part_" + (i - 8) + ".png");
                    }
                }
                width = bodyImages[0].getWidth();
                height = bodyImages[0].getHeight();
                health = maxHealth;
                halfWidth = width >> 1;
                posX = GameCanvas.screenWidth + halfWidth;
                posY = GameCanvas.screenHeight >> 1;
                movePath = new short[][][]{
                        {},
                        {{-999, 20},
                         {(short)(GameCanvas.screenWidth - 7), 7, 8},
                         {(short)(GameCanvas.screenWidth - 50), 84, 8},
                         {(short)(GameCanvas.screenWidth - 30), (short)(GameCanvas.screenHeight / 2), 2},
                         {-999, 40},
                         {(short)(GameCanvas.screenWidth - 49), (short)(GameCanvas.screenHeight / 2 + 30), 2},
                         {-999, 30},
                         {(short)(GameCanvas.screenWidth - 25), (short)(GameCanvas.screenHeight / 2 - 30), 4},
                         {-999, 30},
                         {(short)(GameCanvas.screenWidth - 30), (short)(GameCanvas.screenHeight / 4 * 3), 6},
                         {-999, 30},
                         {(short)(GameCanvas.screenWidth - 52), (short)(GameCanvas.screenHeight / 2 + 10), 2},
                         {-999, 50}}
                };
                attackSlots = new int[][]{
                        {-20, -12, -1, -1}, {-20, -12, -1, -1}, {-20, -12, -1, -1},
                        {-20, -12, -1, -1}, {-20, -12, -1, -1}, {-20, -12, -1, -1}
                };
                patterns = new int[][]{
                        {-30}, {7, 3, 4}, {-20}, {12, 0}, {13, 0}, {-5}, {14, 0}, {-10},
                        {14, 1}, {-10}, {14, 3}, {-10}, {14, 4}, {-30}, {9, 0}, {-10}, {8, 0},
                        {4, 1, 2, 3, 4}, {-20}, {2, 3, 4}, {-10}, {2, 0}, {-30}, {1, 3, 4}, {-30},
                        {10, 3, 4}, {7, 5}, {-30}, {3, 5}, {9, 5}, {-50}, {11, 5}, {-50}, {8, 0}, {-30}
                };
            }
        }
    }

    /**
     * Moves one step toward a path point and reports arrival; pause points consume calls instead
     * of moving. The position changes only on every third frameCount value, by a quarter of the
     * computed velocity. The point counts as reached when the boss is within 4 pixels on both
     * axes: at (100, 80) against target (96, 83) it returns true.
     */
    private boolean advanceTo(short[] point) {
        // A point whose first value is -999 is a pause of point[1] ticks
        if (point[0] == -999) {
            // One counter serves every pause point and is zeroed on completion, so {-999, 20}
            // returns true on its 20th call.
            if (++pauseTicks == point[1]) {
                pauseTicks = 0;
                return true;
            }
            return false;
        }
        // On the two frames out of three that skip this block, the boss holds still but arrival is
        // still tested.
        if (frameCount % 3 == 0) {
            // The velocity passes through the game's aim-velocity slot, which fireAttack's attack
            // 14 also writes; it is read back straight away.
            GameCanvas.setAimVelocity(game, GameCanvas.computeVelocity(posX, posY, point[0], point[1], point[2]));
            // Integer division truncates toward zero, so velocity components from -3 to 3 produce
            // no movement on that axis.
            posX += GameCanvas.getAimVelocity(game)[0] / 4;
            posY += GameCanvas.getAimVelocity(game)[1] / 4;
        }
        return Math.abs(posX - point[0]) <= 4 && Math.abs(posY - point[1]) <= 4;
    }

    /**
     * Advances movement by one tick. Phase 0 slides in, phase 1 loops movePath[0] and phase 2
     * loops movePath[1]. After the movement, an untriggered boss past phase 0 is checked against
     * its type's start condition; meeting it switches the boss to phase 2 at the first point of
     * movePath[1] and sets the scroll speed.
     */
    static void updateState(Boss boss) {
        // Incremented before moving so that advanceTo sees a fresh value for its every-third-frame
        // test.
        boss.frameCount++;
        switch (boss.phase) {
            case 0 -> {
                // Entry moves one pixel per tick: a 60-pixel body that starts with its left edge
                // on the screen edge meets the test after 10 ticks.
                boss.posX--;
                // Entry ends once the boss's left edge (posX minus half the width) satisfies this
                // test against GameCanvas.screenWidth - 10. Phase 1 starts on the following tick.
                if (boss.posX - (boss.width >> 1) <= GameCanvas.screenWidth - 10) {
                    boss.phase = 1;
                }
            }
            // Only type 1 remains in phase 1 across ticks; the trigger block below takes the other
            // types straight to phase 2.
            case 1 -> {
                if (boss.advanceTo(boss.movePath[0][boss.pathIndex])) {
                    // The incremented index is reduced by the list length, so the path loops; type
                    // 1's phase-2 list has 13 points, so index 12 is followed by 0.
                    boss.pathIndex = (byte)(++boss.pathIndex % boss.movePath[0].length);
                }
            }
            case 2 -> {
                if (boss.advanceTo(boss.movePath[1][boss.pathIndex])) {
                    boss.pathIndex = (byte)(++boss.pathIndex % boss.movePath[1].length);
                }
            }
        }
        // Placed after the movement switch so that the very tick that sets phase 1 is also
        // checked; types 2 to 6 trigger immediately, and type 1 waits.
        if (!boss.triggered && boss.phase > 0) {
            switch (boss.bossType) {
                case 1 -> {
                    // Type 1 waits while any of the first 20 enemy entries is a living kind 39;
                    // the return ends updateState, and because this block is the method's last
                    // step nothing else is skipped.
                    for (int i = 0; i < 20; i++) {
                        if (GameCanvas.getEnemyKinds(boss.game)[i] == 39 && GameCanvas.getEnemyAlive(boss.game)[i]) return;
                    }
                    boss.triggered = true;
                    // pathIndex still holds a phase-1 index at this point, so it is zeroed to
                    // start movePath[1] at its first point.
                    boss.pathIndex = 0;
                    boss.phase = 2;
                    boss.game.setScrollSpeed(4);
                }
                // Type 2 has no wait condition and triggers on its first phase-1 tick.
                case 2 -> {
                    boss.triggered = true;
                    boss.pathIndex = 0;
                    boss.phase = 2;
                    boss.game.setScrollSpeed(4);
                }
                case 3 -> {
                    boss.triggered = true;
                    boss.pathIndex = 0;
                    boss.phase = 2;
                    boss.game.setScrollSpeed(0);
                    // Types 3 and 5 stop the scroll (speed 0) and also set the game's morphMode to 1,
                    // unlike the other types, which scroll at speed 4.
                    boss.game.morphMode = 1;
                }
                case 4 -> {
                    boss.triggered = true;
                    boss.pathIndex = 0;
                    boss.phase = 2;
                    boss.game.setScrollSpeed(4);
                }
                case 5 -> {
                    boss.triggered = true;
                    boss.pathIndex = 0;
                    boss.phase = 2;
                    boss.game.setScrollSpeed(0);
                    boss.game.morphMode = 1;
                }
                case 6 -> {
                    boss.triggered = true;
                    boss.pathIndex = 0;
                    boss.phase = 2;
                    boss.game.setScrollSpeed(4);
                }
            }
        }
    }

    /**
     * Runs one tick of the current script step and spawns its shots. Every listed slot runs the
     * same attack in list order on the same tick. A step ends (done) when its idle length is
     * reached, or on the attack's closing tick, which is checked only for the step's last listed
     * slot. After that, attackTick returns to -1 and patternIndex moves on with wraparound.
     */
    static void fireAttack(Boss boss) {
        boss.attackTick++;
        // The step is looked up again on every call, so patternIndex changes only in the
        // end-of-step block below.
        int[] pattern = boss.patterns[boss.patternIndex];
        boolean done = false;
        int id = pattern[0];
        // A negative id idles for -id ticks; otherwise the rest are the attack slots that fire
        if (id < 0) {
            // Because attackTick is pre-incremented, {-60} finishes on its 61st call, when
            // attackTick reaches 60.
            done = (boss.attackTick == -id);
        } else {
            for (int i = 1; i < pattern.length && !done; i++) {
                // Slot numbers beyond the end of the boss's slot table are skipped.
                if (pattern[i] < boss.attackSlots.length) {
                    // The mark is set on every tick of the step, including ticks that spawn
                    // nothing, so render shows the dot and firing art for the whole step.
                    boss.attackSlots[pattern[i]][3] = 1;
                    switch (id) {
                        // Attack 0: a five-shot fan at tick 0 (y speeds -16 to 16) and a four-shot
                        // fan at tick 10 (y speeds -12 to 12), all with x speed -30 and starting 1
                        // to 5 pixels above the slot point.
                        case 0 -> {
                            if (boss.attackTick == 0) {
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1] - 5, -30, -16, 999);
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1] - 3, -30, -8, 999);
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1] - 1, -30, 0, 999);
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1] - 3, -30, 8, 999);
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1] - 5, -30, 16, 999);
                            } else if (boss.attackTick == 10) {
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1] - 4, -30, -12, 999);
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1] - 2, -30, -4, 999);
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1] - 2, -30, 4, 999);
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1] - 4, -30, 12, 999);
                                // done also stops the slot loop through its condition; break exits
                                // it at once.
                                if (i == pattern.length - 1) { done = true; break; }
                            }
                        }
                        // Attack 1: three shots at tick 0 and three at tick 15, alternating first
                        // arguments 2 and 0, with the second volley spread wider (y speeds -30 and
                        // 30).
                        case 1 -> {
                            if (boss.attackTick == 0) {
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -15, -8, 999);
                                GameCanvas.spawnBossShot(boss.game, 0, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -18, 0, 999);
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -15, 8, 999);
                            } else if (boss.attackTick == 15) {
                                GameCanvas.spawnBossShot(boss.game, 0, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -20, -30, 999);
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -23, 0, 999);
                                GameCanvas.spawnBossShot(boss.game, 0, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -20, 30, 999);
                                if (i == pattern.length - 1) { done = true; break; }
                            }
                        }
                        // Attack 2 sweeps over six ticks (0 to 5). The x speed grows from -30 to
                        // -45 in steps of 3 while the y speed changes by 7 per tick. A slot with a
                        // negative sign fires y speeds 40, 33, 26, 19, 12, 5; a positive sign
                        // mirrors these, and sign 0 fires two mirrored shots running from 7 to 42
                        // and from -7 to -42.
                        case 2 -> {
                            if (boss.attackTick >= 0 && boss.attackTick <= 5) {
                                int t = boss.attackTick;
                                if (boss.attackSlots[pattern[i]][2] < 0) {
                                    GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -(30 + t * 3), 40 - t * 7, 999);
                                } else if (boss.attackSlots[pattern[i]][2] > 0) {
                                    GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -(30 + t * 3), -40 + t * 7, 999);
                                } else {
                                    GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -(30 + t * 3), 7 + t * 7, 999);
                                    GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -(30 + t * 3), -7 + t * -7, 999);
                                }
                                // The step ends at tick 5, and only when the slot being handled is
                                // the step's last one.
                                if (boss.attackTick == 5 && i == pattern.length - 1) { done = true; break; }
                            }
                        }
                        // Attack 3 fires one shot every 5 ticks, stepping through the circle
                        // direction tables at 5 times scale, with the negated y entry used as x
                        // and the x entry used as y. A positive sign walks the tables backwards,
                        // and sign 0 starts 10 entries further on. With a table of L entries the
                        // step ends at tick 5L.
                        case 3 -> {
                            if (boss.attackTick % 5 == 0) {
                                // The index wraps by the x table's length, so the sweep repeats if
                                // the step were to run longer.
                                int t = (boss.attackTick / 5) % GameCanvas.getCircleDirX(boss.game).length;
                                if (boss.attackSlots[pattern[i]][2] < 0) {
                                    GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -GameCanvas.getCircleDirY(boss.game)[t] * 5, GameCanvas.getCircleDirX(boss.game)[t] * 5, 999);
                                } else if (boss.attackSlots[pattern[i]][2] > 0) {
                                    GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -GameCanvas.getCircleDirY(boss.game)[GameCanvas.getCircleDirY(boss.game).length - 1 - t] * 5, GameCanvas.getCircleDirX(boss.game)[GameCanvas.getCircleDirX(boss.game).length - 1 - t] * 5, 999);
                                } else {
                                    // (attackTick + 50) / 5 equals attackTick / 5 + 10, so the
                                    // center slot leads the sweep by 10 entries.
                                    t = ((boss.attackTick + 50) / 5) % GameCanvas.getCircleDirX(boss.game).length;
                                    GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -GameCanvas.getCircleDirY(boss.game)[GameCanvas.getCircleDirY(boss.game).length - 1 - t] * 5, GameCanvas.getCircleDirX(boss.game)[GameCanvas.getCircleDirX(boss.game).length - 1 - t] * 5, 999);
                                }
                                if (boss.attackTick / 5 >= GameCanvas.getCircleDirX(boss.game).length && i == pattern.length - 1) { done = true; break; }
                            }
                        }
                        // Attack 4 fires a straight shot at x speed -30 every 10 ticks through
                        // tick 50, six shots per slot. nextInt() % 3 keeps the sign of nextInt, so
                        // the x jitter ranges from -2 to 2 pixels.
                        case 4 -> {
                            if (boss.attackTick % 10 == 0) {
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0] + (GameCanvas.getRng(boss.game).nextInt() % 3), boss.posY + boss.attackSlots[pattern[i]][1], -30, 0, 999);
                                if (boss.attackTick == 50 && i == pattern.length - 1) { done = true; break; }
                            }
                        }
                        // Attack 5: three shots at tick 0, one straight and two offset 10 pixels
                        // sideways with y speeds of -10 and 10, then two shots offset 5 pixels at
                        // tick 10; the step ends at tick 10.
                        case 5 -> {
                            if (boss.attackTick == 0) {
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -30, 0, 999);
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0] - 10, boss.posY + boss.attackSlots[pattern[i]][1], -30, -10, 999);
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0] + 10, boss.posY + boss.attackSlots[pattern[i]][1], -30, 10, 999);
                            } else if (boss.attackTick == 10) {
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0] - 5, boss.posY + boss.attackSlots[pattern[i]][1], -30, -10, 999);
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0] + 5, boss.posY + boss.attackSlots[pattern[i]][1], -30, 10, 999);
                                if (i == pattern.length - 1) { done = true; break; }
                            }
                        }
                        // Attack 6: on each tick from 0 to 16, a pair mirrored in y is fired from
                        // circle entries 16 to 32. Unary minus binds before <<, so each component
                        // is the table value times 2 with the sign shown.
                        case 6 -> {
                            if (boss.attackTick >= 0 && boss.attackTick <= 16) {
                                GameCanvas.spawnBossShot(boss.game, 0, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -GameCanvas.getCircleDirY(boss.game)[boss.attackTick + 16] << 1, GameCanvas.getCircleDirX(boss.game)[boss.attackTick + 16] << 1, 999);
                                GameCanvas.spawnBossShot(boss.game, 0, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -GameCanvas.getCircleDirY(boss.game)[boss.attackTick + 16] << 1, -GameCanvas.getCircleDirX(boss.game)[boss.attackTick + 16] << 1, 999);
                                if (boss.attackTick == 16 && i == pattern.length - 1) { done = true; break; }
                            }
                        }
                        // Attack 7: six volleys on ticks 0, 6, ..., 30, each made of six shots
                        // from even circle entries 18 to 28 at double scale.
                        case 7 -> {
                            if (boss.attackTick % 6 == 0 && boss.attackTick <= 30) {
                                for (int j = 2; j <= 12; j += 2) {
                                    GameCanvas.spawnBossShot(boss.game, 0, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -GameCanvas.getCircleDirY(boss.game)[j + 16] << 1, GameCanvas.getCircleDirX(boss.game)[j + 16] << 1, 999);
                                }
                                if (boss.attackTick == 30 && i == pattern.length - 1) { done = true; break; }
                            }
                        }
                        // Attack 8 walks the whole circle table, one entry per tick from tick 0,
                        // at 4 times scale (<< 2), spawning two shots per tick from the same
                        // entry, and ends on the last entry.
                        case 8 -> {
                            if (boss.attackTick >= 0 && boss.attackTick < GameCanvas.getCircleDirX(boss.game).length) {
                                GameCanvas.spawnBossShot(boss.game, 0, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], GameCanvas.getCircleDirX(boss.game)[boss.attackTick] << 2, -GameCanvas.getCircleDirY(boss.game)[boss.attackTick] << 2, 999);
                                GameCanvas.spawnBossShot(boss.game, 0, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], GameCanvas.getCircleDirX(boss.game)[boss.attackTick] << 2, -GameCanvas.getCircleDirY(boss.game)[boss.attackTick] << 2, 999);
                                if (boss.attackTick == GameCanvas.getCircleDirX(boss.game).length - 1 && i == pattern.length - 1) { done = true; break; }
                            }
                        }
                        // Attack 9 runs for 40 ticks, where attackTick % 9 picks one of five
                        // three-shot layouts; for example, ticks 0, 4, 8, 9, 13 and 17 all fire
                        // the (-45,-20), (-50,0), (-45,20) spread. The step ends at tick 39, whose
                        // remainder is 3.
                        case 9 -> {
                            if (boss.attackTick >= 0 && boss.attackTick < 40) {
                                switch (boss.attackTick % 9) {
                                    case 0, 4, 8 -> {
                                        GameCanvas.spawnBossShot(boss.game, 0, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -45, -20, 999);
                                        GameCanvas.spawnBossShot(boss.game, 0, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -50, 0, 999);
                                        GameCanvas.spawnBossShot(boss.game, 0, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -45, 20, 999);
                                    }
                                    case 1, 3 -> {
                                        GameCanvas.spawnBossShot(boss.game, 0, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -40, 40, 999);
                                        GameCanvas.spawnBossShot(boss.game, 0, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], 45, -20, 999);
                                        GameCanvas.spawnBossShot(boss.game, 0, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -50, 0, 999);
                                    }
                                    case 2 -> {
                                        GameCanvas.spawnBossShot(boss.game, 0, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -35, 60, 999);
                                        GameCanvas.spawnBossShot(boss.game, 0, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -40, 40, 999);
                                        GameCanvas.spawnBossShot(boss.game, 0, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -45, -20, 999);
                                    }
                                    case 5, 7 -> {
                                        GameCanvas.spawnBossShot(boss.game, 0, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], 40, 40, 999);
                                        GameCanvas.spawnBossShot(boss.game, 0, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -45, 20, 999);
                                        GameCanvas.spawnBossShot(boss.game, 0, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -50, 0, 999);
                                    }
                                    case 6 -> {
                                        GameCanvas.spawnBossShot(boss.game, 0, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -35, 60, 999);
                                        GameCanvas.spawnBossShot(boss.game, 0, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], 40, 40, 999);
                                        GameCanvas.spawnBossShot(boss.game, 0, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -45, 20, 999);
                                    }
                                }
                                if (boss.attackTick == 39 && i == pattern.length - 1) { done = true; break; }
                            }
                        }
                        // Attack 10: ticks 0, 20, 40 and 60 each fire a nine-shot ring from even
                        // entries 16 to 32, with both components negated, at 3 times scale.
                        case 10 -> {
                            if (boss.attackTick % 20 == 0 && boss.attackTick <= 60) {
                                for (int j = 0; j < 9; j++) {
                                    GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -GameCanvas.getCircleDirY(boss.game)[(j << 1) + 16] * 3, -GameCanvas.getCircleDirX(boss.game)[(j << 1) + 16] * 3, 999);
                                }
                                if (boss.attackTick == 60 && i == pattern.length - 1) { done = true; break; }
                            }
                        }
                        // Attack 11 fires four bursts of six ticks (0 to 5, 10 to 15, 20 to 25, 30
                        // to 35), each tick spawning eight shots. The bursts alternate between two
                        // mirror-image formula sets: the first shot's x is +7t in bursts one and
                        // three and -7t in bursts two and four. The step ends at tick 35.
                        case 11 -> {
                            if (boss.attackTick >= 0 && boss.attackTick < 6) {
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], boss.attackTick * 7, -40, 999);
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -boss.attackTick * 7, 40, 999);
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], 40, boss.attackTick * 7, 999);
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -40, -boss.attackTick * 7, 999);
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], 40 + boss.attackTick * 5, -40 + boss.attackTick * 5, 999);
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], 40 - boss.attackTick * 5, 40 + boss.attackTick * 5, 999);
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -40 + boss.attackTick * 5, -40 - boss.attackTick * 5, 999);
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -40 - boss.attackTick * 5, 40 - boss.attackTick * 5, 999);
                            } else if (boss.attackTick >= 10 && boss.attackTick < 16) {
                                // t restarts at 0 for each burst, so every burst spans the same
                                // range of speeds.
                                int t = boss.attackTick - 10;
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -t * 7, -40, 999);
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], t * 7, 40, 999);
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -40, t * 7, 999);
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], 40, -t * 7, 999);
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -40 - t * 5, -40 + t * 5, 999);
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -40 + t * 5, 40 + t * 5, 999);
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], 40 - t * 5, -40 - t * 5, 999);
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], 40 + t * 5, 40 - t * 5, 999);
                            } else if (boss.attackTick >= 20 && boss.attackTick < 26) {
                                int t = boss.attackTick - 20;
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], t * 7, -40, 999);
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -t * 7, 40, 999);
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], 40, t * 7, 999);
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -40, -t * 7, 999);
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], 40 + t * 5, -40 + t * 5, 999);
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], 40 - t * 5, 40 + t * 5, 999);
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -40 + t * 5, -40 - t * 5, 999);
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -40 - t * 5, 40 - t * 5, 999);
                            } else if (boss.attackTick >= 30 && GameCanvas.getCurrentBoss(boss.game).attackTick < 36) {
                                int t = boss.attackTick - 30;
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -t * 7, -40, 999);
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], t * 7, 40, 999);
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -40, t * 7, 999);
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], 40, -t * 7, 999);
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -40 - t * 5, -40 + t * 5, 999);
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -40 + t * 5, 40 + t * 5, 999);
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], 40 - t * 5, -40 - t * 5, 999);
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], 40 + t * 5, 40 - t * 5, 999);
                                // Only the fourth burst can close the step, at its sixth tick.
                                if (boss.attackTick == 35 && i == pattern.length - 1) { done = true; break; }
                            }
                        }
                        // Attack 12 makes two eight-tick sweeps over even entries 16 to 30 at 3
                        // times scale. The first (ticks 0 to 7) negates both components, and the
                        // second (ticks 10 to 17) keeps y positive, so the second mirrors the
                        // first across the horizontal axis.
                        case 12 -> {
                            if (boss.attackTick >= 0 && boss.attackTick <= 7) {
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -GameCanvas.getCircleDirY(boss.game)[(boss.attackTick << 1) + 16] * 3, -GameCanvas.getCircleDirX(boss.game)[(boss.attackTick << 1) + 16] * 3, 999);
                            } else if (boss.attackTick >= 10 && boss.attackTick <= 17) {
                                GameCanvas.spawnBossShot(boss.game, 2, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -GameCanvas.getCircleDirY(boss.game)[((boss.attackTick - 10) << 1) + 16] * 3, GameCanvas.getCircleDirX(boss.game)[((boss.attackTick - 10) << 1) + 16] * 3, 999);
                                if (boss.attackTick == 17 && i == pattern.length - 1) { done = true; break; }
                            }
                        }
                        // Attack 13: fifteen volleys on even ticks 0 to 28, each of three shots in
                        // random directions from circle entries 16 to 31 at 3 times scale; the
                        // step ends at tick 29.
                        case 13 -> {
                            if (boss.attackTick >= 0 && boss.attackTick < 30) {
                                if (boss.attackTick % 2 == 0) {
                                    // nextInt() % 16 lies in -15..15, so its absolute value plus
                                    // 16 gives an entry from 16 to 31.
                                    byte r = (byte)(Math.abs(GameCanvas.getRng(boss.game).nextInt() % 16) + 16);
                                    GameCanvas.spawnBossShot(boss.game, 0, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], GameCanvas.getCircleDirX(boss.game)[r] * 3, GameCanvas.getCircleDirY(boss.game)[r] * 3, 999);
                                    r = (byte)(Math.abs(GameCanvas.getRng(boss.game).nextInt() % 16) + 16);
                                    GameCanvas.spawnBossShot(boss.game, 0, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], GameCanvas.getCircleDirX(boss.game)[r] * 3, GameCanvas.getCircleDirY(boss.game)[r] * 3, 999);
                                    r = (byte)(Math.abs(GameCanvas.getRng(boss.game).nextInt() % 16) + 16);
                                    GameCanvas.spawnBossShot(boss.game, 0, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], GameCanvas.getCircleDirX(boss.game)[r] * 3, GameCanvas.getCircleDirY(boss.game)[r] * 3, 999);
                                }
                                if (boss.attackTick == 29 && i == pattern.length - 1) { done = true; break; }
                            }
                        }
                        // Attack 14 fires five shots with first argument 3: one at tick 0 aimed
                        // with a speed-10 velocity from the boss center toward the player, then
                        // fixed shots at ticks 10, 20, 30 and 40. The step ends at tick 40.
                        case 14 -> {
                            if (boss.attackTick == 0) {
                                // The aim goes through the same game aim-velocity slot that
                                // advanceTo writes. The shot reads it immediately, with the
                                // components swapped and the y component negated to give the x
                                // speed.
                                GameCanvas.setAimVelocity(boss.game, GameCanvas.computeVelocity(boss.posX, boss.posY, GameCanvas.getPlayerX(boss.game), GameCanvas.getPlayerY(boss.game), 10));
                                GameCanvas.spawnBossShot(boss.game, 3, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -GameCanvas.getAimVelocity(boss.game)[1], GameCanvas.getAimVelocity(boss.game)[0], 999);
                            } else if (boss.attackTick == 10) {
                                GameCanvas.spawnBossShot(boss.game, 3, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -30, 8, 999);
                            } else if (boss.attackTick == 20) {
                                GameCanvas.spawnBossShot(boss.game, 3, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], 30, 8, 999);
                            } else if (boss.attackTick == 30) {
                                GameCanvas.spawnBossShot(boss.game, 3, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], -30, 8, 999);
                            } else if (boss.attackTick == 40) {
                                GameCanvas.spawnBossShot(boss.game, 3, boss.posX + boss.attackSlots[pattern[i]][0], boss.posY + boss.attackSlots[pattern[i]][1], 30, -8, 999);
                                if (i == pattern.length - 1) { done = true; break; }
                            }
                        }
                        // Attack 99 acts only for type 2 firing slot 7; for any other boss or
                        // slot, the step ends on its first tick.
                        case 99 -> {
                            if (boss.bossType == 2 && pattern[i] == 7) {
                                if (boss.attackTick == 0) {
                                    // At tick 0 a single shot with first argument 4 leaves posX,
                                    // 84 pixels below the slot's y offset plus animCounters[0].
                                    GameCanvas.spawnBossShot(boss.game, 4, boss.posX, boss.posY + boss.attackSlots[pattern[i]][1] + 84 + boss.animCounters[0], -30, 0, 999);
                                }
                                // From tick 16, animCounters[0] grows by 3 per tick. bobOffsets[0]
                                // rises by 3 for ten ticks (16 to 25) and then falls by 3 for ten
                                // ticks (26 to 35), returning to where it started.
                                if (boss.attackTick >= 16) {
                                    boss.animCounters[0] += 3;
                                    if (boss.attackTick < 26) {
                                        boss.bobOffsets[0] += 3;
                                    } else if (boss.attackTick < 36) {
                                        boss.bobOffsets[0] -= 3;
                                    }
                                }
                                // Zeroing both counters at tick 35 means the next run of this step
                                // fires its tick-0 shot 84 pixels down again.
                                if (boss.attackTick == 35 && i == pattern.length - 1) {
                                    boss.bobOffsets[0] = boss.animCounters[0] = 0;
                                    done = true;
                                    break;
                                }
                            } else {
                                // Any other boss or slot ends the step without spawning anything.
                                done = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        // Resetting attackTick to -1 makes the next call start the next step at tick 0.
        if (done) {
            boss.attackTick = -1;
            // After the last step the script starts over from step 0.
            if (++boss.patternIndex >= boss.patterns.length) boss.patternIndex = 0;
        }
    }

    /**
     * Draws the boss for its type, then a white 8-pixel dot on each marked slot, clearing each
     * mark as it goes, and finally the health bar. fireAttack sets the marks again on every call
     * during a step, so the dot and firing art appear only for slots whose step is under way.
     * render also advances the bob counters, so each call changes state.
     */
    static void render(Boss boss, Graphics g) {
        boolean active = false;
        switch (boss.bossType) {
            case 1 -> {
                g.drawImage(boss.bodyImages[0], boss.posX, boss.posY, Graphics.VCENTER | Graphics.HCENTER);
                // The type-1 counter cycles through 0..24 only while slots 1 and 2 are both
                // unmarked; value/5 gives bands 0 to 4, which map to offsets 0, 1, 2, 2, 1. While
                // either slot fires, both counters are held at 0.
                if (boss.attackSlots[1][3] < 0 && boss.attackSlots[2][3] < 0) {
                    boss.animCounters[0] = (byte)(++boss.animCounters[0] % 25);
                    switch (boss.animCounters[0] / 5) {
                        case 0 -> boss.bobOffsets[0] = 0;
                        case 1, 4 -> boss.bobOffsets[0] = 1;
                        case 2, 3 -> boss.bobOffsets[0] = 2;
                    }
                } else {
                    boss.animCounters[0] = boss.bobOffsets[0] = 0;
                }
                // Part 0 is anchored by its top-right corner 26 pixels left of and 17 pixels below
                // the boss center.
                g.drawImage(boss.partImages[0], boss.posX - 26, boss.posY + 17, Graphics.TOP | Graphics.RIGHT);
            }
            case 2 -> {
                g.drawImage(boss.bodyImages[0], boss.posX, boss.posY, Graphics.VCENTER | Graphics.HCENTER);
                // Type 2 draws part 0 only while at least one slot is marked.
                for (int i = 0; i < boss.attackSlots.length; i++) {
                    if (boss.attackSlots[i][3] > 0) { active = true; break; }
                }
                if (active) {
                    g.drawImage(boss.partImages[0], boss.posX - 1, boss.posY - 7, Graphics.TOP | Graphics.RIGHT);
                }
            }
            case 3 -> {
                // The counter runs 0..29; value/5 gives bands 0 to 5, which map to y offsets -1,
                // -2, -3, -2, -1, 0, a bob of up to 3 pixels upward.
                boss.animCounters[0] = (byte)(++boss.animCounters[0] % 30);
                switch (boss.animCounters[0] / 5) {
                    case 0, 4 -> boss.bobOffsets[0] = -1;
                    case 1, 3 -> boss.bobOffsets[0] = -2;
                    case 2 -> boss.bobOffsets[0] = -3;
                    case 5 -> boss.bobOffsets[0] = 0;
                }
                for (int i = 0; i < boss.attackSlots.length; i++) {
                    if (boss.attackSlots[i][3] > 0) { active = true; break; }
                }
                // While any slot fires, type 3 swaps to body image 1.
                if (active) {
                    g.drawImage(boss.bodyImages[1], boss.posX, boss.posY + boss.bobOffsets[0], Graphics.VCENTER | Graphics.HCENTER);
                } else {
                    g.drawImage(boss.bodyImages[0], boss.posX, boss.posY + boss.bobOffsets[0], Graphics.VCENTER | Graphics.HCENTER);
                }
            }
            case 4 -> {
                // getPaintTick / 16 % 3 picks one of three part frames, each shown for 16 paint
                // ticks, drawn behind the body.
                switch ((GameCanvas.getPaintTick(boss.game) / 16) % 3) {
                    case 0 -> g.drawImage(boss.partImages[0], boss.posX - 5, boss.posY - 10, Graphics.VCENTER | Graphics.HCENTER);
                    case 1 -> g.drawImage(boss.partImages[1], boss.posX - 5, boss.posY - 10, Graphics.VCENTER | Graphics.HCENTER);
                    case 2 -> g.drawImage(boss.partImages[2], boss.posX - 5, boss.posY - 10, Graphics.VCENTER | Graphics.HCENTER);
                }
                for (int i = 0; i < boss.attackSlots.length; i++) {
                    if (boss.attackSlots[i][3] > 0) { active = true; break; }
                }
                if (active) {
                    g.drawImage(boss.bodyImages[1], boss.posX, boss.posY, Graphics.VCENTER | Graphics.HCENTER);
                } else {
                    g.drawImage(boss.bodyImages[0], boss.posX, boss.posY, Graphics.VCENTER | Graphics.HCENTER);
                }
            }
            case 5 -> {
                boss.animCounters[0] = (byte)(++boss.animCounters[0] % 30);
                switch (boss.animCounters[0] / 5) {
                    case 0, 4 -> boss.bobOffsets[0] = -1;
                    case 1, 3 -> boss.bobOffsets[0] = -2;
                    case 2 -> boss.bobOffsets[0] = -3;
                    case 5 -> boss.bobOffsets[0] = 0;
                }
                for (int i = 0; i < boss.attackSlots.length; i++) {
                    if (boss.attackSlots[i][3] > 0) { active = true; break; }
                }
                // While firing, parts 6 and 7 are stacked 35 pixels apart left of center and the
                // body is drawn over them. When idle, part 3 is drawn, then the body, then part 4
                // or 5 on top, alternating every 16 paint ticks.
                if (active) {
                    g.drawImage(boss.partImages[6], boss.posX - 15, boss.posY - 12 - 35, Graphics.TOP | Graphics.RIGHT);
                    g.drawImage(boss.partImages[7], boss.posX - 15, boss.posY - 12, Graphics.TOP | Graphics.RIGHT);
                    g.drawImage(boss.bodyImages[0], boss.posX, boss.posY + boss.bobOffsets[0], Graphics.VCENTER | Graphics.HCENTER);
                } else {
                    g.drawImage(boss.partImages[3], boss.posX + 20, boss.posY - 12 - 32, Graphics.TOP | Graphics.RIGHT);
                    g.drawImage(boss.bodyImages[0], boss.posX, boss.posY + boss.bobOffsets[0], Graphics.VCENTER | Graphics.HCENTER);
                    switch ((GameCanvas.getPaintTick(boss.game) / 16) % 2) {
                        case 0 -> g.drawImage(boss.partImages[4], boss.posX + 20, boss.posY - 12 - 32, Graphics.TOP | Graphics.RIGHT);
                        case 1 -> g.drawImage(boss.partImages[5], boss.posX + 20, boss.posY - 12 - 32, Graphics.TOP | Graphics.RIGHT);
                    }
                }
            }
            case 6 -> {
                // Type 6 draws a three-frame pair every 16 paint ticks: its own parts 8 to 10
                // placed 10 pixels up, then the copied parts 0 to 2 over them. The bob and firing
                // art that follow match type 5.
                switch ((GameCanvas.getPaintTick(boss.game) / 16) % 3) {
                    case 0 -> {
                        g.drawImage(boss.partImages[8], boss.posX, boss.posY - 10, Graphics.VCENTER | Graphics.HCENTER);
                        g.drawImage(boss.partImages[0], boss.posX, boss.posY, Graphics.VCENTER | Graphics.HCENTER);
                    }
                    case 1 -> {
                        g.drawImage(boss.partImages[9], boss.posX, boss.posY - 10, Graphics.VCENTER | Graphics.HCENTER);
                        g.drawImage(boss.partImages[1], boss.posX, boss.posY, Graphics.VCENTER | Graphics.HCENTER);
                    }
                    case 2 -> {
                        g.drawImage(boss.partImages[10], boss.posX, boss.posY - 10, Graphics.VCENTER | Graphics.HCENTER);
                        g.drawImage(boss.partImages[2], boss.posX, boss.posY, Graphics.VCENTER | Graphics.HCENTER);
                    }
                }
                boss.animCounters[0] = (byte)(++boss.animCounters[0] % 30);
                switch (boss.animCounters[0] / 5) {
                    case 0, 4 -> boss.bobOffsets[0] = -1;
                    case 1, 3 -> boss.bobOffsets[0] = -2;
                    case 2 -> boss.bobOffsets[0] = -3;
                    case 5 -> boss.bobOffsets[0] = 0;
                }
                for (int i = 0; i < boss.attackSlots.length; i++) {
                    if (boss.attackSlots[i][3] > 0) { active = true; break; }
                }
                if (active) {
                    g.drawImage(boss.partImages[6], boss.posX - 15, boss.posY - 12 - 35, Graphics.TOP | Graphics.RIGHT);
                    g.drawImage(boss.partImages[7], boss.posX - 15, boss.posY - 12, Graphics.TOP | Graphics.RIGHT);
                    g.drawImage(boss.bodyImages[0], boss.posX, boss.posY + boss.bobOffsets[0], Graphics.VCENTER | Graphics.HCENTER);
                } else {
                    g.drawImage(boss.partImages[3], boss.posX + 20, boss.posY - 12 - 32, Graphics.TOP | Graphics.RIGHT);
                    g.drawImage(boss.bodyImages[0], boss.posX, boss.posY + boss.bobOffsets[0], Graphics.VCENTER | Graphics.HCENTER);
                    switch ((GameCanvas.getPaintTick(boss.game) / 16) % 2) {
                        case 0 -> g.drawImage(boss.partImages[4], boss.posX + 20, boss.posY - 12 - 32, Graphics.TOP | Graphics.RIGHT);
                        case 1 -> g.drawImage(boss.partImages[5], boss.posX + 20, boss.posY - 12 - 32, Graphics.TOP | Graphics.RIGHT);
                    }
                }
            }
        }
        // Runs after the body is drawn, so the dots land on top of it.
        for (int i = 0; i < boss.attackSlots.length; i++) {
            if (boss.attackSlots[i][3] > 0) {
                switch (boss.bossType) {
                    case 1 -> {
                        g.setColor(0xffffff);
                        g.fillArc(boss.posX + boss.attackSlots[i][0] - 4, boss.posY + boss.attackSlots[i][1] - 4, 8, 8, 0, 360);
                        // Type 1 also draws part 1 over part 0, at the same anchor, for each
                        // marked slot.
                        g.drawImage(boss.partImages[1], boss.posX - 26, boss.posY + 17, Graphics.TOP | Graphics.RIGHT);
                    }
                    case 2 -> {
                        // Types 2 to 6 blink the dot on even paint ticks, and type 2 never draws a
                        // dot for slot 7.
                        if (GameCanvas.getPaintTick(boss.game) % 2 == 0 && i != 7) {
                            g.setColor(0xffffff);
                            g.fillArc(boss.posX + boss.attackSlots[i][0] - 4, boss.posY + boss.attackSlots[i][1] - 4, 8, 8, 0, 360);
                        }
                    }
                    case 3 -> {
                        if (GameCanvas.getPaintTick(boss.game) % 2 == 0) {
                            g.setColor(0xffffff);
                            g.fillArc(boss.posX + boss.attackSlots[i][0] - 4, boss.posY + boss.attackSlots[i][1] - 4, 8, 8, 0, 360);
                        }
                    }
                    case 4 -> {
                        if (GameCanvas.getPaintTick(boss.game) % 2 == 0) {
                            g.setColor(0xffffff);
                            g.fillArc(boss.posX + boss.attackSlots[i][0] - 4, boss.posY + boss.attackSlots[i][1] - 4, 8, 8, 0, 360);
                        }
                    }
                    case 5 -> {
                        if (GameCanvas.getPaintTick(boss.game) % 2 == 0) {
                            g.setColor(0xffffff);
                            g.fillArc(boss.posX + boss.attackSlots[i][0] - 4, boss.posY + boss.attackSlots[i][1] - 4, 8, 8, 0, 360);
                        }
                    }
                    case 6 -> {
                        if (GameCanvas.getPaintTick(boss.game) % 2 == 0) {
                            g.setColor(0xffffff);
                            g.fillArc(boss.posX + boss.attackSlots[i][0] - 4, boss.posY + boss.attackSlots[i][1] - 4, 8, 8, 0, 360);
                        }
                    }
                }
                // Clearing the mark here means a slot appears to fire only if fireAttack has
                // marked it again since the previous render.
                boss.attackSlots[i][3] = -1;
            }
        }
        // The bar shows only while the game's current boss is engaged, and for type 1 only once
        // phase 1 is over.
        if (GameCanvas.getCurrentBoss(boss.game).engaged) {
            int x = boss.posX - 15;
            if (boss.bossType != 1 || boss.phase > 1) {
                // The filled width is health scaled to 30 pixels with integer division; for
                // example, 4500 of 6000 health gives 22.
                int w = boss.health * 30 / boss.maxHealth;
                g.setColor(0x151151);
                // The bar is 3 pixels tall, spans 30 pixels from 15 left of center, and sits just
                // above the body's top edge (posY minus half the height).
                g.fillRect(x, boss.posY - (boss.height / 2) - 3, 30, 3);
                g.setColor(0);
                g.drawRect(x, boss.posY - (boss.height / 2) - 3, w, 3);
                g.setColor(16711680);
                // The red fill is followed by a full-width outline; -1 selects white, because
                // setColor uses only the low 24 bits.
                g.fillRect(x, boss.posY - (boss.height / 2) - 3, w, 3);
                g.setColor(-1);
                g.drawRect(x, boss.posY - (boss.height / 2) - 3, 30, 3);
            }
        }
    }

    /**
     * Plays the defeat sequence one frame per call and returns true only on the call where
     * defeatTick reaches 39. Calls 1 to 19 draw the boss (types 1 to 4) under three explosions,
     * and calls 20 to 39 fill the screen with a flashing colour and eight shard bursts that spread
     * outward. Any later call draws nothing and returns false.
     */
    static boolean renderDefeat(Boss boss, Graphics g) {
        // Pre-incremented, so the first call sees tick 1.
        boss.defeatTick++;
        if (boss.defeatTick < 20) {
            switch (boss.bossType) {
                case 1 -> {
                    g.drawImage(boss.bodyImages[0], boss.posX, boss.posY, Graphics.VCENTER | Graphics.HCENTER);
                    // Type 1 runs the same bob logic as render, so its counters keep going during
                    // the explosion.
                    if (boss.attackSlots[1][3] < 0 && boss.attackSlots[2][3] < 0) {
                        boss.animCounters[0] = (byte)(++boss.animCounters[0] % 25);
                        switch (boss.animCounters[0] / 5) {
                            case 0 -> boss.bobOffsets[0] = 0;
                            case 1, 4 -> boss.bobOffsets[0] = 1;
                            case 2, 3 -> boss.bobOffsets[0] = 2;
                        }
                    } else {
                        boss.animCounters[0] = boss.bobOffsets[0] = 0;
                    }
                    g.drawImage(boss.partImages[0], boss.posX - 26, boss.posY + 17, Graphics.TOP | Graphics.RIGHT);
                }
                // Types 2 and 3 draw only body image 0 here, without the firing art or bob.
                case 2 -> g.drawImage(boss.bodyImages[0], boss.posX, boss.posY, Graphics.VCENTER | Graphics.HCENTER);
                case 3 -> g.drawImage(boss.bodyImages[0], boss.posX, boss.posY, Graphics.VCENTER | Graphics.HCENTER);
                case 4 -> {
                    switch ((GameCanvas.getPaintTick(boss.game) / 16) % 3) {
                        case 0 -> g.drawImage(boss.partImages[0], boss.posX - 5, boss.posY - 10, Graphics.VCENTER | Graphics.HCENTER);
                        case 1 -> g.drawImage(boss.partImages[1], boss.posX - 5, boss.posY - 10, Graphics.VCENTER | Graphics.HCENTER);
                        case 2 -> g.drawImage(boss.partImages[2], boss.posX - 5, boss.posY - 10, Graphics.VCENTER | Graphics.HCENTER);
                    }
                    g.drawImage(boss.bodyImages[0], boss.posX, boss.posY, Graphics.VCENTER | Graphics.HCENTER);
                }
            }
            // The three explosions sit 20 pixels up-left, 20 pixels up-right and at the center,
            // all driven by the same tick.
            GameCanvas.drawBossExplosion(boss.game, g, boss.defeatTick, boss.posX - 20, boss.posY - 20);
            GameCanvas.drawBossExplosion(boss.game, g, boss.defeatTick, boss.posX + 20, boss.posY - 20);
            GameCanvas.drawBossExplosion(boss.game, g, boss.defeatTick, boss.posX, boss.posY);
        } else if (boss.defeatTick < 40) {
            // Red and white alternate every two ticks of the current boss's defeat counter: ticks
            // 20 and 21 are red, 22 and 23 white.
            if ((GameCanvas.getCurrentBoss(boss.game).defeatTick % 4) < 2) g.setColor(16711680); else g.setColor(16777215);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // delta runs from 0 to 19, and the bursts sit 2*delta pixels from the center in eight
            // directions; at delta 10 they are 20 pixels out.
            int delta = boss.defeatTick - 20;
            GameCanvas.drawShardBurst(boss.game, g, delta, boss.posX - (delta << 1), boss.posY - (delta << 1));
            GameCanvas.drawShardBurst(boss.game, g, delta, boss.posX, boss.posY - (delta << 1));
            GameCanvas.drawShardBurst(boss.game, g, delta, boss.posX + (delta << 1), boss.posY - (delta << 1));
            GameCanvas.drawShardBurst(boss.game, g, delta, boss.posX - (delta << 1), boss.posY);
            GameCanvas.drawShardBurst(boss.game, g, delta, boss.posX + (delta << 1), boss.posY);
            GameCanvas.drawShardBurst(boss.game, g, delta, boss.posX - (delta << 1), boss.posY + (delta << 1));
            GameCanvas.drawShardBurst(boss.game, g, delta, boss.posX, boss.posY + (delta << 1));
            GameCanvas.drawShardBurst(boss.game, g, delta, boss.posX + (delta << 1), boss.posY + (delta << 1));
            // Only tick 39 returns true, so completion is reported exactly once.
            if (boss.defeatTick == 39) return true;
        }
        return false;
    }

    /**
     * Subtracts dmg and awards the same amount as score, and does nothing until the boss is both
     * engaged and triggered. Nothing here clamps health or checks for defeat, so health can fall
     * below zero.
     */
    static void takeDamage(Boss boss, int dmg) {
        if (!boss.engaged || !boss.triggered) return;
        boss.health -= dmg;
        GameCanvas.awardScore(boss.game, dmg);
    }
}

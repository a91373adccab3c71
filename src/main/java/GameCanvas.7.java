/*
 * Draws and drives a canvas-based shooter for a MIDP screen: menu pages, a HUD, scrolling
 * background layers, animated sprite frames and a fixed pool of player bullets. Static fields hold
 * the screen size and shared images, so every drawing helper reads the same 240x320 defaults set
 * in the static block. Attack state (cursorX as pattern, combo as level, attackPhase as timing)
 * feeds updateAttackPattern, which fills free slots in the parallel bullet arrays through
 * spawnBullet. endAttack resets that state and takes a life. Text goes through drawOutlinedText
 * for a black outline, and HUD numbers go through drawDigits, which cuts glyphs out of one strip
 * image.
 */
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Shared by all static drawing helpers; the static block sets them to 240 and 320.
     */
    public static int screenWidth;
    public static int screenHeight;
    private boolean running = false;
    private static int initialLives;
    private String serverUrl = "http://portal.example/gamecms/go/jpgd";
    private static ResourceLoader loader = null;
    private Player mainMusic;
    private Player bgmPlayer;
    private Random random = new Random();
    private Vector bullets = new Vector();
    private Vector effects = new Vector();
    private Vector bulletSprites = new Vector();
    /**
     * Each row is [row index, x, y, speed]; updateLayers moves x left by speed and respawns the
     * row off the right edge.
     */
    private int[][] cloudData;
    /**
     * Same row layout as cloudData, but rows respawn in the top half of the screen and at most two
     * screen widths to the right.
     */
    private int[][] collisionMap;
    /**
     * Two ints per tile; the second packs a rotation code in bits 24-31, width in bits 12-23 and
     * height in bits 0-11, as read by getTileBounds.
     */
    private int[] spriteIndex;
    /**
     * Indexed by shape id with the sign bit cleared; each int is one packed part, and negative
     * entries are skipped.
     */
    private static int[][] shapeTable;
    /**
     * Pixel step between help lines, also used to place the scroll arrows above the bottom edge.
     */
    private byte lineHeight;
    private int score;
    private boolean hasSaved;
    /**
     * Value 7 is the only state in which advanceLoading moves the progress.
     */
    private byte screenState;
    /**
     * Element 0 is drawn twice side by side by drawScrollingBackground.
     */
    private static Image[] digitImages;
    /**
     * Used as the horizontal period of the background scroll.
     */
    private static int nextId = 0;
    private static Image[] boomIcons = new Image[2];
    private static Image lifeIcon;
    private static Image cursorImage;
    /**
     * A strip of glyphs charWidth pixels apart, with the glyph for '0' at the left edge.
     */
    private static Image buttonImage;
    private int playerX;
    private int playerY;
    private boolean playerVisible;
    private boolean dialogOpen;
    /**
     * endAttack does nothing while this is above zero.
     */
    private int cooldown;
    private int lives;
    /**
     * Shown in the HUD; endAttack spawns an extra particle when it is 3 or more.
     */
    private int ammoCount;
    /**
     * Picks the attack pattern (0, 1 or 2) in updateAttackPattern and is passed to spawnParticle
     * in endAttack.
     */
    private int cursorX;
    /**
     * Level 1 to 6 of the current attack pattern; endAttack resets it to 1.
     */
    private int combo;
    /**
     * Parallel arrays of 40 slots indexed together by spawnBullet; they must be allocated with at
     * least 40 entries before it runs.
     */
    private boolean[] bulletActive;
    private int[] bulletKind;
    private int[] bulletVx;
    private int[] atkValues;
    private int[] bulletDX;
    private int[] bulletDY;
    /**
     * Read by updateAttackPattern to time pattern 0 and written by it after patterns 1 and 2 fire.
     */
    private int attackPhase;
    private int frameCounter2;
    private static Image[] bombEnemyImages = new Image[6];
    /**
     * The second and third steps of drawEnemy's seven-step cycle come from this array; the rest
     * come from bombEnemyImages.
     */
    private static Image[] bombBossImages = new Image[6];
    byte mode;
    /**
     * menuScroll climbs toward this during loading and is clamped to it.
     */
    private int maxProgress;
    private int menuScroll;
    private String[] helpLines;
    /**
     * Zero or negative: help and about text move up by this many pixels.
     */
    private int scrollY;
    private int charWidth;

    /**
     * Steps loading progress and forces an immediate paint, but only on screen state 7. A step can
     * overshoot: at 95 of 100 with step 10 menuScroll becomes 105, and the next call clamps it to
     * 100.
     */
    private void advanceLoading(int step) {
        if (screenState != 7)
            return;
        if (menuScroll < maxProgress)
            menuScroll += step;
        else
            menuScroll = maxProgress;
        // serviceRepaints blocks until the queued paint has run, so progress appears even while
        // the caller keeps the thread busy.
        repaint();
        serviceRepaints();
    }

    /**
     * Labels sit in the bottom corners with anchors 36 (BOTTOM|LEFT) and 40 (BOTTOM|RIGHT); an
     * empty label is skipped, so passing "" hides that key.
     */
    private void drawSoftKeys(Graphics g, String left, String right) {
        g.setColor(0xFFFFFF);
        if (left.length() != 0)
            drawOutlinedText(g, left, 1, screenHeight - 1, 0xFFFFFF, 0, 36);
        if (right.length() != 0)
            drawOutlinedText(g, right, screenWidth - 1, screenHeight - 1, 0xFFFFFF, 0, 40);
    }

    /**
     * Draws a title and a meter of five bars whose count of filled bars is initialLives, plus a
     * back key on the right.
     */
    private void drawSoundMenu(Graphics graphics) {

        // On the 240-wide default this is 92, so bars start at x 92, 102, 112, 122 and 132, each 6
        // wide.
        int value = (screenWidth - 56) / 2;

        int StartPosX = value;

        clearScreen(graphics);
        // Anchor 17 is TOP|HCENTER, centring the title on x.
        drawOutlinedText(graphics, "声音", screenWidth / 2, 100, 0xffffff, 0, 17);

        // Five rising volume bars; the current level is filled in
        for (int i = 0; i < 5; i++) {

            graphics.setColor(0xff0000);
            // Bars share a bottom edge at screenHeight - 120 (200 on a 320 screen) and grow 10
            // pixels each, from 10 to 50 high.
            graphics.drawRect(StartPosX + i * 10, screenHeight - 120 - 10 * (i + 1), 6, 10 * (i + 1));
            // With initialLives at 3 the first three bars are filled yellow over their red
            // outline.
            if (i < initialLives) {
                graphics.setColor(0xffff00);
                graphics.fillRect(StartPosX + i * 10, screenHeight - 120 - 10 * (i + 1), 6, 10 * (i + 1));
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
        // Face 0, style 0 and size 8 are the MIDP system face, plain style and small size.
        graphics.setFont(Font.getFont(0, 0, 8));
        drawOutlinedText(graphics, "帮助", screenWidth / 2, 11, 0xffffff, 0, 17);
        for (int i = 0; i < helpLines.length; i++) {
            // The visible band runs from y 30 to lineHeight above the bottom, keeping text off the
            // title and the soft key row.
            graphics.setClip(0, 30, screenWidth, screenHeight - 30 - lineHeight);
            // Anchor 0 is treated as TOP|LEFT; line i sits at 30 + i * lineHeight shifted by
            // scrollY.
            drawOutlinedText(graphics, helpLines[i], 10, (scrollY + 30) + i * lineHeight, 0xffffff, 0, 0);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);

        // num2 is how far the text overflows the band, so scrollY ranges from 0 down to -num2.
        // Example: 20 lines of 14 pixels make 280 against a 276-pixel band on a 320 screen, so
        // num2 is 4.
        int num = helpLines.length * lineHeight;
        int num2 = num - (screenHeight - 30 - lineHeight);
        if (num > screenHeight - 30 - lineHeight) {
            // Upward triangle (apex on top) when scrolled down, meaning lines are hidden above.
            if (scrollY < 0) {
                graphics.drawLine(screenWidth >> 1, screenHeight - lineHeight, (screenWidth >> 1) - 5, (screenHeight - lineHeight) + 5);
                graphics.drawLine(screenWidth >> 1, screenHeight - lineHeight, (screenWidth >> 1) + 5, (screenHeight - lineHeight) + 5);
                graphics.drawLine((screenWidth >> 1) + 5, (screenHeight - lineHeight) + 5, (screenWidth >> 1) - 5, (screenHeight - lineHeight) + 5);
            }
            // Downward triangle ten pixels lower while lines remain hidden below.
            if (scrollY > -num2) {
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
        graphics.setFont(Font.getFont(0, 0, 8));
        drawOutlinedText(graphics, "关于", screenWidth / 2, 11, 0xffffff, 0, 17);
        for (int i = 0; i < helpLines.length; i++) {
            graphics.setClip(0, 30, screenWidth, screenHeight - 30 - lineHeight);
            drawOutlinedText(graphics, helpLines[i], 10, (scrollY + 30) + i * lineHeight, 0xffffff, 0, 0);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);

        int num = helpLines.length * lineHeight;
        int num2 = num - (screenHeight - 30 - lineHeight);
        if (num > screenHeight - 30 - lineHeight) {
            if (scrollY < 0) {
                graphics.drawLine(screenWidth >> 1, screenHeight - lineHeight, (screenWidth >> 1) - 5, (screenHeight - lineHeight) + 5);
                graphics.drawLine(screenWidth >> 1, screenHeight - lineHeight, (screenWidth >> 1) + 5, (screenHeight - lineHeight) + 5);
                graphics.drawLine((screenWidth >> 1) + 5, (screenHeight - lineHeight) + 5, (screenWidth >> 1) - 5, (screenHeight - lineHeight) + 5);
            }
            if (scrollY > -num2) {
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
     * Draws the background twice, nextId apart, with the first copy's x cycling 0..nextId as
     * frameCounter2 grows; e.g. nextId 240 and frameCounter2 500 give copies at 18 and 258.
     */
    private void drawScrollingBackground(Graphics graphics) {
        graphics.drawImage(digitImages[0], frameCounter2 % (nextId + 1), 0, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(digitImages[0], (frameCounter2 % (nextId + 1)) + nextId, 0, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Returns a value from 0 to num - 1 for positive num, and 0 for num of 0 or less so the
     * remainder never divides by zero.
     */
    private int randomBelow(int num) {
        int num2 = Math.abs(random.nextInt());
        int num3;
        if (num > 0)
            num3 = num2 % num;
        else
            num3 = 0;
        return num3;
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
        int num = shapeId % tiles.length;
        short[] bounds = new short[4];
        computeShapeBounds(tiles[num], bounds, direction);
        return bounds[2];
    }

    /**
     * Height bound taken from entry 0 of element 1 and part 0, whatever shapeId and direction are
     * passed; fewer than two elements gives 0.
     */
    private short shapeMaxY(Vector shapes, int shapeId, int direction) {
        if (shapes.size() < 2)
            return 0;
        short[] tiles = (short[]) shapes.elementAt(1);
        int num = 0 % tiles.length;
        short[] bounds = new short[4];
        computeShapeBounds(tiles[num], bounds, 0);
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
        int value = index << 1;
        int num2 = (spriteIndex[value + 1] >> 12) & 0xfff;
        int num3 = spriteIndex[value + 1] & 0xfff;
        int num4 = spriteIndex[value + 1] >>> 24;
        // Rotated tiles swap width and height
        if ((num4 == 1) || (num4 == 3)) {
            int num6 = num2;
            num2 = num3;
            num3 = num6;
        }
        bounds[0] = 0;
        bounds[1] = 0;
        bounds[2] = (short) num2;
        bounds[3] = (short) num3;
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
        for (int i = 0; i < collisionMap.length; i++) {
            collisionMap[i][1] -= collisionMap[i][3];
            if (collisionMap[i][1] < -screenWidth) {
                collisionMap[i][0] = i;
                collisionMap[i][1] = randomInRange(screenWidth + 10, 2 * screenWidth);
                // Rows in this layer restart in the top half only, at y 0 to screenHeight/2 - 1.
                collisionMap[i][2] = randomBelow(screenHeight / 2);
                collisionMap[i][3] = randomInRange(1, 10);
            }
        }


    }

    /**
     * Draws each character of string starting at x n2, y n3, showing one charWidth-wide slice of
     * the glyph strip through a clip.
     */
    private void drawDigits(Graphics graphics, int n, String string, int n2, int n3) {
        for (int i = 0; i < string.length(); ++i) {
            final String substring;
            // The hash of a one-character string equals its char code, so n4 is the code point.
            final int n4 = (substring = string.substring(i, i + 1)).hashCode();
            final int n5 = i * charWidth + n2;
            final int n6 = n3;
            final int n7 = n4 - 32;
            graphics.setClip(n5, n6, charWidth, buttonImage.getHeight());
            // Shifts the strip left by (code - 48) glyphs; e.g. '7' (55) gives n7 23 and a shift
            // of 7 * charWidth, so glyph 7 falls inside the clip.
            graphics.drawImage(buttonImage, n5 - (n7 - 16) * charWidth, n6, 20);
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
        graphics.drawImage(cursorImage, 25, 10, Graphics.LEFT | Graphics.TOP);

        // Shows one fewer than lives, e.g. 3 lives show "2", and shows "0" once lives reaches 0 or
        // below.
        if (lives - 1 < 0)
            drawDigits(graphics, 1, "0", 47, 9);
        else
            drawDigits(graphics, 1, (lives - 1) + "", 47, 9);

        graphics.drawImage(boomIcons[1], 67, 4, Graphics.LEFT | Graphics.TOP);
        drawDigits(graphics, 1, score + "", 91, 9);
        graphics.drawImage(boomIcons[0], 240 - 70, 4, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(cursorImage, 240 - 70 + 24, 10, Graphics.LEFT | Graphics.TOP);
        drawDigits(graphics, 1, ammoCount + "", 216, 9);

    }

    /**
     * Seven-image cycle of 21 frames, each image held for 3 frames, e.g. frame 25 gives 4 and
     * draws bombBossImages[0]. Negative frames leave a negative remainder, which passes the first
     * test and draws image 0.
     */
    private static void drawEnemy(Graphics graphics, int frame, int x, int y) {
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
    private static void drawPlayerFrame(Graphics graphics, int frame, int x, int y) {
        if (frame < 0 || frame >= 18)
            return;
        graphics.drawImage(bombEnemyImages[frame / 3], x, y, Graphics.HCENTER | Graphics.VCENTER);

    }

    /**
     * Ends the current attack once cooldown has run out: spawns particles above the player by
     * combo (one for levels 1 and 2, two for 3 and 4, none otherwise), one more of kind 3 when
     * ammoCount is 3 or more, then takes a life, hides the player, closes the dialog and resets
     * combo to 1.
     */
    private void endAttack() {
        if (cooldown > 0)
            return;

        switch (combo) {
            case 1:
                spawnParticle(cursorX, playerX, playerY - 10 * 3);
                break;
            case 2:
                spawnParticle(cursorX, playerX, playerY - 10 * 3);
                break;
            case 3:
                spawnParticle(cursorX, playerX - 10 * 2, playerY - 10 * 5);

                spawnParticle(cursorX, playerX + 10, playerY - 10 * 3);
                break;
            case 4:
                spawnParticle(cursorX, playerX - 10 * 2, playerY - 10 * 5);

                spawnParticle(cursorX, playerX + 10, playerY - 10 * 3);
                break;
        }
        if (ammoCount >= 3)
            spawnParticle(3, playerX, playerY - 10 * 5);

        lives--;

        playerVisible = false;
        dialogOpen = false;
        combo = 1;

    }

    /**
     * Claims the first free slot of 40 and stores the arguments; if all 40 are busy the bullet is
     * dropped. Callers pass a speed as dx, a spread as dy and a position as the last two, which
     * are stored times 10, e.g. x 50 becomes 500.
     */
    private void spawnBullet(int kind, int dx, int dy, int vx, int len) {
        // No bullets spawn while the player is hidden, which endAttack causes.
        if (!playerVisible)
            return;

        for (int slot = 0; slot < 40; ++slot) {

            if (bulletActive[slot] == false) {
                bulletActive[slot] = true;
                bulletKind[slot] = kind;
                bulletDX[slot] = dx;
                bulletDY[slot] = dy;
                bulletVx[slot] = vx * 10;
                atkValues[slot] = len * 10;
                break;
            }
        }
    }

    /**
     * Spawns a volley chosen by cursorX (pattern 0, 1 or 2) and combo (level 1 to 6); any other
     * value fires nothing. Pattern 0 fires at speed 90 only on attackPhase 4, 3 or 2 and never
     * changes attackPhase; patterns 1 and 2 fire on every call, then set attackPhase to 3 for
     * levels 1-3 and 2 for higher levels.
     */
    private void updateAttackPattern() {
        switch (cursorX) {
            case 0:
                switch (combo) {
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
                switch (combo) {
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
                switch (combo) {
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

    private void addScore(int n) {
        score += n;
    }

    /**
     * Draws str nine times in black at each offset from -1 to 1 around (x, y), leaving a one-pixel
     * black outline, then draws it once more in col1 on top.
     */
    private static void drawOutlinedText(Graphics g, String str, int x, int y, int col1, int col2,
                                         int anchor) {
        g.setColor(0);
        for (byte b5 = -1; b5 <= 1; ++b5) {
            for (byte b2 = -1; b2 <= 1; ++b2) {
                g.drawString(str, x + b5, y + b2, anchor);
            }
        }
        g.setColor(col1);
        g.drawString(str, x, y, anchor);
    }

    static {
        // Defaults the screen to 240x320 and sets initialLives to 3, which also decides how many
        // sound bars are filled.
        screenWidth = 240;
        screenHeight = 320;
        initialLives = 3;

    }
}

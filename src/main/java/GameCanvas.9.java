/*
 * Runs one frame of a shooting game's enemy logic over fixed pools held in parallel arrays: up to
 * 20 slots, 100 shots and 10 bonus items, each marked live by a boolean flag. updateSlots checks
 * each live slot's kind, state and frame counter and calls drawPattern or spawnShot on particular
 * frames. Shots keep their position in tenths of a pixel. moveShots advances them, and
 * checkShotHits culls them at the screen edge, bursts timed shells and tests them against the
 * player. finishSlot retires a slot and may leave a bonus item and a drop point behind.
 * computeVelocity is a static helper that builds a velocity pair aimed from one point at another.
 */
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas implements Runnable
{
    /**
     * Visits slots 0 to 19 and acts only on live ones. A kind either fires once in a given state
     * or counts frames in slotTimer and fires on chosen ticks.
     */
    private void updateSlots()
    {
        for (int i = 0; i < 20; i++)
            if (alive[i])
            {
                switch (allyKind[i])
                {
                    case 50:
                        if (allyState[i] == 11)
                        {
                            // Random.nextInt is uniform over all ints, so a negative result is
                            // close to an even coin flip between the two patterns.
                            if (rng.nextInt() < 0)
                            {
                                drawPattern(2, allyX[i], allyY[i], i);
                                // This break leaves the switch, so the fallback pattern below is
                                // skipped on this branch.
                                break;
                            }
                            drawPattern(1, allyX[i], allyY[i], i);
                        }
                        break;

                    case 51:
                        if (allyState[i] == 5)
                        {
                            if (rng.nextInt() < 0)
                            {
                                drawPattern(1, allyX[i], allyY[i], i);
                                break;
                            }
                            drawPattern(2, allyX[i], allyY[i], i);
                        }
                        break;

                    case 52:
                        // Stays true from the time spawnShot was given this slot as owner, so this
                        // kind redraws pattern 1 on every frame after its first shot.
                        if (allyCritical[i])
                            drawPattern(1, allyX[i], allyY[i], i);
                        break;

                    case 10:
                        if (allyState[i] == 1)
                        {
                            if (rng.nextInt() < 0)
                            {
                                drawPattern(1, allyX[i], allyY[i], i);
                                break;
                            }
                            drawPattern(2, allyX[i], allyY[i], i);
                        }
                        break;

                    case 11:
                    case 12:
                        if (allyState[i] == 101)
                        {
                            if (rng.nextInt() < 0)
                            {
                                drawPattern(1, allyX[i], allyY[i], i);
                                break;
                            }
                            drawPattern(2, allyX[i], allyY[i], i);
                        }
                        break;

                    case 13:
                        // The counter is compared to 30 only here, so the pattern fires on the
                        // single frame it reaches 30 while in state 0.
                        slotTimer[i]++;
                        if (slotTimer[i] == 30 && allyState[i] == 0)
                            drawPattern(1, allyX[i], allyY[i], i);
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
                            switch (allyState[i])
                            {
                                case 0:
                                    if (slotTimer[i] == 1)
                                        drawPattern(0, allyX[i] - 46, allyY[i] + 32, i);
                                    // Three staggered volleys fire every 4 ticks, at 20 to 32, 28
                                    // to 40 and 36 to 48, each 15 pixels higher than the last. On
                                    // ticks 28 and 32 two volleys fire together. The velocity
                                    // (-40, 30) in tenths gives 4 px left and 3 px down per move.
                                    if (slotTimer[i] >= 20 && slotTimer[i] <= 32 && slotTimer[i] % 4 == 0)
                                        spawnShot(4, allyX[i] - 46, 32 + (allyY[i] + 30), -40, 30, i);
                                    if (slotTimer[i] >= 28 && slotTimer[i] <= 40 && slotTimer[i] % 4 == 0)
                                        spawnShot(4, allyX[i] - 46, 32 + (allyY[i] + 15), -40, 30, i);
                                    if (slotTimer[i] >= 36 && slotTimer[i] <= 48 && slotTimer[i] % 4 == 0)
                                        spawnShot(4, allyX[i] - 46, 32 + allyY[i], -40, 30, i);
                                    if (slotTimer[i] == 52 || slotTimer[i] == 84)
                                        drawPattern(1, allyX[i] - 46, allyY[i] + 32, i);
                                    break;

                                case 1:
                                    if (slotTimer[i] == 1)
                                        drawPattern(0, allyX[i] - 46, allyY[i] + 32, i);
                                    // Mirrors state 0: the volleys start 4 ticks later, step
                                    // downward from y-30 and move upward with a vy of -30.
                                    if (slotTimer[i] >= 24 && slotTimer[i] <= 36 && slotTimer[i] % 4 == 0)
                                        spawnShot(4, allyX[i] - 46, 32 + (allyY[i] - 30), -40, -30, i);
                                    if (slotTimer[i] >= 32 && slotTimer[i] <= 44 && slotTimer[i] % 4 == 0)
                                        spawnShot(4, allyX[i] - 46, 32 + (allyY[i] - 15), -40, -30, i);
                                    if (slotTimer[i] >= 40 && slotTimer[i] <= 52 && slotTimer[i] % 4 == 0)
                                        spawnShot(4, allyX[i] - 46, 32 + allyY[i], -40, -30, i);
                                    if (slotTimer[i] == 76 || slotTimer[i] == 106)
                                        drawPattern(1, allyX[i] - 46, allyY[i] + 32, i);
                                    break;

                                case 2:
                                    if (slotTimer[i] == 5)
                                        drawPattern(1, allyX[i], allyY[i], i);
                                    if (slotTimer[i] == 68 || slotTimer[i] == 98)
                                        drawPattern(1, allyX[i], allyY[i], i);
                                    break;

                                case 10:
                                    if (slotTimer[i] == 5)
                                        drawPattern(1, allyX[i], allyY[i], i);
                                    if (slotTimer[i] == 60 || slotTimer[i] == 90)
                                        drawPattern(1, allyX[i], allyY[i], i);
                                    break;
                            }
                        }
                        break;

                    case 40:
                        if (allyState[i] == 1)
                            drawPattern(1, allyX[i], allyY[i], i);
                        break;

                    case 41:
                        if (allyState[i] == 2)
                            drawPattern(3, allyX[i], allyY[i], i);
                        break;

                    case 42:
                        if (allyState[i] == 1)
                            drawPattern(4, allyX[i], allyY[i], i);
                        break;
                }
            }
    }

    /**
     * Called when slot i is retired. The order matters, because the particle and drop point read
     * allyX and allyY before the flags are cleared.
     */
    private void finishSlot(int i)
    {
        // Only enemyTypes below 5 leave a bonus item, and that type becomes the item's type.
        if (enemyTypes[i] < 5)
            spawnParticle(enemyTypes[i], allyX[i], allyY[i]);
        int j;
        // When the value from randomBelow(1000) is at most 150, the slot's position is added to
        // dropPoints as an {x, y} pair.
        if ((j = randomBelow(1000)) <= 150)
        {
            int k = allyX[i];
            int l = allyY[i];
            int point[] = {
                k, l
            };
            dropPoints.addElement(point);
        }
        alive[i] = false;
        alive2[i] = false;
        allyAnim[i] = 0;
        allyFlash[i] = 0;
    }

    /**
     * Claims the highest free index in the 100-shot pool, searching down from 99. If every index
     * is in use, the shot is dropped without notice.
     */
    private void spawnShot(int kind, int gridX, int gridY, int vx, int vy, int type)
    {
        int i = 99;
        do
        {
            if (i < 0)
                break;
            if (!shotActive[i])
            {
                shotActive[i] = true;
                frameIndex[i] = kind;
                // Grid coordinates are scaled to tenths. For example, gridX 50 becomes 500, and a
                // dx of -40 then moves the shot 4 pixels per frame.
                shotX[i] = gridX * 10;
                shotY[i] = gridY * 10;
                shotDx[i] = vx;
                shotDy[i] = vy;
                // hitCounts serves as a fuse: kind 3 starts at 10, and other kinds start at 0 and
                // just count down unused.
                if (kind == 3)
                    hitCounts[i] = 10;
                else
                    hitCounts[i] = 0;
                // 999 marks a shot that belongs to no slot
                if (type != 999)
                    allyCritical[type] = true;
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
                hitCounts[i]--;
                // kind 3 bursts into a ring of shots when its timer runs out
                if (frameIndex[i] == 3 && hitCounts[i] < 0)
                {
                    shotActive[i] = false;
                    // The burst starts from the shell's pixel position, as spawnShot scales again
                    // by 10.
                    int j = shotX[i] / 10;
                    int k = shotY[i] / 10;
                    // Reads every second index, using inputBufferA for dx and cosTable for dy,
                    // each doubled. cosTable must be at least as long as inputBufferA. The burst
                    // shots are kind 0 with no owner.
                    for (int l = 0; l < inputBufferA.length; l += 2)
                    {
                        spawnShot(0, j, k, inputBufferA[l] << 1, cosTable[l] << 1, 999);
                    }

                }
                // Pixel bounds are inclusive, so a shot on x = screenWidth still counts. The
                // player test is an overlap of half-sizes: the player box hitBoxSize is centred 14
                // px above playerY, and the shot's box comes from hitBoxTable by kind.
                if (shotX[i] / 10 < 0 || shotX[i] / 10 > screenWidth || shotY[i] / 10 < 0 || shotY[i] / 10 > screenHeight)
                {
                    shotActive[i] = false;
                } else
                if (playerVisible && Math.abs(shotX[i] / 10 - playerX) <= hitBoxSize[0] + hitBoxTable[frameIndex[i]][0] && Math.abs(shotY[i] / 10 - (playerY - 14)) <= hitBoxSize[1] + hitBoxTable[frameIndex[i]][1])
                {
                    // Kind 4 shots survive a hit and can strike again on later frames.
                    if (frameIndex[i] != 4)
                        shotActive[i] = false;
                    // A hit uses up one shield and sets dialogOpen. Only with no shields left does
                    // it call endAttack.
                    if (shieldCount > 0)
                    {
                        shieldCount--;
                        dialogOpen = true;
                    } else
                    {
                        endAttack();
                    }
                }
            }

    }

    /**
     * Takes the highest free index of the 10 bonus slots, with a life of 500. If none is free, no
     * item spawns.
     */
    private void spawnParticle(int type, int x, int y)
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
                // Directions 4 to 7 are the negatives of rows 0 to 3, so collisionData needs only
                // four rows.
                if ((dir = (byte) Math.abs(rng.nextInt() % 8)) < 4)
                {
                    bonusDx[i] = collisionData[dir][0];
                    bonusDy[i] = collisionData[dir][1];
                } else
                {
                    bonusDx[i] = -collisionData[dir - 4][0];
                    bonusDy[i] = -collisionData[dir - 4][1];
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
        int i = 0;
        int j = 0;
        if (Math.abs(fromX - toX) > Math.abs(fromY - toY))
        {
            if (toX < fromX)
                i = -4;
            else
                i = 4;
            if (toY < fromY)
                j = -((Math.abs(fromY - toY) << 2) / Math.abs(fromX - toX));
            else
                j = (Math.abs(fromY - toY) << 2) / Math.abs(fromX - toX);
        } else
        if (Math.abs(fromX - toX) < Math.abs(fromY - toY))
        {
            if (toY < fromY)
                j = -4;
            else
                j = 4;
            if (toX < fromX)
                i = -((Math.abs(fromX - toX) << 2) / Math.abs(fromY - toY));
            else
                i = (Math.abs(fromX - toX) << 2) / Math.abs(fromY - toY);
        } else
        {
            // Equal distances give a pure diagonal. If both points are the same, both distances
            // are 0, so this branch yields {4*speed, 4*speed}.
            if (toX < fromX)
                i = -4;
            else
                i = 4;
            if (toY < fromY)
                j = -4;
            else
                j = 4;
        }
        int velocity[];
        (velocity = new int[2])[0] = i * speed;
        velocity[1] = j * speed;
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

    private static int initialLives = 3;
    private Player player;
    private Random random = new Random();
    private Vector effects = new Vector<>();
    private Vector effectSprites2 = new Vector<>();
    private Vector hudSprites = new Vector<>();
    private Vector bulletImageList;
    /**
     * Pixel bounds past which checkShotHits removes shots.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    private Random rng;
    private Boss currentBoss;
    /**
     * Paired by index to give the burst directions of kind 3 shells. Only even indices are read.
     */
    private final byte inputBufferA[];
    private final byte cosTable[];
    /**
     * Player half-width at [0] and half-height at [1] for the hit test.
     */
    private byte hitBoxSize[];
    private int playerX;
    private int playerY;
    private boolean playerVisible;
    private boolean dialogOpen;
    private int shieldCount;
    /**
     * Per-slot parallel arrays indexed 0 to 19, all read through the same index i.
     */
    private boolean alive[];
    private int allyKind[];
    private int allyX[];
    private int allyY[];
    private int allyState[];
    private int enemyTypes[];
    private int allyFlash[];
    private int slotTimer[];
    private boolean alive2[];
    private int allyAnim[];
    /**
     * Set by spawnShot when a shot names this slot as owner. updateSlots reads it for kind 52.
     */
    private boolean allyCritical[];
    private boolean shotActive[];
    private int frameIndex[];
    /**
     * Stored in tenths of a pixel and divided by 10 wherever compared with pixels.
     */
    private int shotX[];
    private int shotY[];
    private int shotDx[];
    private int shotDy[];
    /**
     * Fuse and frame counter, lowered once per checkShotHits call.
     */
    private int hitCounts[];
    /**
     * Pool of 10 bonus items filled by spawnParticle.
     */
    private boolean bonusActive[];
    private int bonusType[];
    private int bonusX[];
    private int bonusY[];
    private int bonusDx[];
    private int bonusDy[];
    private int bonusLife[];
    /**
     * Holds {x, y} int pairs added by finishSlot.
     */
    private Vector dropPoints;
    /**
     * Indexed by shot kind (frameIndex), giving the half-width at [0] and half-height at [1].
     */
    private byte hitBoxTable[][];
    private byte collisionData[][];
}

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
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas implements Runnable {
    private static int stageCount = 3;
    private Player bgmPlayer;
    private String serverUrl = "http://portal.example/gamecms/go/jpgd";
    /**
     * Static, so one loader is shared by every GameCanvas instance.
     */
    private static ResourceLoader loader = null;
    private Player player;
    private Random random = new Random();
    private Image image = null;
    /**
     * Vectors passed to drawLayer hold sprite data; render reads element 1 as a short[] whose
     * length it uses as the frame count of the looping animation.
     */
    private Vector effectSprites = new Vector();
    private Vector bullets = new Vector();
    private Vector effects = new Vector();
    private Vector bulletSprites = new Vector();
    private Vector mapLayerA = new Vector();
    private Vector effectSprites2 = new Vector();
    private Vector hudSprites = new Vector();
    private Vector soundEffects;
    private Vector centerSprites;
    private Vector blocks;
    private int[][] cloudData;
    private int[][] collisionMap;
    private int frame;
    private Image dialogImage;
    /**
     * Reference screen size used for culling, centering and letterbox bars; cellSize below is
     * derived from screenHeight once at class initialisation.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    private byte lineHeight;
    private String label;
    private Boss currentBoss;
    private int cameraX;
    private int cameraY;
    private byte defaultSpeed;
    private byte animState;
    private byte direction;
    private boolean loaded;
    /**
     * Player shot images for kind 0: the row is combo - 1, capped at 3, and each row holds three
     * animation frames.
     */
    private static Image[][] characterImages = new Image[6][3];
    private static Image[][] ghostImages = new Image[2][3];
    private static Image[][] itemImages = new Image[1][1];
    private static Image[] shieldImages = new Image[4];
    private static Image[] bossImages = new Image[4];
    /**
     * Hit sparks: the row is cursorX (0..2) and the column one of five animation frames.
     */
    private static Image[][] hitEffectImages = new Image[3][5];
    private static Image[] bulletImage = new Image[1];
    private int animTick;
    private boolean[] enabledSteps;
    private int playerX;
    private int playerY;
    private boolean playerVisible;
    private boolean dialogOpen;
    private Image[] bannerFrames;
    private int bannerFrameIndex;
    private int coins;
    private int invulnTimer;
    private int cooldown;
    private int lives;
    private int ammoCount;
    /**
     * Theme index 0..2: it selects the flash colour, the hit-spark row and the shield image.
     */
    private int cursorX;
    private int combo;
    /**
     * Player shot pool of 40 entries; bulletVx and atkValues are x and y in tenths of a pixel,
     * divided by 10 for drawing and collision.
     */
    private boolean[] bulletActive;
    private int[] bulletKind;
    private int[] bulletVx;
    private int[] atkValues;
    private int initialHealth;
    private int barMax;
    private int shieldCount;
    private int barBonus;
    private boolean gameOver;
    private int attackPhase;
    private int bannerOffset;
    private int fadeAlpha;
    private Image bgImage;
    /**
     * Target images indexed by allyKind (40..52 are used by render), with up to six frames per
     * kind.
     */
    private static Image[][] animFrames = new Image[60][6];
    /**
     * Target slot arrays of 20 entries: alive marks a live target, alive2 a running hit-spark
     * overlay, allyFlash counts the 18-frame destruction animation, and allyAnim the spark frame.
     */
    private boolean[] alive;
    private int[] allyKind;
    private int[] allyX;
    private int[] allyY;
    private int[] allyState;
    private int[] allyWidth;
    private int[] allyHeight;
    private int[] allyHp;
    private int[] allyFlash;
    private boolean[] alive2;
    private int[] allyAnim;
    private boolean[] allyCritical;
    private Image[][] bulletImages;
    /**
     * Enemy shot pool of 100 entries; frameIndex picks the image row and shotX/shotY are in tenths
     * of a pixel.
     */
    private boolean[] shotActive;
    private int[] frameIndex;
    private int[] shotX;
    private int[] shotY;
    private static Image[][] itemImages2 = new Image[5][2];
    /**
     * Ten bonus item slots; only types 0..4 have images in itemImages2.
     */
    private boolean[] bonusActive;
    private int[] bonusType;
    private int[] bonusX;
    private int[] bonusY;
    private byte saveVersion;
    private boolean hasBonus;
    private boolean bossAlive;
    private int blinkTimer;
    private boolean exitRequested;
    private byte choice;
    /**
     * Boss sequence; choice is the index of currentBoss within it.
     */
    private Boss[] bosses;
    private int[] choiceIds;
    byte mode;
    /**
     * Each entry keeps its start point at [0],[1], its target at [2],[3], its forward step at
     * [4],[5], its return step at [6],[7], and its current position at [8],[9]; mode drives which
     * way they move.
     */
    private short[][] morphPoints;
    private String[] lines;
    private int barWidth;
    private int charIndex;
    private boolean animateText;
    /**
     * Height of the letterbox bars drawn while cursorX2 is 3.
     */
    private static int frameTick = 0;
    /**
     * Evaluated once when the class loads; with the default height of 320 this is 64.
     */
    private static int cellSize = screenHeight / 5;
    private int cursorX2;
    private int barWidth2;
    private int bonusWidth2;
    /**
     * Boss hit half-extents indexed by bossType - 1: [0] is half-width and [1] is half-height.
     */
    private final short[][] hitBoxes;
    /**
     * Indexed by allyKind - 10; for kind 39 it supplies the maximum HP that scales the 30-pixel
     * health bar.
     */
    private short[] dropTable;
    private Vector dropPoints;
    private String message;
    private boolean showMessage;
    private int bonusScore;
    private int comboCount;

    /**
     * Paints the whole scene and updates the state it draws, so it must run once per game tick. If
     * cursorX2 is 3, only the background and the letterbox bars are drawn. Otherwise layers go
     * back to front: targets, pickups, shots, player, enemy shots, HUD and overlays.
     */
    private void render(Graphics gfx) {
        drawScrollingBackground(gfx);
        int i;
        int idx;
        // Twenty rising particles, each an int[] of {frame, x, y, vx, vy, steps allowed, steps
        // taken}. They move only on every fifth frame. When steps taken reaches steps allowed, the
        // particle is respawned with random values at the bottom edge (y = screenHeight), with
        // both velocities stored negated.
        if (this.hasBonus && this.saveVersion == 3) {
            for(i = 0; i < 20; ++i) {
                int[] t = (int[])this.blocks.elementAt(i);
                this.drawLayer(gfx, this.bulletSprites, t[1], t[2], 0, t[0]);
                if (this.frame % 5 == 0) {
                    if (t[6] < t[5]) {
                        t[1] += t[3];
                        t[2] += t[4];
                        ++t[6];
                    } else {
                        t[0] = this.randomBelow(7);
                        t[1] = this.randomBelow(screenWidth);
                        t[2] = screenHeight;
                        t[3] = -this.randomInRange(this.fadeAlpha, 10);
                        t[4] = -this.randomBelow(10);
                        t[5] = this.randomInRange(5, 20);
                        t[6] = 0;
                    }
                }
            }
        }

        int cx;
        int dx;
        // Row 0 of cloudData is skipped here and drawn near the end, so one cloud sits above the
        // play field while the rest stay behind it.
        if (this.hasBonus && this.saveVersion == 1) {
            for(i = 1; i < this.cloudData.length; ++i) {
                this.drawLayer(gfx, this.mapLayerA, this.cloudData[i][1], this.cloudData[i][2], this.cloudData[i][0], -1);
            }

            for(i = 0; i < this.collisionMap.length; ++i) {
                // All collisionMap sprites share one animation that advances every 4 frames and
                // wraps at the frame count.
                this.drawLayer(gfx, this.effectSprites2, this.collisionMap[i][1], this.collisionMap[i][2], this.frame / 4 % ((short[])this.effectSprites2.elementAt(1)).length, -1);
            }
        }

        // Cutscene state: only black bars of frameTick height are drawn at the top and bottom, and
        // everything below is skipped for this frame.
        if (this.cursorX2 == 3) {
            gfx.setColor(0);
            gfx.setClip(0, 0, screenWidth, screenHeight);
            gfx.fillRect(0, 0, screenWidth, frameTick);
            gfx.fillRect(0, screenHeight - frameTick, screenWidth, frameTick);
        } else {
            short[] plane;
            int r;
            if (this.saveVersion == 3) {
                // A negative mode means the morph is not yet set up: every current point is reset
                // to its start point and mode becomes 127, which the switch treats as idle.
                if (this.mode < 0) {
                    this.mode = 127;

                    for(i = 0; i < this.morphPoints.length; ++i) {
                        plane = this.morphPoints[i];
                        plane[8] = plane[0];
                        plane[9] = plane[1];
                    }
                } else {
                    switch(this.mode) {
                    // Moves each point one step toward its target and snaps to it once the
                    // remaining gap is smaller than the step. For example, from 0 toward 10 with
                    // step 4 the point goes 0, 4, 8, then snaps to 10 because |8 - 10| = 2 < 4.
                    case 1:
                        for(i = 0; i < this.morphPoints.length; ++i) {
                            plane = this.morphPoints[i];
                            r = Math.abs(plane[8] - plane[2]);
                            dx = Math.abs(plane[4]);
                            if (r < dx) {
                                plane[8] = plane[2];
                            } else {
                                plane[8] += plane[4];
                            }

                            r = Math.abs(plane[9] - plane[3]);
                            dx = Math.abs(plane[5]);
                            if (r < dx) {
                                plane[9] = plane[3];
                            } else {
                                plane[9] += plane[5];
                            }
                        }

                        // Mode becomes 0 (stopped) only when every point has reached its target;
                        // otherwise the morph continues next frame.
                        this.mode = 0;

                        for(i = 0; i < this.morphPoints.length; ++i) {
                            if (this.morphPoints[i][8] != this.morphPoints[i][2] || this.morphPoints[i][9] != this.morphPoints[i][3]) {
                                this.mode = 1;
                                break;
                            }
                        }
                        break;
                    // Reverse morph: the same stepping toward the start point using the return
                    // steps, ending in the idle mode 127.
                    case 2:
                        for(i = 0; i < this.morphPoints.length; ++i) {
                            plane = this.morphPoints[i];
                            r = Math.abs(plane[8] - plane[0]);
                            dx = Math.abs(plane[6]);
                            if (r < dx) {
                                plane[8] = plane[0];
                            } else {
                                plane[8] += plane[6];
                            }

                            r = Math.abs(plane[9] - plane[1]);
                            dx = Math.abs(plane[7]);
                            if (r < dx) {
                                plane[9] = plane[1];
                            } else {
                                plane[9] += plane[7];
                            }
                        }

                        this.mode = 127;

                        for(i = 0; i < this.morphPoints.length; ++i) {
                            if (this.morphPoints[i][8] != this.morphPoints[i][0] || this.morphPoints[i][9] != this.morphPoints[i][1]) {
                                this.mode = 2;
                                break;
                            }
                        }
                        break;
                    default:
                        break;
                    }
                }
            }

            // Screen flash on animTick 2, 4, 6 and 8, tinted by cursorX; the colour is reset to
            // white afterwards so later drawing is not tinted.
            if (this.animTick > 0 && this.animTick < 10 && this.animTick % 2 == 0) {
                switch(this.cursorX) {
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
                        if (this.allyKind[slot] >= 30 && this.allyKind[slot] <= 39) {
                            if (this.alive[slot]) {
                                switch(this.allyKind[slot]) {
                                case 39:
                                    if (this.allyCritical[slot]) {
                                        // choiceIds is the blink counter for the critical marker;
                                        // it goes up twice per frame while critical, so the flag
                                        // clears about 21 frames later once the counter passes 40.
                                        this.choiceIds[slot]++;
                                        gfx.setColor(16777215);
                                        gfx.fillArc(this.allyX[slot] - 27, this.allyY[slot] + 17, 10, 10, 0, 360);
                                    }

                                    gfx.drawImage(this.bosses[0].bodyImages[0], this.allyX[slot], this.allyY[slot], 3);
                                    if (this.allyCritical[slot]) {
                                        gfx.drawImage(this.bosses[0].partImages[1], this.allyX[slot] - 26, this.allyY[slot] + 17, 24);
                                    } else {
                                        gfx.drawImage(this.bosses[0].partImages[0], this.allyX[slot] - 26, this.allyY[slot] + 17, 24);
                                    }

                                    if (this.allyCritical[slot]) {
                                        this.choiceIds[slot]++;
                                        if (this.choiceIds[slot] % 2 == 0) {
                                            gfx.setColor(16777215);
                                        } else {
                                            gfx.setColor(16711680);
                                        }

                                        gfx.fillArc(this.allyX[slot] - 15 - 26 - 5, this.allyY[slot] + 15 + 17 - 5, 10, 10, 0, 360);
                                    }

                                    cx = this.allyX[slot] - 15 - 10;
                                    // Health bar fill in pixels out of 30. For example, 45 HP of a
                                    // 90 maximum gives 45 * 30 / 90 = 15.
                                    dx = this.allyHp[slot] * 30 / this.dropTable[this.allyKind[slot] - 10];
                                    gfx.setColor(1380689);
                                    gfx.fillRect(cx, this.allyY[slot] - this.allyHeight[slot] / 2 - 3, 30, 3);
                                    gfx.setColor(0);
                                    gfx.drawRect(cx, this.allyY[slot] - this.allyHeight[slot] / 2 - 3, dx, 3);
                                    gfx.setColor(16711680);
                                    gfx.fillRect(cx, this.allyY[slot] - this.allyHeight[slot] / 2 - 3, dx, 3);
                                    gfx.setColor(-1);
                                    gfx.drawRect(cx, this.allyY[slot] - this.allyHeight[slot] / 2 - 3, 30, 3);
                                    break;
                                default:
                                    break;
                                }

                                if (this.choiceIds[slot] > 40) {
                                    this.choiceIds[slot] = 0;
                                    this.allyCritical[slot] = false;
                                }

                                // The spark overlay flag is cleared every frame for these kinds,
                                // so they never show the spark animation used for kinds 40 and
                                // above.
                                this.alive2[slot] = false;
                            } else if (this.allyFlash[slot] < 18) {
                                // A destroyed slot plays an 18-frame destruction animation,
                                // advanced by allyFlash, before it stops being drawn.
                                drawPlayerFrame(gfx, this.allyFlash[slot], this.allyX[slot], this.allyY[slot]);
                                this.allyFlash[slot]++;
                            }
                        }
                    }
                } else if (Boss.renderIntro(this.currentBoss, gfx)) {
                    if (this.choice < this.bosses.length - 1) {
                        this.currentBoss = this.bosses[++this.choice];
                        this.currentBoss.engaged = true;
                        this.currentBoss.posX = this.bosses[this.choice - 1].posX;
                        this.currentBoss.posY = this.bosses[this.choice - 1].posY;
                        this.prepareBossAssets(this.currentBoss.bossType);
                        switch(this.currentBoss.bossType) {
                        case 4:
                            this.mode = 2;
                            break;
                        default:
                            break;
                        }
                    } else {
                        this.bossAlive = false;
                        this.exitRequested = true;
                        this.cameraY = 100;
                    }
                }
            }

            // Slots are drawn from 19 down to 0, so lower slots end up on top.
            for(slot = 19; slot >= 0; --slot) {
                if (this.allyKind[slot] >= 40) {
                    if (this.alive[slot]) {
                        switch(this.allyKind[slot]) {
                        case 43:
                            // cameraX % 20 / 10 switches between frames 0 and 1 every 10 ticks;
                            // for kind 46, % 4 / 2 switches every 2 ticks.
                            gfx.drawImage(animFrames[this.allyKind[slot]][this.cameraX % 20 / 10], this.allyX[slot], this.allyY[slot], 3);
                            break;
                        case 51:
                            gfx.drawImage(animFrames[this.allyKind[slot]][0], this.allyX[slot], this.allyY[slot], 3);
                            break;
                        case 52:
                            // Kind 52 picks its frame from allyState instead of the clock: state 4
                            // uses frame 0, states 1 to 3 use frame 1, and other states draw
                            // nothing.
                            switch(this.allyState[slot]) {
                            case 4:
                                gfx.drawImage(animFrames[this.allyKind[slot]][0], this.allyX[slot], this.allyY[slot], 3);
                                break;
                            case 1:
                            case 2:
                            case 3:
                                gfx.drawImage(animFrames[this.allyKind[slot]][1], this.allyX[slot], this.allyY[slot], 3);
                                break;
                            default:
                                break;
                            }
                            break;
                        case 40:
                        case 41:
                        case 42:
                        case 50:
                            gfx.drawImage(animFrames[this.allyKind[slot]][this.cameraX % 20 / 10], this.allyX[slot], this.allyY[slot], 3);
                            break;
                        case 46:
                            gfx.drawImage(animFrames[this.allyKind[slot]][this.cameraX % 4 / 2], this.allyX[slot], this.allyY[slot], 3);
                            break;
                        default:
                            break;
                        }

                        if (this.alive2[slot]) {
                            // The spark plays at 3 ticks per frame, and the overlay ends as soon
                            // as frame 4 is reached, about 12 ticks after the hit.
                            gfx.drawImage(hitEffectImages[this.cursorX][this.allyAnim[slot] / 3 % 5], this.allyX[slot] - this.allyWidth[slot] / 2, this.allyY[slot], 3);
                            this.allyAnim[slot]++;
                            if (this.allyAnim[slot] / 3 % 5 == 4) {
                                this.allyAnim[slot] = 0;
                                this.alive2[slot] = false;
                            }
                        }

                        // For these kinds the critical flag only lasts until the next paint.
                        this.allyCritical[slot] = false;
                    } else if (this.allyFlash[slot] < 18) {
                        drawPlayerFrame(gfx, this.allyFlash[slot], this.allyX[slot], this.allyY[slot]);
                        this.allyFlash[slot]++;
                    }
                }
            }

            for(i = 0; i < this.dropPoints.size(); ++i) {
                int[] pt = (int[])this.dropPoints.elementAt(i);
                // Anchor 3 is HCENTER | VCENTER, so each drop point marks the centre of the image.
                gfx.drawImage(this.bgImage, pt[0], pt[1], 3);
            }

            for(i = 9; i >= 0; --i) {
                // Bonus slots whose type is above 4 stay active but are not drawn.
                if (this.bonusActive[i] && this.bonusType[i] <= 4) {
                    gfx.drawImage(itemImages2[this.bonusType[i]][0], this.bonusX[i], this.bonusY[i], 3);
                }
            }

            // bullet hits against enemies and the boss
            this.enabledSteps[2] = false;
            // enabledSteps[2] is cleared here and set again by any live kind-5 shot below, so it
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
                        if (this.atkValues[i] / 10 < -10 || this.bulletVx[i] / 10 < 0 || this.bulletVx[i] / 10 > screenWidth) {
                            this.bulletActive[i] = false;
                            break;
                        }

                        for(slot = 0; slot < 20; ++slot) {
                            if (this.alive[slot] && Math.abs(this.bulletVx[i] / 10 - this.allyX[slot]) <= this.allyWidth[slot] >> 1 && Math.abs(this.atkValues[i] / 10 - this.allyY[slot]) <= this.allyHeight[slot] >> 1) {
                                this.bulletActive[i] = false;
                                // A target with HP already at or below zero is finished by the
                                // next hit instead of being damaged, so it dies on the hit after
                                // its HP runs out.
                                if (this.allyHp[slot] <= 0) {
                                    this.finishSlot(slot);
                                } else {
                                    this.alive2[slot] = true;
                                    if (this.bulletKind[i] == 0) {
                                        // Kind 0 damage grows with combo: at combo 2 a hit removes
                                        // 6 + 2 * 3 = 12 HP; other straight kinds always remove 6.
                                        this.allyHp[slot] -= 6 + this.combo * 3;
                                    } else {
                                        this.allyHp[slot] -= 6;
                                    }

                                    if (i <= 39) {
                                        if (this.cameraX % 4 < 2) {
                                            gfx.drawImage(hitEffectImages[this.cursorX][1], this.bulletVx[i] / 10, this.atkValues[i] / 10, 3);
                                        } else {
                                            gfx.drawImage(hitEffectImages[this.cursorX][2], this.bulletVx[i] / 10, this.atkValues[i] / 10, 3);
                                        }
                                    }
                                }
                            }
                        }

                        // The boss can be hit only while both engaged and triggered; its box is
                        // the hitBoxes half-extent for its type around posX and posY.
                        if (this.currentBoss.engaged && this.currentBoss.triggered && Math.abs(this.bulletVx[i] / 10 - this.currentBoss.posX) <= this.hitBoxes[this.currentBoss.bossType - 1][0] && Math.abs(this.atkValues[i] / 10 - this.currentBoss.posY) <= this.hitBoxes[this.currentBoss.bossType - 1][1]) {
                            this.bulletActive[i] = false;
                            Boss.takeDamage(this.currentBoss, 6);
                            if (this.cameraX % 4 < 2) {
                                gfx.drawImage(hitEffectImages[this.cursorX][1], this.bulletVx[i] / 10, this.atkValues[i] / 10, 3);
                            } else {
                                gfx.drawImage(hitEffectImages[this.cursorX][2], this.bulletVx[i] / 10, this.atkValues[i] / 10, 3);
                            }
                        }
                        break;
                    case 3:
                    case 4:
                        // Kinds 3 and 4 stay alive while their enabledSteps flag is set. They are
                        // removed once it clears, and if direction is 1 the prompt moves to its
                        // second text and the dialog strip is shown.
                        if (!this.enabledSteps[this.bulletKind[i] - 3]) {
                            this.bulletActive[i] = false;
                            if (this.direction == 1) {
                                this.loaded = true;
                                this.direction = 2;
                            }
                            break;
                        }

                        // While active, these kinds damage every live slot each frame, regardless
                        // of position.
                        for(slot = 0; slot < 20; ++slot) {
                            if (this.alive[slot]) {
                                if (this.allyHp[slot] <= 0) {
                                    this.finishSlot(slot);
                                } else {
                                    this.alive2[slot] = true;
                                    this.allyHp[slot] -= 6;
                                }
                            }
                        }

                        // Against the boss the box is widened by 48 pixels on each axis.
                        if (this.currentBoss.engaged && this.currentBoss.triggered && Math.abs(this.bulletVx[i] / 10 - this.currentBoss.posX) <= this.hitBoxes[this.currentBoss.bossType - 1][0] + 48 && Math.abs(this.atkValues[i] / 10 - this.currentBoss.posY) <= this.hitBoxes[this.currentBoss.bossType - 1][1] + 48) {
                            Boss.takeDamage(this.currentBoss, 6);
                        }
                        break;
                    case 5:
                        this.enabledSteps[2] = true;
                        // Kind 5 is a tall beam reaching 66 pixels above and below its point; it
                        // is removed once even its lower end is past the top edge.
                        if (this.atkValues[i] / 10 + 66 < 0) {
                            this.bulletActive[i] = false;
                            break;
                        }

                        for(slot = 0; slot < 20; ++slot) {
                            if (this.alive[slot] && Math.abs(this.bulletVx[i] / 10 - this.allyX[slot]) <= (this.allyWidth[slot] >> 1) + 8 && Math.abs(this.atkValues[i] / 10 - this.allyY[slot]) <= (this.allyHeight[slot] >> 1) + 66) {
                                if (this.allyHp[slot] <= 0) {
                                    this.finishSlot(slot);
                                } else {
                                    this.alive2[slot] = true;
                                    this.allyHp[slot] -= 6;
                                }
                            }
                        }

                        if (this.currentBoss.engaged && this.currentBoss.triggered && Math.abs(this.bulletVx[i] / 10 - this.currentBoss.posX) <= this.hitBoxes[this.currentBoss.bossType - 1][0] + 8 && Math.abs(this.atkValues[i] / 10 - this.currentBoss.posY) <= this.hitBoxes[this.currentBoss.bossType - 1][1] + 66) {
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
                        // combo - 1 > 3 means combo above 4: combos 1 to 4 use rows 0 to 3 and any
                        // higher combo keeps row 3.
                        if (this.combo - 1 > 3) {
                            gfx.drawImage(characterImages[3][this.cameraX / 8 % 3], this.bulletVx[i] / 10, this.atkValues[i] / 10, 3);
                        } else {
                            gfx.drawImage(characterImages[this.combo - 1][this.cameraX / 8 % 3], this.bulletVx[i] / 10, this.atkValues[i] / 10, 3);
                        }
                        break;
                    case 1:
                        gfx.drawImage(ghostImages[0][this.cameraX / 16 % 3], this.bulletVx[i] / 10, this.atkValues[i] / 10, 3);
                        // falls through: kind 1 also draws the item image
                    case 2:
                        gfx.drawImage(itemImages[0][0], this.bulletVx[i] / 10, this.atkValues[i] / 10, 3);
                        break;
                    case 3:
                        // Kinds 3 and 4 are drawn centred on the screen whatever their stored
                        // position.
                        drawLayer(gfx, this.bullets, screenWidth / 2, screenHeight / 2, this.cameraX / 4 % ((short[])this.bullets.elementAt(1)).length, -1);
                        break;
                    case 4:
                        drawLayer(gfx, this.effects, screenWidth / 2, screenHeight / 2, this.cameraX / 4 % ((short[])this.effects.elementAt(1)).length, -1);
                        break;
                    case 5:
                        gfx.drawImage(bulletImage[0], this.bulletVx[i] / 10, this.atkValues[i] / 10, 3);
                        break;
                    case 10:
                        gfx.drawImage(bossImages[0], this.bulletVx[i] / 10, this.atkValues[i] / 10, 3);
                        break;
                    case 11:
                        gfx.drawImage(bossImages[1], this.bulletVx[i] / 10, this.atkValues[i] / 10, 3);
                        break;
                    case 12:
                        if (this.cameraX % 4 < 2) {
                            gfx.drawImage(bossImages[2], this.bulletVx[i] / 10, this.atkValues[i] / 10, 3);
                        } else {
                            gfx.drawImage(bossImages[3], this.bulletVx[i] / 10, this.atkValues[i] / 10, 3);
                        }
                        break;
                    default:
                        break;
                    }
                }
            }

            if (this.playerVisible) {
                // While cooldown is positive the player is drawn only on multiples of 5, which
                // makes it blink.
                if (this.cooldown > 0 && this.cooldown % 5 == 0) {
                    drawLayer(gfx, this.effectSprites, this.playerX, this.playerY, this.frame / 4 % ((short[])this.effectSprites.elementAt(1)).length, -1);
                } else if (this.cooldown <= 0) {
                    drawLayer(gfx, this.effectSprites, this.playerX, this.playerY, this.frame / 4 % ((short[])this.effectSprites.elementAt(1)).length, -1);
                    if (this.dialogOpen) {
                        // The banner animation advances one frame every two paints and closes
                        // itself when its last frame is reached.
                        ++this.bannerFrameIndex;
                        gfx.drawImage(this.bannerFrames[this.bannerFrameIndex / 2 % this.bannerFrames.length], this.playerX, this.playerY - 10, 3);
                        if (this.bannerFrameIndex / 2 % this.bannerFrames.length == this.bannerFrames.length - 1) {
                            this.dialogOpen = false;
                            this.bannerFrameIndex = 0;
                        }
                    }

                    if (this.showMessage) {
                        drawOutlinedText(gfx, 0, 16776960, this.message, this.bonusScore, this.comboCount, 17);
                    }
                }

                // At combo 2 or more, two shields flank the player; theme 2 animates them between
                // images 2 and 3.
                if (this.combo >= 2) {
                    if (this.cursorX == 2) {
                        if (this.cameraX % 4 < 2) {
                            gfx.drawImage(shieldImages[2], this.playerX - 10, this.playerY, 3);
                            gfx.drawImage(shieldImages[2], this.playerX + 10, this.playerY, 3);
                        } else {
                            gfx.drawImage(shieldImages[3], this.playerX - 10, this.playerY, 3);
                            gfx.drawImage(shieldImages[3], this.playerX + 10, this.playerY, 3);
                        }
                    } else {
                        gfx.drawImage(shieldImages[this.cursorX], this.playerX - 10, this.playerY, 3);
                        gfx.drawImage(shieldImages[this.cursorX], this.playerX + 10, this.playerY, 3);
                    }
                }
            } else if (this.coins < 40) {
                if (this.coins < 6) {
                    this.drawEnemy(gfx, this.coins, this.playerX, this.playerY);
                    this.playerY -= 2;
                    ++this.playerX;
                } else {
                    this.playerY += this.coins - 1;
                }

                ++this.coins;
            } else if (this.lives > 0) {
                this.playerVisible = true;
                this.coins = 0;
                this.ammoCount = 3;
                this.cooldown = 60;
                this.invulnTimer = 20;
                this.attackPhase = this.invulnTimer >> 1;
                this.bannerOffset = 0;
                this.playerX = -20;
                this.playerY = screenHeight / 2;
                this.shieldCount = this.initialHealth;
                this.dialogOpen = false;
                this.bannerFrameIndex = 0;
                this.barBonus = this.barMax;
            }

            // Enemy shots are drawn from 99 down to 0. Row 2 cycles three frames (cameraX % 6 /
            // 2), row 4 cycles four, and the other rows are still images.
            for(i = 99; i >= 0; --i) {
                if (this.shotActive[i]) {
                    switch(this.frameIndex[i]) {
                    case 0:
                    case 1:
                    case 3:
                        gfx.drawImage(this.bulletImages[this.frameIndex[i]][0], this.shotX[i] / 10, this.shotY[i] / 10, 3);
                        break;
                    case 2:
                        gfx.drawImage(this.bulletImages[this.frameIndex[i]][this.cameraX % 6 / 2], this.shotX[i] / 10, this.shotY[i] / 10, 3);
                        break;
                    case 4:
                        gfx.drawImage(this.bulletImages[this.frameIndex[i]][this.cameraX % 8 / 2], this.shotX[i] / 10, this.shotY[i] / 10, 3);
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
                    gfx.drawString("\u6e38\u620f\u7ed3\u675f", screenWidth / 2, screenHeight / 2, 17);
                }

                ++this.blinkTimer;
            }

            // Exit sequence: cameraY counts down from 100, and below 70 the player rises faster as
            // it falls; at cameraY 50 it moves up (70 - 50) / 10 = 2 pixels per frame. The
            // sequence ends when cameraY reaches 0 or the player is off the top.
            if (this.exitRequested) {
                if (this.cameraY > 0) {
                    --this.cameraY;
                }

                if (this.cameraY < 70 && this.playerY + 10 > 0) {
                    this.playerY -= (70 - this.cameraY) / 10;
                }

                if (this.cameraY <= 0 || this.playerY + 10 < 0) {
                    // saveVersion below 3 goes to scene 5, and the last version goes to scene 6
                    // and records the score.
                    if (this.saveVersion < 3) {
                        this.setScene((byte)5);
                    } else {
                        this.setScene((byte)6);
                        this.insertScore();
                    }
                }
            }

            if (this.hasBonus && this.saveVersion == 1) {
                this.drawLayer(gfx, this.mapLayerA, this.cloudData[0][1], this.cloudData[0][2], this.cloudData[0][0], -1);
            }

            this.drawLayer(gfx, this.centerSprites, screenWidth >> 1, screenHeight >> 1, 0, -1);
            // Left bar width scales shieldCount against initialHealth, which must be non-zero. For
            // example, 30 of 60 with barWidth2 50 gives 25.
            i = this.shieldCount * this.barWidth2 / this.initialHealth;
            short[] par1 = new short[]{(short)((screenWidth >> 1) - this.barWidth2), (short)(screenHeight - 50), (short)i, (short)screenHeight};
            this.drawLayerClipped(gfx, this.centerSprites, screenWidth >> 1, screenHeight >> 1, 1, 0, par1);
            // The right bar empties from its outer end inward. With barBonus at half of barMax and
            // bonusWidth2 50, idx is 25 and the clip starts at centre + 25.
            idx = this.barBonus * this.bonusWidth2 / this.barMax;
            short[] par2 = new short[]{(short)((screenWidth >> 1) + (this.bonusWidth2 - idx)), (short)(screenHeight - 50), (short)((screenWidth >> 1) + this.bonusWidth2), (short)screenHeight};
            this.drawLayerClipped(gfx, this.centerSprites, screenWidth >> 1, screenHeight >> 1, 1, 1, par2);
            this.drawLayer(gfx, this.centerSprites, screenWidth >> 1, screenHeight >> 1, 2, -1);
            if (this.gameOver) {
                gfx.drawImage(this.image, 0, 0, 0);
            }

            if (this.loaded) {
                // The dialog strip is clipped to one text line plus 10 pixels, starting 40 pixels
                // down; the prompt depends on direction.
                gfx.setClip(0, 40, screenWidth, this.lineHeight + 10);
                gfx.drawImage(this.dialogImage, 0, 40, 0);
                if (this.direction == 1) {
                    drawOutlinedText(gfx, 0, -1, "\u63090\u952e\u91ca\u653e\u6280\u80fd", screenWidth >> 1, 45, 17);
                } else if (this.direction == 2) {
                    drawOutlinedText(gfx, 0, -1, "\u6309#\u8fdb\u5165/\u9000\u51fa\u5143\u795e\u7cfb\u7edf", screenWidth >> 1, 45, 17);
                }
            }

            // Cutscene text box: black bars of cellSize height, and a three-piece frame whose
            // middle piece is clipped to barWidth. atx serves as the box height and aty as the x
            // where the middle piece begins, and the label is centred vertically in the box.
            if (this.animState == this.defaultSpeed) {
                gfx.setColor(0);
                gfx.setClip(0, 0, screenWidth, screenHeight);
                gfx.fillRect(0, 0, screenWidth, cellSize);
                gfx.fillRect(0, screenHeight - cellSize, screenWidth, cellSize);
                int atx = shapeMaxY(this.hudSprites, 0, 0);
                int aty = shapeMaxX(this.hudSprites, 0, 1);
                short[] par4 = new short[]{(short)aty, (short)(screenHeight - cellSize - atx), (short)(aty + this.barWidth), (short)(screenHeight - cellSize)};
                drawLayer(gfx, this.hudSprites, 0, screenHeight - cellSize, 0, -1);
                drawLayerClipped(gfx, this.hudSprites, aty, screenHeight - cellSize, 1, -1, par4);
                drawLayer(gfx, this.hudSprites, aty + this.barWidth, screenHeight - cellSize, 2, -1);
                drawLabelText(gfx, this.label, aty, screenHeight - cellSize - atx + (atx - this.lineHeight) / 2, 16777215, 0, 0);
                int textY = screenHeight - cellSize;

                // Lines are shown up to charIndex, at most lines.length of them, each lineHeight
                // below the previous one.
                for(int n = 0; n < this.charIndex + 1; ++n) {
                    if (n >= this.lines.length) {
                        break;
                    }

                    drawStyledText(gfx, this.lines[n], 11, textY + 3, 0, -1, !this.animateText, n);
                    textY += this.lineHeight;
                }
            }

        }
    }

}

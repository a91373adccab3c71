/*
 * Runs a J2ME game loop on its own thread. run() steps a state machine on screenState about every
 * 30 ms, then repaints and sleeps out the rest of the frame. State 0 waits for the shared resource
 * loader and then calls setScene(1). State 7 loads stage data in paged phases and resets the play
 * fields before calling setScene(3). State 3 moves the player, ticks timers, fires and moves
 * bullets and runs the enemy updates, and state 10 types out text before returning to 7.
 * hideNotify and showNotify pause and restore music around visibility changes, and clearing active
 * ends the loop and destroys the midlet.
 */
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas implements Runnable {
    private boolean running = false;
    private static int initialLives = 3;
    private String serverUrl = "http://portal.example/gamecms/go/jpgd";
    /**
     * Static and null at first, so it must be assigned before the loop reaches state 0, which
     * calls update() and release() on it.
     */
    private static ResourceLoader resourceLoader = null;
    private Player player;
    private Random random = new Random();
    private Image image = null;
    /**
     * When animState equals defaultSpeed, state 3 only advances the typed text and skips all
     * gameplay for that frame.
     */
    private byte animState;
    private int animTick;
    /**
     * Used for the player clamps in state 3 and for the start position screenHeight >> 1, which is
     * 160 at the default height.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    private byte level;
    private int score;
    private int lives;
    private int ammoCount;
    /**
     * The loop in run() repeats while this is true, and shutdown of the midlet follows once it
     * turns false.
     */
    boolean active;
    private boolean gameOver;
    /**
     * State 10 nulls both slots before it calls setScene(7).
     */
    private static Image[] uiImages = new Image[2];

    private byte dirY;
    private byte phase;
    private byte defaultSpeed;

    /**
     * Computed once at class load: 320 / 5 = 64. Assigning screenHeight later does not change it,
     * and state 10 counts frameTick up to this value before typing starts.
     */
    private static int cellSize = screenHeight / 5;
    /**
     * Incremented once per loop pass, and the text typing reveals a character only when frame % 3
     * == 0.
     */
    private int frame;
    private Vector effectSprites = new Vector();
    private byte screenState;
    private boolean hasSaved;
    private Vector bullets = new Vector();
    private Vector bulletSprites = new Vector();
    private Vector hudSprites = new Vector();
    /**
     * Only the first enabled entry is handled each gameplay frame, and animTick is shared by all
     * entries.
     */
    private boolean[] enabledSteps;
    private Vector bulletTableList;
    private Vector dialogs;
    private Vector buttonLayers;
    private Vector centerSprites;
    private int playerX;
    private int playerY;
    private boolean playerVisible;
    private int coins;
    private int invulnTimer;
    private int cooldown;
    private int attackPhase;
    private int bannerOffset;
    private int frameCounter2;
    private int fadeAlpha;
    private int cameraX;
    private boolean moveLeft;
    private boolean flashing;
    private boolean exiting;
    private boolean jumping;
    /**
     * The stage reset in state 7 writes indices 0..19 of alive, allyFlash and enemyTypes, so these
     * arrays must hold at least 20 entries.
     */
    private boolean[] alive;
    private int[] enemyTypes;
    private int[] allyFlash;
    private int playerSpeed;
    private int cursorX;
    /**
     * The stage reset clears 100 entries here and 10 in bonusActive.
     */
    private boolean[] shotActive;
    private boolean[] bonusActive;
    private boolean bossAlive;
    private boolean exitRequested;
    private int combo;
    /**
     * The bullet slots use indices 0..39 in the motion loop and in the reset, so bulletActive,
     * bulletKind, bulletVx, atkValues, bulletDX and bulletDY each need 40 entries.
     */
    private boolean[] bulletActive;
    private int[] bulletKind;
    private int[] bulletVx;
    private int[] atkValues;
    private int[] bulletDX;
    private int[] bulletDY;
    private int initialHealth;
    private int barMax;
    private long lastTapTime;
    private int shieldCount;
    private int barBonus;
    private int pageIndex;
    private int cleanupFrame;
    private byte saveVersion;
    private boolean hasBonus;
    private boolean muted;
    private boolean confirmed;
    private int choiceCount;
    byte mode;
    /**
     * charIndex selects the current line and charIndex2 counts its revealed characters. lineIndex
     * rises once, when the last line finishes and animateText is set.
     */
    private String[] lines;
    private int lineIndex;
    private int charIndex;
    private int charIndex2;
    private int cursorX2;
    private int centerShapeX;
    private boolean animateText;
    private int barWidth2;
    private int maxProgress;
    private int loadProgress;
    private boolean showMessage;
    private int menuScroll;
    private int comboCount;
    private int dashFrame;
    /**
     * Static and shared by two states: state 10 counts it up, and state 3 counts it down by 2
     * while cursorX2 is 3.
     */
    private static int frameTick = 0;
    private GameMidlet app;

    public final void run() {
        long lastFrameTime;
        // Frame budget in milliseconds, which gives at most about 33 frames a second.
        long l = 30L;

        while (active) {
            lastFrameTime = System.currentTimeMillis();
            Thread.yield();
            GameCanvas canvas = this;
            switch (screenState) {
                case 0:
                    resourceLoader.update();
                    // Once loading has stopped, the loader and any open Player are released first,
                    // so the music loaded next does not run alongside the old one.
                    if (!ResourceLoader.loading) {
                        resourceLoader.release();
                        if (canvas.player != null) {
                            canvas.player.close();
                            canvas.player = null;
                        }
                        System.gc();
                        canvas.loadStep(0, true, 999);
                        canvas.setScene((byte) 1);
                        canvas.cleanupFrame = 0;
                        canvas.choiceCount = 0;
                        canvas.loadMusic();
                        // Music restarts only if it was on, so a muted state survives the loading
                        // screen.
                        if (canvas.running) {
                            canvas.startMusic();
                        }
                    }
                    break;
                case 3: {
                    // The typing reveals one character every 3 frames. A three-character line
                    // moves on after two reveals, because charIndex2 reaching length - 1 (2)
                    // advances to the next line. An empty line advances at once, and finishing the
                    // last line sets animateText so the block stops running.
                    if (canvas.animState == canvas.defaultSpeed) {
                        if (!canvas.animateText && canvas.frame % 3 == 0) {
                            if (canvas.charIndex2 < canvas.lines[canvas.charIndex].length()) {
                                canvas.charIndex2++;
                            }
                            if (canvas.charIndex2 >= canvas.lines[canvas.charIndex].length() - 1) {
                                if (canvas.charIndex < canvas.lines.length - 1) {
                                    canvas.charIndex++;
                                    canvas.charIndex2 = 0;
                                }
                                if (canvas.charIndex >= canvas.lines.length - 1 && canvas.charIndex2 >= canvas.lines[canvas.charIndex].length() - 1) {
                                    canvas.animateText = true;
                                    canvas.lineIndex++;
                                }
                            }
                        }
                        // This break makes the text mode exclusive, so none of the movement or
                        // timer code below runs in that frame.
                        break;
                    }
                    // frameCounter2 falls by fadeAlpha every gameplay frame. The stage reset sets
                    // fadeAlpha to 2, and setScrollSpeed changes it.
                    canvas.frameCounter2 -= canvas.fadeAlpha;
                    // cursorX2 is 3 only after state 10 hands over to state 7. Here the frame only
                    // counts frameTick down by 2, so from 162 it takes 81 frames before cursorX2
                    // becomes 0 and play resumes.
                    if (canvas.cursorX2 == 3) {
                        if (frameTick > 0) {
                            frameTick -= 2;
                            break;
                        } else {
                            canvas.cursorX2 = 0;
                            break;
                        }
                    }
                    // 玩家移动逻辑（带无敌状态下的特殊移动）
                    GameCanvas canvas1 = canvas;
                    GameCanvas canvas2 = canvas;
                    // While invulnTimer is positive, input is ignored and the player slides right
                    // 4 px a frame. After a stage reset (timer 20, playerX 20) this gives 20 moves
                    // and ends at playerX 100.
                    if (canvas.invulnTimer > 0) {
                        canvas2.playerX += 4;
                    } else if (canvas2.playerVisible && canvas2.invulnTimer <= 0) {
                        if (canvas2.moveLeft) {
                            if (canvas2.playerY <= 10) {
                                canvas2.playerY = 10;
                            } else {
                                canvas2.playerY -= canvas2.playerSpeed;
                            }
                        }
                        if (canvas2.flashing) {
                            if (canvas2.playerY >= screenHeight - 10) {
                                canvas2.playerY = screenHeight - 10;
                            } else {
                                canvas2.playerY += canvas2.playerSpeed;
                            }
                        }
                        if (canvas2.exiting) {
                            if (canvas2.playerX <= 7) {
                                canvas2.playerX = 7;
                            } else {
                                canvas2.playerX -= canvas2.playerSpeed;
                            }
                        }
                        if (canvas2.jumping) {
                            if (canvas2.playerX >= screenWidth - 7) {
                                canvas2.playerX = screenWidth - 7;
                            } else {
                                canvas2.playerX += canvas2.playerSpeed;
                            }
                        }
                    }

                    GameCanvas canvas3 = canvas1;
                    // Runs for 15 frames, each lowering comboCount by 2 (30 in total) and copying
                    // playerX into menuScroll, then clears showMessage.
                    if (canvas1.showMessage) {
                        if (canvas3.dashFrame < 15) {
                            canvas3.dashFrame++;
                            canvas3.comboCount -= 2;
                            canvas3.menuScroll = canvas3.playerX;
                        } else {
                            canvas3.showMessage = false;
                        }
                    }

                    // 更新无敌计时器、冷却、攻击阶段、连击等状态
                    if (canvas1.invulnTimer > 0) {
                        canvas1.invulnTimer--;
                    }
                    if (canvas1.cooldown > 0) {
                        canvas1.cooldown--;
                    }
                    // attackPhase drops every frame. With cursorX 0, updateAttackPattern runs
                    // every frame and attackPhase reloads to 8 when it goes negative. Other
                    // cursorX values call it only once attackPhase is negative, and this branch
                    // does not reload attackPhase itself.
                    canvas1.attackPhase--;
                    if (canvas1.cursorX == 0) {
                        canvas1.updateAttackPattern();
                        if (canvas1.attackPhase < 0) {
                            canvas1.attackPhase = 8;
                        }
                    } else if (canvas1.attackPhase < 0) {
                        canvas1.updateAttackPattern();
                    }
                    // Once a second while gameOver holds, barBonus drops by one. From 3 it takes
                    // three ticks to reach 0 and a fourth to clear gameOver. lastTapTime is reset
                    // on every tick.
                    if (canvas1.gameOver && System.currentTimeMillis() - canvas1.lastTapTime >= 1000L) {
                        if (canvas1.barBonus > 0) {
                            canvas1.barBonus--;
                        } else {
                            canvas1.barBonus = 0;
                            canvas1.gameOver = false;
                        }
                        canvas1.lastTapTime = System.currentTimeMillis();
                    }
                    // With combo at 2 or more, bannerOffset counts down and at 0 fires a pair of
                    // bullets 40 px apart vertically, then reloads to 10. After a stage reset the
                    // first pair comes after 20 frames. A cursorX outside 0..2 fires nothing and
                    // leaves bannerOffset at 0.
                    if (canvas1.combo >= 2) {
                        if (canvas1.bannerOffset > 0) {
                            canvas1.bannerOffset--;
                        }
                        GameCanvas canvas4;
                        if (canvas1.bannerOffset == 0) {
                            canvas4 = canvas1;
                            switch (canvas1.cursorX) {
                                case 0:
                                    canvas4.spawnBullet(10, 50, 0, canvas4.playerX - 10, canvas4.playerY - 20 - 22);
                                    canvas4.spawnBullet(10, 50, 0, canvas4.playerX - 10, canvas4.playerY + 20 - 22);
                                    canvas4.bannerOffset = 10;
                                    break;
                                case 1:
                                    canvas4.spawnBullet(11, 30, 0, canvas4.playerX - 10, canvas4.playerY - 20 - 22);
                                    canvas4.spawnBullet(11, 30, 0, canvas4.playerX - 10, canvas4.playerY + 20 - 22);
                                    canvas4.bannerOffset = 10;
                                    break;
                                case 2:
                                    canvas4.spawnBullet(12, 50, 0, canvas4.playerX - 10, canvas4.playerY - 20 - 22);
                                    canvas4.spawnBullet(12, 50, 0, canvas4.playerX - 10, canvas4.playerY + 20 - 22);
                                    canvas4.bannerOffset = 10;
                                    break;
                            }
                        }
                    }

                    // 更新子弹运动轨迹
                    GameCanvas canvas4 = canvas1;
                    // Each active slot adds its per-frame step to bulletVx and atkValues. Kind 5
                    // also bends its vertical step: slot 7 lowers bulletDY by 2 each frame, and
                    // slot 10 (a multiple of 5) by 1.
                    for (int i1 = 39; i1 >= 0; i1--) {
                        if (!canvas4.bulletActive[i1]) {
                            continue;
                        }
                        if (canvas4.bulletKind[i1] == 5) {
                            canvas4.bulletDY[i1] -= (i1 % 5 == 0 ? 1 : i1 % 5);
                        }
                        canvas4.bulletVx[i1] += canvas4.bulletDX[i1];
                        canvas4.atkValues[i1] += canvas4.bulletDY[i1];
                    }
                    int i1 = 0;
                    // Only the first enabled entry is processed, because the break leaves the
                    // loop. Any enabled entry clears every shotActive flag. Entry 0 turns off once
                    // animTick reaches 70 and entry 1 at 89, and animTick rises in either case
                    // without being reset here.
                    while (i1 < canvas1.enabledSteps.length) {
                        if (!canvas1.enabledSteps[i1]) {
                            i1++;
                            continue;
                        }
                        for (int idx2 = 0; idx2 < canvas1.shotActive.length; idx2++) {
                            canvas1.shotActive[idx2] = false;
                        }
                        switch (i1) {
                            case 0:
                                if (canvas1.animTick >= 70) {
                                    canvas1.enabledSteps[0] = false;
                                }
                                break;
                            case 1:
                                if (canvas1.animTick >= 89) {
                                    canvas1.enabledSteps[1] = false;
                                }
                                break;
                        }
                        canvas1.animTick++;
                        break;
                    }

                    // 计时期间每 4 帧才更新一次
                    if (canvas.gameOver) {
                        if (canvas.cameraX % 4 == 0) {
                            canvas.updateBoss();
                            canvas.updateStage();
                            canvas.updateFloatingObjects();
                            canvas.checkEnemyHits();
                            canvas.updateLayers();
                        }
                    } else {
                        canvas.updateBoss();
                        canvas.updateStage();
                        canvas.updateFloatingObjects();
                        canvas.checkEnemyHits();
                        canvas.updateLayers();
                    }
                    break;
                }
                case 7: {
                    if (canvas.dirY != 12) {
                        canvas.startMusic();
                    }
                    GameCanvas canvas1 = canvas;
                    // Loads the three tile layers into dialogs, buttonLayers and hudSprites,
                    // advancing progress by 10, 50, 30 and 30 (120 in total), then calls
                    // setScene(10).
                    if (canvas.confirmed) {
                        // 加载过程中的进度更新
                        GameCanvas canvas2 = canvas1;
                        canvas1.advanceLoading(10);
                        canvas2.loadTileLayer(12, canvas2.dialogs, true);
                        canvas2.advanceLoading(50);
                        canvas2.loadTileLayer(13, canvas2.buttonLayers, true);
                        canvas2.advanceLoading(30);
                        canvas2.loadTileLayer(14, canvas2.hudSprites, true);
                        canvas1.advanceLoading(30);
                        canvas1.confirmed = false;
                        canvas1.setScene((byte) 10);
                    } else if (canvas1.dirY == 12) {
                        canvas1.loadStep(0, true, 999);
                        canvas1.setScene((byte) 1);
                    } else {
                        // Phase 0 runs loadStep(2, false, 999) once. Phases 1 and 2 call loadStep
                        // page by page until it returns true, and phase 2 then fills progress to
                        // maxProgress and calls saveProgress().
                        switch (canvas1.phase) {
                            case 0:
                                // 加载第一步数据
                                canvas1.loadStep(2, false, 999);
                                canvas1.pageIndex = -1;
                                canvas1.phase++;
                                break;
                            case 1:
                                boolean flag = canvas1.loadStep(1, true, canvas1.pageIndex);
                                if (flag) {
                                    canvas1.pageIndex = -1;
                                    canvas1.phase++;
                                }
                                break;
                            case 2:
                                boolean flag1 = canvas1.loadStep(2, true, canvas1.pageIndex);
                                if (flag1) {
                                    canvas1.phase++;
                                    canvas1.advanceLoading(canvas1.maxProgress);
                                    canvas1.saveProgress();
                                }
                                break;
                        }
                        // Runs after the switch, so the -1 set at a phase change becomes page 0 on
                        // the next frame.
                        canvas1.pageIndex++;

                        // Play begins only when progress is full and all three phases are done.
                        if (canvas1.loadProgress >= canvas1.maxProgress && canvas1.phase == 3) {
                            GameCanvas canvas2 = canvas1;
                            // State 10 copies level into saveVersion just before calling
                            // setScene(7), so that path always takes this fresh-run branch. It
                            // resets score, lives and ammo and reads the starting health and bar
                            // values from bulletTableList.
                            if (canvas1.saveVersion == canvas2.level) {
                                canvas2.hasSaved = true;
                                canvas2.score = 0;
                                canvas2.lives = 3;
                                canvas2.ammoCount = 3;
                                canvas2.cursorX = 0;
                                canvas2.combo = 1;
                                String[] out = {""};
                                readLayerValue(canvas2.bulletTableList, 0, 0, 0, out, false);
                                // parseInt throws NumberFormatException if the stored value is not
                                // a number, and nothing in run() catches it.
                                canvas2.initialHealth = Integer.parseInt(out[0]);
                                readLayerValue(canvas2.bulletTableList, 0, 1, 0, out, false);
                                canvas2.barMax  = Integer.parseInt(out[0]);
                                canvas2.shieldCount  = canvas2.initialHealth;
                                canvas2.barBonus  = canvas2.barMax ;
                            }
                            // These per-stage resets happen on every entry to play, fresh run or
                            // not. The player starts at (20, screenHeight / 2) with the 20-frame
                            // slide, fire delay and attack delay all pending.
                            canvas2.clearMoveFlags();
                            canvas2.playerVisible = true;
                            canvas2.coins = 0;
                            canvas2.invulnTimer = 20;
                            canvas2.attackPhase = 20;
                            canvas2.bannerOffset = 20;
                            canvas2.playerX = 20;
                            canvas2.playerY = screenHeight >> 1;
                            canvas2.hasBonus = false;
                            canvas2.cameraX = 0;
                            canvas2.frameCounter2 = 0;
                            int fadeStart = 2;
                            GameCanvas canvas3 = canvas2;
                            canvas2.fadeAlpha = fadeStart;
                            canvas2.mode = -1;
                            canvas2.centerShapeX = canvas2.shapeMaxX(canvas2.centerSprites, 1, 0);
                            canvas2.barWidth2 = canvas2.shapeMaxX(canvas2.centerSprites, 1, 1);
                            canvas2.bossAlive = false;
                            canvas2.exitRequested = false;
                            // Every enemy, bullet, shot and bonus slot is emptied, so nothing from
                            // the last stage survives into the new one. The value 99 marks a
                            // cleared type and flash entry.
                            for (int j = 0; j < canvas2.enabledSteps.length; j++) {
                                canvas2.enabledSteps[j] = false;
                            }
                            for (int j = 0; j < 40; j++) {
                                canvas2.bulletActive[j] = false;
                            }
                            for (int j = 0; j < 20; j++) {
                                canvas2.alive[j] = false;
                                canvas2.allyFlash[j] = 99;
                                canvas2.enemyTypes[j] = 99;
                            }
                            for (int j = 0; j < 100; j++) {
                                canvas2.shotActive[j] = false;
                            }
                            for (int j = 0; j < 10; j++) {
                                canvas2.bonusActive[j] = false;
                            }
                            canvas1.pageIndex = -1;
                            canvas1.setScene((byte) 3);
                        }
                    }
                    break;
                }
                case 10:
                    // A negative cursorX2 leaves this state idle. Otherwise it waits 64 frames
                    // (cellSize) before typing, or, when cursorX2 is 2, raises frameTick by 2
                    // until it passes screenHeight / 2.
                    if (canvas.cursorX2 >= 0) {
                        GameCanvas canvas1 = canvas;
                        if (canvas.cursorX2 != 2) {
                            if (frameTick < cellSize) {
                                frameTick++;
                                break;
                            }
                            if (!canvas1.animateText && canvas1.frame % 3 == 0) {
                                if (canvas1.charIndex2 < canvas1.lines[canvas1.charIndex].length()) {
                                    canvas1.charIndex2++;
                                }
                                if (canvas1.charIndex2 >= canvas1.lines[canvas1.charIndex].length() - 1) {
                                    if (canvas1.charIndex < canvas1.lines.length - 1) {
                                        canvas1.charIndex++;
                                        canvas1.charIndex2 = 0;
                                    }
                                    if (canvas1.charIndex >= canvas1.lines.length - 1 && canvas1.charIndex2 >= canvas1.lines[canvas1.charIndex].length() - 1) {
                                        canvas1.animateText = true;
                                        canvas1.lineIndex++;
                                    }
                                }
                            }
                        } else {
                            if (frameTick <= screenHeight / 2) {
                                frameTick += 2;
                                break;
                            }
                            for (int i1 = 0; i1 < uiImages.length; i1++) {
                                uiImages[i1] = null;
                            }
                            canvas1.saveVersion = canvas1.level;
                            // cursorX2 = 3 is the signal that makes state 3 run the frameTick
                            // countdown before play resumes.
                            canvas1.cursorX2 = 3;
                            canvas1.setScene((byte) 7);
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
            if (elapsed < l) {
                try {
                    Thread.sleep(l - elapsed);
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
        this.moveLeft = false;
        this.flashing = false;
        this.exiting = false;
        this.jumping = false;
    }


    /**
     * Saves running in muted so showNotify can restore it, and stops the music only if it was
     * playing. During play (state 3) it calls setScene(8) and drops any held directions.
     */
    public final void hideNotify() {
        muted = running;
        if (running)
            toggleMusic();
        if (screenState == 3) {
            setScene((byte) 8);
            choiceCount = 0;
            clearMoveFlags();
        }
    }

    /**
     * Restores the flag saved by hideNotify before calling startMusic.
     */
    protected final void showNotify() {
        running = muted;
        startMusic();
    }

    /**
     * Sets how far frameCounter2 falls each gameplay frame in state 3, until the next stage reset
     * sets it back to 2.
     */
    final void setScrollSpeed(int v) {
        this.fadeAlpha = v;
    }
}

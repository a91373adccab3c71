/*
 * Jobs 15, 16 and 4: the boss of each stage, stage clear with its save, continuing from that
 * save, and the end of stage 3 with the high-score table. To keep the run short, the test lowers
 * the health of the enemies and bosses on screen to 1; the game's own shots still kill them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * All tests play one game in name order. a_ starts it and beats stage 1, b_ enters stage 2, c_
 * quits and continues, and d_ plays stages 2 and 3.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StageTest {
    @BeforeClass
    public static void start() throws Exception {
        Play.start();
    }

    private static Boss boss() throws Exception {
        // The boss is read afresh on each call because a new stage brings its own boss.
        return (Boss) Play.get("currentBoss");
    }

    private static boolean turretsAlive() throws Exception {
        boolean[] alive = (boolean[]) Play.get("alive");
        int[] kinds = (int[]) Play.get("enemyKind");
        for (int i = 0; i < 20; i++) {
            // As a side effect, this steers the ship to the first live kind 39 enemy's height
            // before returning true, so each pass of the loop lines up a shot at it.
            if (alive[i] && kinds[i] == 39) {
                Play.steerTo(((int[]) Play.get("enemyY"))[i]);
                return true;
            }
        }
        return false;
    }

    /** Plays the current stage until its last boss is beaten and the ship has flown off. */
    private static void beatStage() throws Exception {
        // Each pass sets every enemy's health to 1 and refills the shield. Once no kind 39 enemy
        // remains, the boss's health is cut to 1 only if it is triggered, since takeDamage ignores
        // it otherwise. The loop ends once the screen leaves play.
        Play.playUntil(() -> (Boolean) Play.get("bossAlive"), 60000);
        Play.playUntil(() -> {
            if (Play.num("screenState") != 3) {
                return true;
            }
            java.util.Arrays.fill((int[]) Play.get("enemyHp"), 1);
            Play.set("shieldCount", 600);
            Boss b = boss();
            if (!turretsAlive() && (Boolean) Play.get("bossAlive")) {
                if (b.triggered) {
                    b.health = Math.min(b.health, 1);
                }
                Play.steerTo(Math.max(20, Math.min(300, b.posY)));
            }
            return false;
        }, 90000);
    }

    private static int savedStage() throws Exception {
        RecordStore store = RecordStore.openRecordStore("LDZJ", false);
        int stage = store.getRecord(1)[0];
        store.closeRecordStore();
        return stage;
    }

    @Test
    public void a_bossWaitsForItsTurretsThenTakesDamageAndExplodes() throws Exception {
        Play.newGame();
        Play.playUntil(() -> (Boolean) Play.get("bossAlive"), 60000);
        assertEquals(1, boss().bossType);
        // Once the boss is engaged and past phase 0 but not yet triggered, a hit of 10 still
        // leaves its health unchanged.
        Play.playUntil(() -> boss().engaged && boss().phase > 0, 20000);
        assertFalse(boss().triggered);
        int health = boss().health;
        Boss.takeDamage(boss(), 10);
        assertEquals(health, boss().health);
        beatStage();
        assertTrue(boss().triggered);
        assertTrue(boss().health <= 0);
        // Beating the stage-1 boss leads to screen 5.
        assertEquals(5, Play.num("screenState"));
    }

    @Test
    public void b_stageClearLoadsTheNextStageAndSaves() throws Exception {
        // FIRE on screen 5 loads stage 2 with boss type 2 and saves stage byte 2.
        Play.fire();
        Play.screen(3);
        assertEquals(2, Play.num("stageNumber"));
        assertEquals(2, boss().bossType);
        assertEquals(2, savedStage());
    }

    @Test
    public void c_continueRestoresTheSavedStage() throws Exception {
        // The game is quit through the pause menu, and the score is set to 1 at the title. DOWN
        // then picks continue, so a restored score equal to the score before quitting must come
        // from the save.
        int score = Play.num("score");
        Play.key(Play.LEFT_SOFT);
        Play.action(Canvas.UP);
        Play.fire();
        Play.key(Play.LEFT_SOFT);
        assertEquals(1, Play.num("screenState"));
        Play.set("score", 1);
        Play.action(Canvas.DOWN);
        Play.fire();
        Play.screen(3);
        assertEquals(2, Play.num("stageNumber"));
        assertEquals(score, Play.num("score"));
    }

    @Test
    public void d_lastStageCongratulatesAndRecordsTheScore() throws Exception {
        // Stage 2 is beaten, FIRE moves on to stage 3, and that stage is beaten too. Boss type 4
        // ends the run on screen 6, and the final score is expected to be top of the high-score
        // table before FIRE returns to the title.
        beatStage();
        Play.fire();
        Play.screen(3);
        assertEquals(3, Play.num("stageNumber"));
        beatStage();
        assertEquals(4, boss().bossType);
        assertEquals(6, Play.num("screenState"));
        assertEquals(2, ((java.util.Vector) Play.get("titleAnim")).size());
        assertEquals(Play.num("score"), ((int[]) Play.get("highScores"))[0]);
        Play.fire();
        assertEquals(1, Play.num("screenState"));
    }
}

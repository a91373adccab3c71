/*
 * Jobs 3, 9-14, 17-20: a new game through the story into stage 1, then play with its waves,
 * items, special, spirit mode, dialogue, pause, shop, quitting a run and death, all in one game.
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
 * All tests play one game in name order. a_ starts it, later tests continue in it, j_ quits to the
 * title, and k_ starts a fresh game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    @BeforeClass
    public static void start() throws Exception {
        Play.start();
    }

    private static boolean any(String flags) throws Exception {
        // Returns true as soon as any element of the named boolean array field is set. An empty
        // array gives false.
        for (boolean b : (boolean[]) Play.get(flags)) {
            if (b) {
                return true;
            }
        }
        return false;
    }

    /** The first live enemy slot of a kind, or -1. */
    private static int slotOf(int kind) throws Exception {
        boolean[] alive = (boolean[]) Play.get("alive");
        int[] kinds = (int[]) Play.get("enemyKind");
        // Scans a fixed 20 slots, so both alive and enemyKind must have at least 20 entries.
        for (int i = 0; i < 20; i++) {
            if (alive[i] && kinds[i] == kind) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void a_newGameTypesTheStoryThenLoadsStageOne() throws Exception {
        // Two FIRE presses from the title are expected to reach the story screen (10). Its speaker
        // label is checked there, and then throughStory presses on until play starts.
        Play.fire();
        Play.fire();
        Play.screen(10);
        assertEquals("指挥官", Play.get("label"));
        Play.throughStory();
        assertEquals(1, Play.num("stageNumber"));
        // Stage 1 starts with a shield of 600. Record 1 of "LDZJ" already holds stage byte 1, so a
        // new game saves before it is played.
        assertEquals(600, Play.num("shieldCount"));
        RecordStore store = RecordStore.openRecordStore("LDZJ", false);
        assertEquals(1, store.getRecord(1)[0]);
        store.closeRecordStore();
    }

    @Test
    public void b_firstDialogueEndsWithTheSkillHint() throws Exception {
        // Once the opening dialogue has been pressed through, the skill hint is expected to be
        // shown at hintStep 1.
        Play.until(() -> Play.num("dialogueMode") == Play.num("dialogueModeOn"), 10000);
        assertEquals("指挥官", Play.get("label"));
        Play.skipDialogue();
        assertTrue((Boolean) Play.get("hintShown"));
        assertEquals(1, Play.num("hintStep"));
    }

    @Test
    public void c_shipMovesClampedAndFiresByItself() throws Exception {
        int down = Play.canvas.getKeyCode(Canvas.DOWN);
        // Holding DOWN for 2.5 s pins the ship at y 310, the same bottom edge that steerTo stops
        // at. The ship then returns to mid-screen, and bullets must appear without any fire key
        // being pressed.
        Play.press(down);
        Thread.sleep(2500);
        Play.release(down);
        assertEquals(310, Play.num("playerY"));
        Play.steerTo(160);
        Play.until(() -> any("bulletActive"), 3000);
    }

    @Test
    public void d_wavesComeFromTheListHurtAndDie() throws Exception {
        // Waits until a kind 40 enemy occupies a slot. Any dialogue that opens in the meantime is
        // skipped.
        Play.playUntil(() -> slotOf(40) >= 0, 20000);
        // kind 46 carries an item: steer into its line until a kill leaves the item behind (an item
        // spawns with a life of 500, which stays set when the ship picks it up at once)
        Play.playUntil(() -> {
            int slot = slotOf(46);
            if (slot >= 0) {
                // The target is clamped to 20..300, inside the 10 and 310 edges where steerTo
                // gives up.
                Play.steerTo(Math.max(20, Math.min(300, ((int[]) Play.get("enemyY"))[slot])));
            }
            return java.util.Arrays.stream((int[]) Play.get("bonusLife")).anyMatch(life -> life != 0);
        }, 40000);
        // A shield below 600 shows that the ship has taken a hit.
        Play.playUntil(() -> Play.num("shieldCount") < 600, 30000);
    }

    @Test
    public void e_bonusItemsRaiseWeaponSpecialsAndSpirit() throws Exception {
        // All items are cleared so that only slot 0, set by hand below, is live. It is placed on
        // the ship at zero speed so that it is picked up at once.
        java.util.Arrays.fill((boolean[]) Play.get("bonusActive"), false);
        int weapon = Play.num("weaponType");
        // The loop checks the current weapon, the next weapon (mod 3), then types 3 and 4. For
        // example, with weaponType 2 the types are 2, 0, 3 and 4.
        int[] types = {weapon, (weapon + 1) % 3, 3, 4};
        for (int type : types) {
            ((int[]) Play.get("bonusType"))[0] = type;
            ((int[]) Play.get("bonusLife"))[0] = 100;
            ((int[]) Play.get("bonusDx"))[0] = 0;
            ((int[]) Play.get("bonusDy"))[0] = 0;
            ((int[]) Play.get("bonusX"))[0] = Play.num("playerX");
            ((int[]) Play.get("bonusY"))[0] = Play.num("playerY");
            // Before each pickup, weaponLevel is preset to 6 and spiritTime to 12. A same-weapon
            // pickup must then add at least 1000 points, and type 4 must raise spiritTime to 15.
            Play.set("weaponLevel", 6);
            Play.set("spiritTime", 12);
            int score = Play.num("score");
            int ammo = Play.num("specialCount");
            ((boolean[]) Play.get("bonusActive"))[0] = true;
            // The slot's bonusActive turning false marks the pickup.
            Play.until(() -> !((boolean[]) Play.get("bonusActive"))[0], 3000);
            if (type == weapon) {
                assertTrue(Play.num("score") >= score + 1000);
            } else if (type < 3) {
                assertEquals(type, Play.num("weaponType"));
            } else if (type == 3) {
                assertEquals(ammo + 1, Play.num("specialCount"));
            } else {
                assertEquals(15, Play.num("spiritTime"));
            }
        }
    }

    @Test
    public void f_specialKeySpendsOneSpecialOfTheWeapon() throws Exception {
        // Waits until no special is running and the ship is visible, so the '0' key is not
        // ignored. The special at the current weaponType's index must then start.
        Play.until(() -> !any("specialActive") && (Boolean) Play.get("playerVisible"), 10000);
        int ammo = Play.num("specialCount");
        Play.key('0');
        assertEquals(ammo - 1, Play.num("specialCount"));
        assertTrue(((boolean[]) Play.get("specialActive"))[Play.num("weaponType")]);
    }

    @Test
    public void g_spiritModeDrainsOncePerSecond() throws Exception {
        Play.skipDialogue();
        // '#' toggles spirit mode. A wait of 2.3 s covers at least two whole one-second drains.
        Play.key('#');
        assertTrue((Boolean) Play.get("spiritMode"));
        int spirit = Play.num("spiritTime");
        Thread.sleep(2300);
        assertTrue(Play.num("spiritTime") <= spirit - 2);
        Play.key('#');
        assertFalse((Boolean) Play.get("spiritMode"));
    }

    @Test
    public void h_pauseMenuChoosesAndResumes() throws Exception {
        Play.skipDialogue();
        // The left soft key opens the pause menu (screen 8). UP from 0 wraps to 3, so the menu has
        // four items, and DOWN wraps back to 0.
        Play.key(Play.LEFT_SOFT);
        assertEquals(8, Play.num("screenState"));
        Play.action(Canvas.UP);
        assertEquals(3, Play.num("selectedIndex"));
        Play.action(Canvas.DOWN);
        assertEquals(0, Play.num("selectedIndex"));
        Play.key(Play.RIGHT_SOFT);
        assertEquals(3, Play.num("screenState"));
        // Hiding the canvas during play also opens the pause menu. The last right soft key resumes
        // play for the next test.
        Play.serially(() -> Play.canvas.hideNotify());
        assertEquals(8, Play.num("screenState"));
        Play.key(Play.RIGHT_SOFT);
    }

    @Test
    public void i_shopRefusesWithTooFewPointsAndSells() throws Exception {
        Play.skipDialogue();
        // With 100 points, buying item 1 stops at buyStep 3 and FIRE dismisses it. With 2500
        // points the same item reaches confirmation (step 1), and the left soft key completes it
        // (step 2), leaving 500 points, so it costs 2000.
        Play.set("score", 100);
        Play.key(Play.RIGHT_SOFT);
        assertEquals(14, Play.num("screenState"));
        Play.action(Canvas.DOWN);
        Play.fire();
        assertEquals(3, Play.num("buyStep"));
        Play.fire();
        Play.set("score", 2500);
        int ammo = Play.num("specialCount");
        Play.fire();
        assertEquals(1, Play.num("buyStep"));
        Play.key(Play.LEFT_SOFT);
        assertEquals(2, Play.num("buyStep"));
        assertEquals(ammo + 1, Play.num("specialCount"));
        assertEquals(500, Play.num("score"));
        // the price is checked again for the item under the cursor when the purchase is confirmed
        Play.fire();
        Play.set("score", 2500);
        int lives = Play.num("lives");
        Play.fire();
        // The cursor moves to item 0 after the confirmation opens. Item 0 is refused at 2500
        // points, with lives and score unchanged.
        Play.action(Canvas.UP);
        Play.fire();
        assertEquals(3, Play.num("buyStep"));
        assertEquals(lives, Play.num("lives"));
        assertEquals(2500, Play.num("score"));
        Play.key(Play.RIGHT_SOFT);
        assertEquals(3, Play.num("screenState"));
    }

    @Test
    public void j_quittingARunRecordsTheScore() throws Exception {
        Play.skipDialogue();
        // Item 3 of the pause menu opens the quit question (15). The right soft key backs out to
        // the pause menu, and the left soft key then quits to the title. On the way, 4321 becomes
        // the top entry and is saved to the "baiChi999" store.
        Play.set("score", 4321);
        Play.key(Play.LEFT_SOFT);
        Play.action(Canvas.UP);
        Play.fire();
        assertEquals(15, Play.num("screenState"));
        Play.key(Play.RIGHT_SOFT);
        assertEquals(8, Play.num("screenState"));
        Play.fire();
        Play.key(Play.LEFT_SOFT);
        assertEquals(1, Play.num("screenState"));
        assertEquals(4321, ((int[]) Play.get("highScores"))[0]);
        RecordStore store = RecordStore.openRecordStore("baiChi999", false);
        assertTrue(store.getNumRecords() > 0);
        store.closeRecordStore();
    }

    @Test
    public void k_deathRespawnsThenEndsTheGame() throws Exception {
        Play.newGame();
        Play.skipDialogue();
        // With lives at 2 and a shield of 1, the next hit costs a life. The ship must reappear
        // near the left edge (x below 20) with its shield refilled.
        Play.set("lives", 2);
        Play.set("shieldCount", 1);
        Play.playUntil(() -> Play.num("lives") == 1, 60000);
        Play.until(() -> (Boolean) Play.get("playerVisible"), 10000);
        assertTrue(Play.num("playerX") < 20);
        Play.until(() -> Play.num("shieldCount") > 1, 10000);
        Play.set("shieldCount", 1);
        // The second death leaves 0 lives. Once blinkTimer runs, FIRE returns to the title.
        Play.playUntil(() -> Play.num("lives") == 0, 60000);
        Play.until(() -> Play.num("blinkTimer") > 0, 10000);
        Play.fire();
        assertEquals(1, Play.num("screenState"));
    }
}

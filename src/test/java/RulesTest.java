/*
 * The rules the jobs rest on: text table columns, packed arrays, text wrapping with colour
 * markup, the high-score table, the volume step, the shop's cap, and the boss's damage gate,
 * pattern timing and pause points.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each test calls the running canvas's private methods through Play.call and writes its fields
 * directly, so score, screen and volume change in the live game.
 */
public class RulesTest {
    @BeforeClass
    public static void start() throws Exception {
        Play.start();
    }

    private static Object bossField(Boss boss, String name) throws Exception {
        // Reads a private Boss field by reflection, for values that have no accessible member.
        Field f = Boss.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(boss);
    }

    @Test
    public void tableColumnsReadStringsAndSignedNarrowInts() throws Exception {
        // Name rows of type String[] alternate with packed int rows. Column 0 returns 0 and passes
        // back "spawn" in out[0]. Columns 1 and 2 come back sign-extended (-16 and -32768), while
        // column 3 gives the plain value 0xF0. A second argument of 1 and a fifth column both give
        // 0.
        Vector table = new Vector();
        table.addElement(new String[] {"a", "b", "c", "d"});
        table.addElement(new int[] {1 << 8, 8 << 24 | 8 << 16 | 1, 16 << 24 | 1 << 8 | 1, 4 << 24 | 8 << 16 | 1});
        table.addElement(new String[] {"x", "spawn"});
        table.addElement(new int[] {0xF000, 0x8000});
        String[] out = {""};
        assertEquals(0, Play.call("readTableValue", table, 0, 0, 0, out, false));
        assertEquals("spawn", out[0]);
        assertEquals(-16, Play.call("readTableValue", table, 0, 1, 0, out, false));
        assertEquals(-32768, Play.call("readTableValue", table, 0, 2, 0, out, false));
        assertEquals(0xF0, Play.call("readTableValue", table, 0, 3, 0, out, false));
        assertEquals(0, Play.call("readTableValue", table, 1, 0, 0, out, false));
        assertEquals(0, Play.call("readTableValue", table, 0, 4, 0, out, false));
    }

    @Test
    public void packedArraysTakeTheirLengthFromTheStreamAndZeroGivesNull() throws Exception {
        // The first four bytes hold a length of 0, which gives null. The next four hold a length
        // of 2, followed by the shorts 7 and -1, so the length comes from the stream and not from
        // the call's arguments.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(new byte[] {0, 0, 0, 2, 0, 7, -1, -1}));
        assertNull(Play.call("readArray", in, 0, 1));
        assertArrayEquals(new short[] {7, -1}, (short[]) Play.call("readArray", in, 0, 2));
    }

    @Test
    public void wrapBreaksAtBarsAndWidthAndCarriesTheColour() throws Exception {
        // w is the width of 'a' in the small plain system font, so a width of 3 * w fits exactly
        // three characters. A '$1' colour span that is split across lines is closed and reopened
        // on each piece, and it ends at a bar, which is why "bb" is uncoloured.
        int w = Font.getFont(0, 0, 8).charWidth('a');
        assertArrayEquals(new String[] {"ab", "cd"}, (String[]) Play.call("wrapText", "ab|cd", '|', 1000));
        assertArrayEquals(new String[] {"aaa", "aa"}, (String[]) Play.call("wrapText", "aaaaa", '|', 3 * w));
        assertArrayEquals(new String[] {"$1aaa$", "$1aa$"}, (String[]) Play.call("wrapText", "$1aaaaa$", '|', 3 * w));
        assertArrayEquals(new String[] {"$1aaa$", "$1aa$", "bb"}, (String[]) Play.call("wrapText", "$1aaaaa|bb", '|', 3 * w));
    }

    @Test
    public void highScoresLoadSortedAndInsertKeepsTheTopFive() throws Exception {
        // Expects the store to start empty. loadScores sorts the three records in descending order
        // and pads with zeros to five. Inserting 400 pushes 300 and 100 down and drops a zero, and
        // inserting 0 leaves 0 last. Four records are expected after the three written and the two
        // inserts.
        RecordStore store = RecordStore.openRecordStore("baiChi999", true);
        for (String s : new String[] {"100", "900", "300"}) {
            store.addRecord(s.getBytes(), 0, s.length());
        }
        store.closeRecordStore();
        Play.call("loadScores");
        assertArrayEquals(new int[] {900, 300, 100, 0, 0}, (int[]) Play.get("highScores"));
        Play.set("score", 400);
        Play.call("insertScore");
        assertArrayEquals(new int[] {900, 400, 300, 100, 0}, (int[]) Play.get("highScores"));
        Play.set("score", 0);
        Play.call("insertScore");
        assertEquals(0, ((int[]) Play.get("highScores"))[4]);
        store = RecordStore.openRecordStore("baiChi999", false);
        assertEquals(4, store.getNumRecords());
        // records past the fifth still count: the top five of all of them load
        for (String s : new String[] {"500", "50", "700"}) {
            store.addRecord(s.getBytes(), 0, s.length());
        }
        store.closeRecordStore();
        Play.call("loadScores");
        assertArrayEquals(new int[] {900, 700, 500, 400, 300}, (int[]) Play.get("highScores"));
    }

    @Test
    public void volumeStepIsClampedAndZeroTurnsMusicOff() throws Exception {
        // The volume is clamped to 0..5, so 9 becomes 5 and -2 becomes 0. Any step above 0 turns
        // music on, and 0 turns it off.
        Play.set("volumeLevel", 9);
        Play.call("applyVolume");
        assertEquals(5, Play.num("volumeLevel"));
        assertTrue((Boolean) Play.get("musicOn"));
        Play.set("volumeLevel", -2);
        Play.call("applyVolume");
        assertEquals(0, Play.num("volumeLevel"));
        assertFalse((Boolean) Play.get("musicOn"));
    }

    @Test
    public void shopRefusesWeaponLevelAtTheCap() throws Exception {
        // This puts the canvas straight into the shop at item 2 with 5000 points. At weapon level
        // 6 the purchase stops at buyStep 4 and nothing is charged. At level 5, three FIRE presses
        // reach step 2 with level 6 and 3000 points taken.
        Play.set("screenState", (byte) 14);
        Play.set("selectedIndex", 2);
        Play.set("buyStep", 0);
        Play.set("weaponLevel", 6);
        Play.set("score", 5000);
        Play.fire();
        Play.fire();
        assertEquals(4, Play.num("buyStep"));
        assertEquals(5000, Play.num("score"));
        assertEquals(6, Play.num("weaponLevel"));
        Play.set("weaponLevel", 5);
        Play.fire();
        Play.fire();
        Play.fire();
        assertEquals(2, Play.num("buyStep"));
        assertEquals(6, Play.num("weaponLevel"));
        assertEquals(2000, Play.num("score"));
    }

    @Test
    public void bossIgnoresDamageUntilTriggeredAndTimesItsPatterns() throws Exception {
        Boss boss = new Boss(Play.canvas, (byte) 1);
        // A fresh stage-1 boss has 5000 health. Damage is ignored while it is not engaged, and
        // also when it is engaged but not triggered. With both set, a hit of 100 leaves 4900.
        Boss.takeDamage(boss, 100);
        assertEquals(5000, boss.health);
        boss.engaged = true;
        Boss.takeDamage(boss, 100);
        assertEquals(5000, boss.health);
        boss.triggered = true;
        Boss.takeDamage(boss, 100);
        assertEquals(4900, boss.health);
        // Sixty calls keep patternIndex at 0 and the sixty-first moves it to 1, so the first
        // pattern lasts 60 calls.
        for (int i = 0; i < 60; i++) {
            Boss.fireAttack(boss);
        }
        assertEquals(0, bossField(boss, "patternIndex"));
        Boss.fireAttack(boss);
        assertEquals(1, bossField(boss, "patternIndex"));
        Method advance = Boss.class.getDeclaredMethod("advanceTo", short[].class);
        advance.setAccessible(true);
        // For a point whose second entry is 20, advanceTo returns false 19 times and true on the
        // twentieth call. The second round shows that its counter starts again after it returns
        // true.
        short[] pause = {-999, 20};
        for (int round = 0; round < 2; round++) {
            for (int i = 1; i < 20; i++) {
                assertFalse((Boolean) advance.invoke(boss, (Object) pause));
            }
            assertTrue((Boolean) advance.invoke(boss, (Object) pause));
        }
    }
}

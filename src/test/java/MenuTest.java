/*
 * Jobs 1, 2, 5, 6 and 8 (back): the start splash and its music question, the title menu,
 * settings, help, about and the exit question, driven by keys in one running game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The tests share one running game and each begins on the screen the one before it left, so they
 * must run in name order; renaming a test can change that order and break every test after it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    @BeforeClass
    public static void start() throws Exception {
        // Play.start boots the game only once per JVM and answers the music question with the
        // right soft key ("no"), so any state left by other test classes in the same JVM carries
        // over here.
        Play.start();
    }

    /** Picks a title item by cycling to it, then presses the left soft key. */
    private static void pick(int item) throws Exception {
        // The title may first wait for any key. FIRE clears that wait before the cursor is moved,
        // so that the key presses that follow go to the menu.
        if ((Boolean) Play.get("awaitingAnyKey")) {
            Play.fire();
        }
        // This loop depends on DOWN wrapping from the last item back to 0, which b_ checks. An
        // index outside 0 to 6 would never match, and the loop would not end.
        while (Play.num("selectedIndex") != item) {
            Play.action(Canvas.DOWN);
        }
        Play.key(Play.LEFT_SOFT);
    }

    @Test
    public void a_startAnswersMusicOffAndOpensTheTitle() throws Exception {
        // Play.start's right soft key has set finished and turned music off at volume 0, and the
        // title (screen 1) is open. buttonSelAnim is expected to hold two entries.
        assertTrue(ResourceLoader.finished);
        assertFalse((Boolean) Play.get("musicOn"));
        assertEquals(0, Play.num("volumeLevel"));
        assertEquals(1, Play.num("screenState"));
        assertEquals(2, ((Vector) Play.get("buttonSelAnim")).size());
    }

    @Test
    public void b_titleMenuWrapsBothWays() throws Exception {
        if ((Boolean) Play.get("awaitingAnyKey")) {
            Play.fire();
        }
        assertEquals(0, Play.num("selectedIndex"));
        // UP from 0 wraps to 6, so the title has seven items. RIGHT then moves from 6 back to 0,
        // and LEFT followed by DOWN cancel each other out.
        Play.action(Canvas.UP);
        assertEquals(6, Play.num("selectedIndex"));
        Play.action(Canvas.RIGHT);
        assertEquals(0, Play.num("selectedIndex"));
        Play.action(Canvas.LEFT);
        Play.action(Canvas.DOWN);
        assertEquals(0, Play.num("selectedIndex"));
    }

    @Test
    public void c_settingsMoveTheVolumeStepWithinZeroToFive() throws Exception {
        pick(2);
        assertEquals(13, Play.num("screenState"));
        // LEFT at volume 0 stays at 0. Seven UPs stop at 5. DOWN and LEFT each take one step down:
        // 5 to 4 to 3.
        Play.action(Canvas.LEFT);
        assertEquals(0, Play.num("volumeLevel"));
        for (int i = 0; i < 7; i++) {
            Play.action(Canvas.UP);
        }
        assertEquals(5, Play.num("volumeLevel"));
        Play.action(Canvas.DOWN);
        Play.action(Canvas.LEFT);
        assertEquals(3, Play.num("volumeLevel"));
        Play.key(Play.RIGHT_SOFT);
        assertEquals(1, Play.num("screenState"));
    }

    @Test
    public void d_helpAndAboutShowTheirWrappedText() throws Exception {
        // Item 3 opens help (screen 4) and item 4 opens about (screen 2). Both fill the same
        // helpLines array with four wrapped lines.
        pick(3);
        assertEquals(4, Play.num("screenState"));
        String[] help = (String[]) Play.get("helpLines");
        assertEquals(4, help.length);
        assertTrue(help[0].startsWith("方向键移动战机"));
        Play.key(Play.RIGHT_SOFT);
        assertEquals(1, Play.num("screenState"));
        pick(4);
        assertEquals(2, Play.num("screenState"));
        String[] about = (String[]) Play.get("helpLines");
        assertEquals("某某游戏工作室倾情制作", about[0]);
        assertEquals(4, about.length);
        Play.key(Play.RIGHT_SOFT);
        assertEquals(1, Play.num("screenState"));
    }

    @Test
    public void e_exitQuestionGoesBackOnNo() throws Exception {
        // Item 6 opens the exit question (screen 15). The right soft key answers "no", which
        // returns to the title and leaves the game active.
        pick(6);
        assertEquals(15, Play.num("screenState"));
        Play.key(Play.RIGHT_SOFT);
        assertEquals(1, Play.num("screenState"));
        assertTrue((Boolean) Play.get("active"));
    }
}

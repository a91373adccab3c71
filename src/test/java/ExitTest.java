/*
 * Job 8: the exit question's "yes" shows the exit picture, whose right soft key quits.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class ExitTest {
    @Test
    public void exitPictureQuitsOnTheRightSoftKey() throws Exception {
        Play.start();
        Play.fire();
        Play.action(Canvas.UP);
        Play.key(Play.LEFT_SOFT);
        assertEquals(15, Play.num("screenState"));
        Play.key(Play.LEFT_SOFT);
        assertEquals(16, Play.num("screenState"));
        Play.key(Play.RIGHT_SOFT);
        Play.until(() -> !((Thread) Play.get("gameThread")).isAlive(), 5000);
        assertFalse((Boolean) Play.get("active"));
    }
}

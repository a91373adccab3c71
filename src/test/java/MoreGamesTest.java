/*
 * Job 7: "more games" opens the portal address through the MIDlet's platformRequest, then the
 * game ends.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.microedition.lcdui.Canvas;
import org.junit.Test;
import org.microemu.log.Logger;

public class MoreGamesTest {
    @Test
    public void moreGamesOpensThePortalAndEndsTheGame() throws Exception {
        List<String> log = new CopyOnWriteArrayList<>();
        // MicroEmulator's logger records the platformRequest. The messages are collected in a
        // copy-on-write list because the logger may append from another thread while the test
        // streams the list.
        Logger.addAppender(e -> log.add(String.valueOf(e.getMessage())));
        Play.start();
        Play.fire();
        // Two UPs from index 0 wrap to 6 and then move to 5, so FIRE picks item 5.
        Play.action(Canvas.UP);
        Play.action(Canvas.UP);
        Play.fire();
        // The game thread stopping and active turning false show that the game has ended.
        Play.until(() -> !((Thread) Play.get("gameThread")).isAlive(), 5000);
        assertFalse((Boolean) Play.get("active"));
        String url = (String) Play.get("serverUrl");
        assertTrue(log.stream().anyMatch(m -> m.endsWith("URL: " + url)));
    }
}

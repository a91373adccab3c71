/*
 * Job 4 from a fresh start: continuing a save of stage 2 loads that stage with the saved values
 * and everything its play draws, the drop-point image included.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

public class ContinueTest {
    @Test
    public void continueLoadsTheSavedStageAndValues() throws Exception {
        Play.start();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(2);
        for (int value : new int[] {2, 777, 1, 300, 5}) {
            out.writeInt(value);
        }
        RecordStore store = RecordStore.openRecordStore("LDZJ", true);
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
        Play.fire();
        Play.action(Canvas.DOWN);
        Play.fire();
        Play.screen(3);
        assertEquals(2, Play.num("stageNumber"));
        assertEquals(2, Play.num("lives"));
        assertEquals(777, Play.num("score"));
        assertEquals(1, Play.num("specialCount"));
        assertEquals(5, Play.num("spiritTime"));
        assertNotNull(Play.get("crystalImage"));
    }
}

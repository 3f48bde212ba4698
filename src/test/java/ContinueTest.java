import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Continue with nothing saved starts at level 1, and with a paused battle returns to it: both
 * are in InGameMenuTest.
 */
public class ContinueTest {
    @Test
    public void continueStartsAtTheLevelSavedByTheLastGameOver() {
        // The level is given through record 3 and Continue, and levelData is compared as read from
        // that level's file.
        Phone.startAtLevel(4);
        assertTrue(Phone.paint().contains("LEVEL 4"));
        assertEquals("sSsHsSfsSsHsSfsH", Phone.field(GameCanvas.class, "levelData"));
    }
}

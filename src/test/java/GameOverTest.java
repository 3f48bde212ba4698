/*
 * Lets level 10's enemy use up every life, then checks the GAME OVER screen, the saved score and
 * level, and that a key replays the level from scratch.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/**
 * Level 10 of the test resources: a fast enemy comes down the corridor and fires at the player,
 * who does not fire back.
 */
public class GameOverTest {
    @Test
    public void livesRunOutGameOverSavesScoreAndLevelAndAKeyReplaysTheLevel() {
        final GameCanvas battle = Phone.startAtLevel(10);
        Phone.dismissBanner(battle);
        final Set<Object> lives = new TreeSet<Object>();
        // TreeSet.add returns false once a lives value repeats, so the wait ends only on a
        // repeated reading while gameOver holds; the sorted set then lists every value seen.
        Phone.waitUntil(() -> !lives.add(Phone.field(battle, "lives")) && (Boolean) Phone.field(battle, "gameOver"));
        assertEquals("[0, 1, 2, 3]", lives.toString());
        List<String> texts = Phone.paint();
        assertTrue(texts.containsAll(Arrays.asList("GAME OVER", "Press 5 To Continue")));
        // The store starts empty, so addScore writes even a score of 0 to record 2 as the best.
        assertEquals("0", Phone.midlet.rc.readRecord(2));
        assertEquals("10", Phone.midlet.rc.readRecord(3));

        Phone.waitUntil(() -> (Integer) Phone.field(battle, "countdown") < 0);
        // 53 is the raw code of the 5 key, pressed only after countdown drops below 0.
        Phone.press(53);
        assertTrue(Phone.paint().contains("LEVEL 10"));
        assertEquals(3, Phone.field(battle, "lives"));
        assertEquals("S", Phone.field(GameCanvas.class, "levelData"));
    }
}

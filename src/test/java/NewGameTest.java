/*
 * Raises the menu's level from 1 to 3 with two selects, then checks that New Game opens level 3
 * with its banner, map data and a tank count of five.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void newGameLoadsTheLevelTheMenuShowsAndItsBanner() throws Exception {
        Phone.startAtMenu();
        Phone.highlight("Cấp đô: 1");
        Phone.press(-5);
        Phone.press(-5);
        Phone.choose("Ván mới");
        GameCanvas battle = Phone.await(GameCanvas.class);
        assertTrue(Phone.paint().contains("LEVEL 3"));
        // levelData is static on GameCanvas, so the class itself is passed to field.
        assertEquals("ssSSssHsSsssHs", Phone.field(GameCanvas.class, "levelData"));
        assertEquals(5, Phone.field(battle, "tankCount"));
    }
}

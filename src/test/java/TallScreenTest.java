/*
 * Starts a 240 by 320 device and checks that the battle uses scale 2 with 11-pixel tiles, that the
 * player moves up, and that a second battle keeps that tile size.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

public class TallScreenTest {
    @Test
    public void aTallScreenPlaysWithTheLargerArt() {
        Phone.startAtMenu("--resizableDevice", "240", "320");
        Phone.choose("Ván mới");
        GameCanvas battle = Phone.await(GameCanvas.class);
        assertEquals(320, battle.getHeight());
        assertTrue(Phone.paint().contains("LEVEL 1"));
        assertEquals(2, Phone.field(battle, "scale"));
        Sprite player = ((Sprite[]) Phone.field(battle, "tanks"))[0];
        assertEquals(11, player.getWidth());
        // 220 is 20 cells of 11, the last of 21 rows.
        assertEquals(220, player.getY());
        Phone.dismissBanner(battle);
        Phone.hold(-1, 200);
        assertTrue(player.getY() < 220);

        // A second battle keeps 11-pixel cells.
        Phone.press(-7);
        Phone.await(MainMenuCanvas.class);
        Phone.choose("Ván mới");
        // Waits for a new GameCanvas, because the first one can still be current for a moment.
        Phone.waitUntil(() -> Phone.current() instanceof GameCanvas && Phone.current() != battle);
        assertEquals(11, Phone.field(GameCanvas.class, "tileWidth"));
    }
}

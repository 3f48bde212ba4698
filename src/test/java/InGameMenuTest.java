/*
 * Pauses a battle with the right soft key and checks that the in-game menu is a new menu object
 * with Continue highlighted. It also checks that the battle's tick stands still while that menu
 * shows, and that Continue brings back the same battle with the player where it was.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

public class InGameMenuTest {
    @Test
    public void rightSoftKeyPausesTheBattleInAFreshMenuAndContinueResumesItAsItWas() {
        Phone.startAtMenu();
        // Select on the freshly opened menu picks Continue, its first entry.
        Phone.press(-5);
        final GameCanvas battle = Phone.await(GameCanvas.class);
        // Nothing is saved yet, so Continue starts at level 1.
        assertTrue(Phone.paint().contains("LEVEL 1"));
        Phone.dismissBanner(battle);
        Sprite player = ((Sprite[]) Phone.field(battle, "tanks"))[0];
        Phone.hold(-1, 300);
        int y = player.getY();
        assertTrue(y < 180);

        Phone.press(-7);
        MainMenuCanvas menu = Phone.await(MainMenuCanvas.class);
        // The MIDlet's own menu is a different object from the one shown here.
        assertNotSame(Phone.midlet.getMenuCanvas(), menu);
        Phone.paint();
        assertEquals("Tiếp tục", Phone.red);
        // Sampled, then compared after 300 ms, to show the battle loop does not advance while
        // paused.
        final int tick = (Integer) Phone.field(battle, "tick");
        Phone.pause(300);
        assertEquals(tick, Phone.field(battle, "tick"));

        Phone.press(-5);
        assertSame(battle, Phone.await(GameCanvas.class));
        assertEquals(y, player.getY());
        Phone.waitUntil(() -> !Phone.field(battle, "tick").equals(tick));
    }
}

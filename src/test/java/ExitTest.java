/*
 * Checks that choosing Exit from the menu that the right soft key opens mid-battle ends the MIDlet
 * and stops the battle thread.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitFromTheInGameMenuStopsTheBattleThreadAndEndsTheMidlet() throws Exception {
        Phone.startAtMenu();
        Phone.choose("Ván mới");
        GameCanvas battle = Phone.await(GameCanvas.class);
        // Taken before exit, because the field is expected to be null afterwards.
        Thread thread = (Thread) Phone.field(battle, "thread");
        Phone.press(-7);
        Phone.await(MainMenuCanvas.class);
        Phone.highlight("Thoát");
        Phone.display().keyPressed(-5);
        Phone.waitUntil(() -> Phone.destroyed);
        assertNull(Phone.field(battle, "thread"));
        thread.join(1000);
        assertFalse(thread.isAlive());
    }
}

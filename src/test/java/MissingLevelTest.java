import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/**
 * Level 12 of the test resources holds one basic enemy, and there is no level 13.
 */
public class MissingLevelTest {
    @Test
    public void pastTheLastLevelTheErrorScreenShowsAndTheMidletEnds() {
        final GameCanvas battle = Phone.startAtLevel(12);
        Phone.dismissBanner(battle);
        // Firing goes on until the one enemy falls and loading level 13 fails.
        Phone.fireUntil(() -> Phone.current() instanceof ErrorScreen);
        ErrorScreen error = Phone.await(ErrorScreen.class);
        assertEquals("Level not found. The game will close.", ((StringItem) error.get(0)).getText());
        // The MIDlet ends by itself, with no key from the user.
        Phone.waitUntil(() -> Phone.destroyed);
    }
}

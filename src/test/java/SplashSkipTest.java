import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SplashSkipTest {
    @Test
    public void anyKeyOnTheSplashShowsTheMenuAtOnce() {
        Phone.start();
        // Timing starts before the press, so the limit covers both the key handling and the switch
        // to the menu.
        long pressed = System.currentTimeMillis();
        Phone.press(48);
        Phone.await(MainMenuCanvas.class);
        // The splash alone runs for about seven seconds.
        assertTrue(System.currentTimeMillis() - pressed < 2000);
    }
}

/*
 * Collects every distinct painted text in first-seen order until the title appears, then checks
 * the logo, intro and title came in that order.
 */
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashShowsTheLogoTheIntroAndTheTitleThenTheMenuByItself() {
        Phone.start();
        final List<String> seen = new ArrayList<String>();
        Phone.waitUntil(() -> {
            for (String text : Phone.paint()) {
                if (!seen.contains(text)) {
                    seen.add(text);
                }
            }
            return seen.contains("TANK90");
        });
        // No more paints of the test's own: the host's repaint hands on to the menu.
        Phone.await(MainMenuCanvas.class);
        // indexOf gives -1 for a missing text, so a missing logo or intro fails the order check.
        int logo = seen.indexOf("www.zenith.example");
        int intro = seen.indexOf("Giới thiệu");
        assertTrue(seen.toString(), logo >= 0 && logo < intro && intro < seen.indexOf("TANK90"));
    }
}

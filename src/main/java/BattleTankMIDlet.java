import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts. It shows the splash, which hands on to the menu, and starts each
 * battle the menu asks for.
 */
public final class BattleTankMIDlet extends MIDlet {
    /**
     * The battle being played, kept so that the menu's Continue can return to it.
     */
    static GameCanvas battleground;

    private static final Random random = new Random();

    /**
     * The phone's record store: records 1 and 2 hold the two best scores, 3 the level saved at game
     * over.
     */
    final RecordController rc = new RecordController("BattleTank");

    private SplashCanvas splash;
    private MainMenuCanvas menu;

    protected final void startApp() {
        // startApp also runs again after a pause, and the null check keeps the splash and menu
        // from being rebuilt then.
        if (splash == null) {
            // The menu is made before the splash, so it exists by the time the splash hands on.
            menu = new MainMenuCanvas(this);
            splash = new SplashCanvas(this);
            getDisplay().setCurrent(splash);
        }
    }

    protected final void pauseApp() {
    }

    /**
     * Stops the splash and menu timers and the battle thread.
     */
    protected final void destroyApp(boolean unconditional) {
        if (splash != null) {
            splash.shutdown();
        }
        // No battle may have started yet.
        if (battleground != null) {
            battleground.stop();
        }
    }

    /**
     * Ends the MIDlet.
     */
    public final void shutdown() {
        // destroyApp runs first, because after notifyDestroyed the host does not call it.
        destroyApp(true);
        notifyDestroyed();
    }

    final Display getDisplay() {
        return Display.getDisplay(this);
    }

    final MainMenuCanvas getMenuCanvas() {
        return menu;
    }

    /**
     * Sets the level the next battle starts at, as the user sees it.
     */
    final void setLevel(int level) {
        GameCanvas.setLevel(level);
    }

    /**
     * Starts a battle at the level last set, in place of any battle before it.
     */
    final void splashScreenDone() {
        // The old battle's thread is stopped so that it does not run next to the new one.
        if (battleground != null) {
            battleground.stop();
        }
        battleground = new GameCanvas(this, menu, 3);
        getDisplay().setCurrent(battleground);
        battleground.start();
    }

    /**
     * Ends the battle: the score and the level are saved and GAME OVER shows.
     */
    static void gameOver() {
        // Only valid once a battle has started: before that, battleground is null and this throws
        // NullPointerException.
        battleground.saveGame();
    }

    /**
     * Returns null when the image cannot be read, so callers must allow for a missing image.
     */
    static Image loadImage(String name) {
        try {
            return Image.createImage(name);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns 0 to n - 1; n must be positive, or Random throws IllegalArgumentException.
     */
    static int randomInt(int n) {
        return random.nextInt(n);
    }
}

import java.awt.Graphics2D;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs the game in MicroEmulator's headless mode, as the host starts it, and plays it with the
 * raw key codes the device sends. Each test class runs in a JVM of its own, with an empty record
 * store.
 */
final class Phone {
    /**
     * These are static because each JVM runs a single MIDlet.
     */
    static BattleTankMIDlet midlet;
    /** The URLs the game asked the host to open. */
    static final List<String> requests = new ArrayList<String>();
    /**
     * This is volatile because the host thread sets it while the test thread polls it.
     */
    static volatile boolean destroyed;
    /** The text the last paint drew in red, and the image it drew. */
    static String red;
    static J2SEMutableImage image;

    /** Starts the MIDlet and puts in a host of the test's own that notes what the game asks of it. */
    static void start(String... deviceArgs) {
        // The flag goes first, then the device arguments, then the MIDlet class name; with no
        // device arguments the array has two entries.
        String[] args = new String[deviceArgs.length + 2];
        // The MIDlet then loads through the test's class loader, so casts to game classes and
        // reflection on them work.
        args[0] = "--usesystemclassloader";
        System.arraycopy(deviceArgs, 0, args, 1, deviceArgs.length);
        args[args.length - 1] = "BattleTankMIDlet";
        Headless.main(args);
        midlet = (BattleTankMIDlet) MIDletBridge.getCurrentMIDlet();
        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        // The proxy notes two calls and forwards every call to the real host, so the game behaves
        // as before.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Phone.class.getClassLoader(),
                new Class[] {MicroEmulator.class}, (proxy, method, methodArgs) -> {
                    if (method.getName().equals("platformRequest")) {
                        requests.add((String) methodArgs[0]);
                    } else if (method.getName().equals("notifyDestroyed")) {
                        destroyed = true;
                    }
                    try {
                        return method.invoke(host, methodArgs);
                    } catch (InvocationTargetException e) {
                        // The host's own exception is rethrown, not the reflection wrapper around
                        // it.
                        throw e.getCause();
                    }
                }));
        // Returning only once the splash shows means startApp has run.
        await(SplashCanvas.class);
    }

    /** Starts the game and skips the splash with a key. */
    static MainMenuCanvas startAtMenu(String... deviceArgs) {
        start(deviceArgs);
        // Any key skips the splash; -5 is select.
        press(-5);
        return await(MainMenuCanvas.class);
    }

    /** Starts the game at the level saved in record 3 through the menu's Continue. */
    static GameCanvas startAtLevel(int level) {
        startAtMenu();
        // The record is written before Continue is selected, and Continue reads it; the highlight
        // starts on Continue.
        midlet.rc.writeRecord(3, Integer.toString(level).getBytes());
        press(-5);
        return await(GameCanvas.class);
    }

    /** Dismisses the level banner and waits until the player's tank has stopped blinking. */
    static void dismissBanner(final GameCanvas battle) {
        // The key goes only once countdown is negative.
        waitUntil(() -> (Integer) field(battle, "countdown") < 0);
        press(-5);
        // tankRespawnTimer[0] reaching 50 is taken as the end of the player's blinking.
        waitUntil(() -> ((int[]) field(battle, "tankRespawnTimer"))[0] >= 50);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    static Displayable current() {
        return midlet.getDisplay().getCurrent();
    }

    /** Presses and releases a key, and waits until the device has handled it. */
    static void press(int keyCode) {
        // With no hold, the release follows the press at once.
        hold(keyCode, 0);
    }

    /** Holds a key down for a while, so that the battle's frames see it. */
    static void hold(int keyCode, long millis) {
        DisplayAccess device = display();
        device.keyPressed(keyCode);
        pause(millis);
        device.keyReleased(keyCode);
        // The sync lets the device handle the release before the next step.
        sync();
    }

    /** Moves the menu's red highlight down to the label and selects it. */
    static void choose(String label) {
        highlight(label);
        press(-5);
    }

    static void highlight(String label) {
        // The menu has twelve entries, so twelve steps down cover every one once, wrapping round.
        for (int i = 0; i < 12; i++) {
            paint();
            if (label.equals(red)) {
                return;
            }
            press(-2);
        }
        throw new AssertionError("no menu entry " + label);
    }

    /** Fires a shot at a time until the condition holds. */
    static void fireUntil(BooleanSupplier condition) {
        waitUntil(() -> {
            // A 60 ms hold then a 100 ms gap make each shot a separate press.
            hold(-5, 60);
            pause(100);
            return condition.getAsBoolean();
        });
    }

    /** Waits until the events queued before it have run. */
    static void sync() {
        final CountDownLatch done = new CountDownLatch(1);
        // callSerially runs after the events already queued on the display thread, so the latch
        // opening means they have run.
        midlet.getDisplay().callSerially(done::countDown);
        try {
            // The time limit keeps a stuck display from hanging the test.
            if (!done.await(5, TimeUnit.SECONDS)) {
                throw new AssertionError("the display did not answer");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits up to thirty seconds for a screen of the given class. */
    static <T> T await(Class<T> screen) {
        waitUntil(() -> screen.isInstance(current()));
        // Syncing after the switch lets the events it queued run before the screen is returned.
        sync();
        return screen.cast(current());
    }

    /** Waits up to thirty seconds for the condition. */
    static void waitUntil(BooleanSupplier condition) {
        // The condition is polled every 10 ms, and it is checked before the deadline.
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); pause(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out on " + current());
            }
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Paints the current screen as the device does and returns the texts it draws. */
    static List<String> paint() {
        final List<String> drawn = new ArrayList<String>();
        final String[] highlighted = new String[1];
        Displayable screen = current();
        // A new image the size of the screen is made on each call; pixel reads in the map test use
        // the last one.
        image = new J2SEMutableImage(screen.getWidth(), screen.getHeight());
        Graphics2D awt = (Graphics2D) image.getImage().getGraphics();
        awt.setClip(0, 0, image.getWidth(), image.getHeight());
        final J2SEDisplayGraphics g = new J2SEDisplayGraphics(awt, image) {
            public void drawString(String text, int x, int y, int anchor) {
                drawn.add(text);
                // Red (0xff0000) marks the menu's highlighted entry; if several texts are red, the
                // last one drawn wins.
                if (getColor() == 0xff0000) {
                    highlighted[0] = text;
                }
                super.drawString(text, x, y, anchor);
            }
        };
        // Painting runs on the display thread, as the device paints, and sync waits for it to
        // finish.
        midlet.getDisplay().callSerially(() -> display().paint(g));
        sync();
        red = highlighted[0];
        return drawn;
    }

    /** Runs one of the screen's commands, as the soft key that shows it does. */
    static void command(String label) throws Exception {
        Displayable screen = current();
        // getCommands is not public, so it is read through reflection on Displayable.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(screen)) {
            if (((Command) c).getLabel().equals(label)) {
                // The command goes through the display, as a soft key press would send it.
                display().commandAction((Command) c, screen);
                sync();
                return;
            }
        }
        throw new AssertionError("no command " + label);
    }

    /** Reads a field the game keeps private; a class stands for its static fields. */
    static Object field(Object owner, String name) {
        try {
            Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            // Static fields are read with a null receiver.
            return f.get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

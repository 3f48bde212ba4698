/*
 * Draws a fixed list of key-help lines in small white system text on a black canvas. show records
 * whichever screen is current before replacing it, and any key press puts that recorded screen
 * back.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The help screen: how to play the battle and the map view. Any key returns to the screen it
 * was opened from.
 */
final class BattleCanvas extends Canvas {
    private static final String[] lines = {
        "HELP",
        "Battle:",
        "Arrows or 2/4/6/8: move",
        "Select or 5: fire",
        "Left soft key: map view",
        "Right soft key: menu",
        "Map view:",
        "Select: back to battle",
        "Any key: back"
    };
    private final Display display;
    private final Displayable returnScreen;

    private BattleCanvas(Display display, Displayable returnScreen) {
        this.display = display;
        this.returnScreen = returnScreen;
    }

    static void show(Display display) {
        // getCurrent is read before setCurrent runs, so returnScreen is the caller's screen, such
        // as the menu when help is opened from it.
        display.setCurrent(new BattleCanvas(display, display.getCurrent()));
    }

    protected final void paint(Graphics g) {
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setColor(0x000000);
        // paint draws only text, so the whole canvas is cleared first to cover the previous
        // screen's pixels.
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xffffff);
        g.setFont(font);
        for (int i = 0; i < lines.length; i++) {
            // Lines step down one font height each from a 2 px margin, so line i starts at 2 + i
            // times the height; there is no scrolling.
            g.drawString(lines[i], 2, 2 + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }

    protected final void keyPressed(int keyCode) {
        // keyCode is ignored, so soft keys and digits return as well.
        display.setCurrent(returnScreen);
    }
}

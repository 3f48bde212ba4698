/*
 * Shows an animated logo splash, then an intro title, and then hands control to the MIDlet's menu
 * canvas. The constructor starts a Timer that runs a PulseTask built on this canvas every 150 ms.
 * paint reads the package-visible phase, fadeLevel, finished and colour arrays to decide what to
 * draw. When finished is 0 during a paint, or on any key press, the timer is cancelled and
 * showMenu switches the display once. shutdown stops this canvas's timer and task as well as the
 * menu canvas's timer.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SplashCanvas extends Canvas implements Runnable {
    private Timer        timer;
    private TimerTask    splashTask;
    private Font         smallFont;
    private Font         bigFont;
    private String       logoS;
    private String       logoUn;
    private String       logoN;
    private String       logoEt;
    private int          logoWidth;


    /**
     * Static, so the most recently constructed splash sets the MIDlet that showMenu and shutdown
     * use.
     */
    public static BattleTankMIDlet midlet;

    public boolean running;
    private boolean menuShown;

    // Draw state
    int phase;
    int frame;
    int fadeLevel;

    // Colors: RGB triples for background, foreground and text
    private int[] bgColor;
    /**
     * Package-visible, unlike bgColor, so other classes in the package can change them; each holds
     * the red, green and blue values passed to setColor.
     */
    int[] fgColor;
    int[] textColor;

    /**
     * paint treats 0 as the signal to leave for the menu; the constructor starts it at 1.
     */
    int finished;

    public SplashCanvas(BattleTankMIDlet midlet) {
        logoS  = "Z";
        logoUn = "EN";
        logoN  = "I";
        logoEt = "TH";
        phase = 1;
        frame = 1;
        fadeLevel = 1;
        
        finished  = 1;
        running   = true;
        menuShown = false;

        timer = new Timer();
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        // Matches the drawing below, where the first and third parts use the large font and the
        // second and fourth use the small font.
        logoWidth = bigFont.stringWidth(logoS + logoN) + smallFont.stringWidth(logoUn + logoEt);

        setFullScreenMode(true);

        bgColor = new int[] { 0, 0, 0 };
        fgColor = new int[] { 0, 0, 0 };
        textColor = new int[] { 0, 0, 0 };

        SplashCanvas.midlet = midlet;
        splashTask = new PulseTask(this);
        // The first run happens immediately, then every 150 ms until the timer is cancelled.
        timer.schedule(splashTask, 0, 150);
    }

    protected final void paint(Graphics g) {
        int logoX;
        int logoY;
        if (phase > 0) {
            // The logo sits in a 40-pixel-wide box centred on the screen; a 240-pixel width gives
            // logoX 100.
            logoX = getWidth() / 2 - 20;
            logoY = getHeight() / 2 - 30;

            final int HALF_FRAME = 16;
            final int DIAMETER = 30;

            g.setColor(bgColor[0], bgColor[1], bgColor[2]);
            g.fillRect(0, 0, getWidth(), getHeight());

            g.setColor(fgColor[0], fgColor[1], fgColor[2]);
            // Rays fanning out above the logo
            g.fillArc(logoX - ((HALF_FRAME << 1) - 4), logoY + 6, DIAMETER, DIAMETER, -8, HALF_FRAME);
            g.fillArc(logoX + ((HALF_FRAME << 1) + 3), logoY + 6, DIAMETER, DIAMETER, -180 + -8, HALF_FRAME);
            g.fillArc(logoX - ((HALF_FRAME << 1) - 6), logoY - 10, DIAMETER, DIAMETER, 45 + -83, HALF_FRAME);
            g.fillArc(logoX + ((HALF_FRAME << 1) + 1), logoY - 10, DIAMETER, DIAMETER, -155, HALF_FRAME);
            g.fillArc(logoX - HALF_FRAME, logoY - 24, DIAMETER, DIAMETER, -68, HALF_FRAME);
            g.fillArc(logoX + ((HALF_FRAME + 1) + 4), logoY - 24, DIAMETER, DIAMETER, -128, HALF_FRAME);
            g.fillArc(logoX + 3, logoY - 30, DIAMETER, DIAMETER, -98, HALF_FRAME);

            // Outlined disc over the rays, then hide everything below
            // the logo baseline.
            g.setColor(bgColor[0], bgColor[1], bgColor[2]);
            g.fillArc(logoX, logoY, 34, 34, 0, 360);
            g.setColor(fgColor[0], fgColor[1], fgColor[2]);
            g.fillArc(logoX + 3, logoY + 3, 29, 29, 0, 360);
            g.setColor(bgColor[0], bgColor[1], bgColor[2]);
            // The baseline is logoY + 24 (HALF_FRAME 16 plus 8); covering from there down cuts the
            // lower halves of the rays and disc, so this must follow them.
            g.fillRect(0, logoY + HALF_FRAME + (HALF_FRAME >> 1), getWidth(), getHeight());
            g.setColor(textColor[0], textColor[1], textColor[2]);
            g.setFont(bigFont);
            // Centres the whole word inside 40 pixels: with a logo 60 wide the first letter starts
            // at logoX - 10.
            g.drawString(logoS, logoX + (40 - logoWidth) / 2, logoY + HALF_FRAME + (HALF_FRAME >> 1) + 2, Graphics.TOP | Graphics.LEFT);

            g.setFont(smallFont);
            // Adding twice a width before halving shifts the position by that width: with
            // logoWidth 60 and a 12-pixel first letter, this part starts at logoX + 2, right after
            // the first letter at logoX - 10. Small letters drop by five sixths of the font height
            // difference, which is 5 pixels for heights 24 and 18.
            g.drawString(logoUn, logoX + (40 - logoWidth + 2 * bigFont.stringWidth(logoS)) / 2,
                                 (logoY + HALF_FRAME + (HALF_FRAME >> 1) + 2) + ((bigFont.getHeight() - smallFont.getHeight()) * 5 / 6),
                                 Graphics.TOP | Graphics.LEFT);

            g.setFont(bigFont);
            g.drawString(logoN, logoX + (40 - logoWidth +
                    2 * bigFont.stringWidth(logoS) +
                    2 * smallFont.stringWidth(logoUn)) / 2,
                                 logoY + HALF_FRAME + (HALF_FRAME >> 1) + 2, Graphics.TOP | Graphics.LEFT);

            g.setFont(smallFont);
            g.drawString(logoEt, logoX + (40 - logoWidth +
                    2 * bigFont.stringWidth(logoS + logoN) +
                    2 * smallFont.stringWidth(logoUn)) / 2,
                                 (logoY + HALF_FRAME + (HALF_FRAME >> 1) + 2) + ((bigFont.getHeight() - smallFont.getHeight()) * 5 / 6),
                                 Graphics.TOP | Graphics.LEFT);

            // Centred on a 34-pixel width, the outer disc's size, instead of the 40-pixel box, and
            // placed one big-font line below the letters.
            g.drawString("www.zenith.example",
                    logoX + (DIAMETER + 4 - smallFont.stringWidth("www.zenith.example")) / 2,
                        logoY + HALF_FRAME + (HALF_FRAME >> 1) + 2 + bigFont.getHeight(), Graphics.TOP | Graphics.LEFT);

            // Draw the 'holographic' frame over our text
            g.setColor(bgColor[0], bgColor[1], bgColor[2]);
            // Three one-pixel lines in the background colour cut through the letters at a third, a
            // half and two thirds of the big font height.
            g.fillRect(0, logoY + HALF_FRAME + (HALF_FRAME >> 1) + 2 + bigFont.getHeight() / 3, getWidth(), 1);
            g.fillRect(0, logoY + HALF_FRAME + (HALF_FRAME >> 1) + 2 + bigFont.getHeight() / 2, getWidth(), 1);
            g.fillRect(0, logoY + HALF_FRAME + (HALF_FRAME >> 1) + 2 + 2 * bigFont.getHeight() / 3, getWidth(), 1);
        } else {
            g.setColor(bgColor[0], bgColor[1], bgColor[2]);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            String intro = "Giới thiệu";

            g.setFont(bigFont);
            g.setColor(textColor[0], textColor[1], textColor[2]);
            g.drawString(intro, (getWidth() - bigFont.stringWidth(intro)) / 2, getHeight() / 3, 0);
            // The title appears only after fadeLevel drops below zero; when finished is 0, the
            // intro is wiped first so only the title remains.
            if (fadeLevel < 0) { 
                if (finished == 0) {
                    g.setColor(bgColor[0], bgColor[1], bgColor[2]);
                    g.fillRect(0, 0, getWidth(), getHeight());
                }
                g.setFont(bigFont);
                // Only the red component is inverted relative to the foreground colour.
                g.setColor(255 - fgColor[0], fgColor[1], fgColor[2]);
                g.drawString("TANK90", (getWidth() - bigFont.stringWidth("TANK90")) / 2,
                    getHeight() / 2, 0);

                // Hold the title for a second before the menu is shown.
                if (finished == 0) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Reached from both phases, so whichever branch is on screen when finished reaches 0 ends
        // the splash.
        if (finished == 0) {
            timer.cancel();
            showMenu();
        }
        Runtime.getRuntime().gc();

    }

    /**
     * Any key skips the rest of the splash; the method is synchronized on this canvas.
     */
    public final synchronized void keyPressed(int c) {
        timer.cancel();
        showMenu();
    }
    private void showMenu() {
        // The flag makes repeated calls from paint and keyPressed switch the display only once.
        if (!menuShown) {
            menuShown = true;
            midlet.getDisplay().setCurrent(midlet.getMenuCanvas());
        }
    }
    public final void run() {}
    
    /**
     * Also stops the menu canvas's timer, so the MIDlet must already be able to return its menu
     * canvas.
     */
    public final void shutdown() {
        timer.cancel();
        splashTask.cancel();
        midlet.getMenuCanvas().stopTimer();
    }
}

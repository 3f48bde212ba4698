import java.util.TimerTask;

/**
 * Drives the splash every 150 ms. The logo fades in, holds and fades out over 24 steps; then the
 * intro text fades in while fadeLevel counts down, the title shows once fadeLevel is negative,
 * and finished drops to 0 eight steps later so that paint hands on to the menu.
 */
final class PulseTask extends TimerTask {

    private final SplashCanvas splash;

    PulseTask(SplashCanvas splash) {
        this.splash = splash;
    }

    /**
     * This runs on the timer thread, and paint reads the fields it writes.
     */
    public final void run() {
        splash.frame++;
        if (splash.phase > 0) {
            // Grey rises 32 a step and falls again: frame 4 gives 128, frames 8 to 16 are capped
            // at 255, frame 20 gives 128 and frame 24 gives 0.
            int grey = Math.max(0, Math.min(255, Math.min(splash.frame, 24 - splash.frame) * 32));
            setGrey(splash.fgColor, grey);
            setGrey(splash.textColor, grey);
            if (splash.frame >= 24) {
                splash.phase = 0;
                splash.fadeLevel = 8;
            }
        } else {
            splash.fadeLevel--;
            // As fadeLevel runs from 8 to 0 the text goes from black to white: fadeLevel 4 gives
            // 128, and anything below 0 stays at 255.
            setGrey(splash.textColor, Math.min(255, (8 - splash.fadeLevel) * 32));
            if (splash.fadeLevel < -8) {
                splash.finished = 0;
            }
        }
        splash.repaint();
    }

    /**
     * Writes the array in place; it needs at least three elements.
     */
    private static void setGrey(int[] color, int grey) {
        color[0] = grey;
        color[1] = grey;
        color[2] = grey;
    }
}

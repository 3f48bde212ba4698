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

    public final void run() {
        SplashCanvas s = splash;
        s.frame++;
        if (s.phase > 0) {
            int grey = Math.max(0, Math.min(255, Math.min(s.frame, 24 - s.frame) * 32));
            setGrey(s.fgColor, grey);
            setGrey(s.textColor, grey);
            if (s.frame >= 24) {
                s.phase = 0;
                s.fadeLevel = 8;
            }
        } else {
            s.fadeLevel--;
            setGrey(s.textColor, Math.min(255, (8 - s.fadeLevel) * 32));
            if (s.fadeLevel < -8) {
                s.finished = 0;
            }
        }
        s.repaint();
    }

    private static void setGrey(int[] color, int grey) {
        color[0] = grey;
        color[1] = grey;
        color[2] = grey;
    }
}

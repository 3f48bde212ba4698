/*
 * Timer task for MainMenuCanvas. Each run requests garbage collection, then, while the canvas is
 * shown and running, advances both tick counters through 0..10 and repaints the whole canvas.
 */
import java.util.TimerTask;

final class RefreshTask extends TimerTask {

    private final MainMenuCanvas canvas;

    RefreshTask(MainMenuCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        Runtime.getRuntime().gc();
        if (!canvas.isShown()) {
            return ;
        }
        if (canvas.running) {
            if (canvas.tickA < 10) {
                canvas.tickA++;
            } else {
                canvas.tickA = 0;
            }
            if (canvas.tickB < 10) {
                canvas.tickB++;
            } else {
                canvas.tickB = 0;
            }
            canvas.repaint(0, 0, canvas.getWidth(), canvas.getHeight());
        }
    }
}

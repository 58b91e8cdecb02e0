/*
 * Each timer tick calls GameCanvas.update(), printing any exception so that it does not end the
 * Timer thread.
 */
package unnamed;

import java.util.TimerTask;

final class AdTimerTask extends TimerTask {
    private GameCanvas canvas;

    AdTimerTask(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        try {
            canvas.update();
        } catch(Exception e) {
            e.printStackTrace();
        }

    }
}

package unnamed;

import java.util.TimerTask;

import javax.microedition.media.MediaException;

final class AdTimerTask extends TimerTask {
    private GameCanvas canvas;

    AdTimerTask(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        try {
            canvas.update();
        } catch(MediaException e) {
            e.printStackTrace();
        }

    }
}

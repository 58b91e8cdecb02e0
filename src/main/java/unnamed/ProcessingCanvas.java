/*
 * Shows a centred "LOADING..." box with the ad banner, then one second later opens the menu when
 * it was asked for id 1. Each startProcessing call shows the canvas and replaces any pending
 * timer, so only the latest request can fire. The task runs on the Timer's thread and reads
 * ImageLoader.state when it fires, not when it is scheduled.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.garnetor.primary.ImageLoader;
import com.garnetor.primary.Midlet;

/**
 * The loading screen shown for a moment before the screen that startProcessing's id names.
 */
public final class ProcessingCanvas extends Canvas {

    private Midlet midlet;
    private Timer timer;

    public ProcessingCanvas(Midlet parent) {
        this.setFullScreenMode(true);
        this.midlet = parent;
    }

    // Id 1 is the menu.
    public void startProcessing(final int id) {
        Display.getDisplay(midlet).setCurrent(this);
        // Without this cancel, two quick calls would leave two timers that could each switch
        // screens later.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                // The menu opens only if the shared state is still 0 after the second has passed;
                // any other id, or a changed state, makes the task do nothing.
                if (id == 1 && ImageLoader.state == 0) {
                    midlet.callToMenu();
                }
            }
        }, 1000);
    }

    protected void paint(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, width, height);
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        String text = "LOADING...";
        g.setFont(font);
        g.setColor(0, 0, 0);
        // The black box pads the text by 10 pixels left and right and 5 above and below.
        g.fillRoundRect(width / 2 - font.stringWidth(text) / 2 - 10, height / 2 - font.getHeight() / 2 - 5,
                font.stringWidth(text) + 20, font.getHeight() + 10, 10, 10);
        g.setColor(255, 255, 255);
        g.drawString(text, width / 2, height / 2 - font.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
        midlet.paintAdBanner(g, width / 2, height - Midlet.company_Banner.getHeight(), false, 0);
    }
}

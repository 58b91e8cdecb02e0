/*
 * Animates a full-screen background by cycling through three images scaled to the canvas size and
 * drawing the current one centered. setup() must run before loadImages(), because the load scales
 * the images to the stored width and height.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.garnetor.primary.ImageLoader;

public final class Background {
    private int width;
    private int height;
    private int frame = 0;
    /**
     * Static, so every Background shares one tick counter.
     */
    private static int tick = 0;
    private Image layers[] = new Image[3];
    private GameCanvas canvas;

    public Background(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public final void setup() {
        this.width = this.canvas.getWidth();
        this.height = this.canvas.getHeight();
        this.frame = 0;
        tick = 0;
    }

    public final void reset() {
        this.frame = 0;
        tick = 0;
    }

    /**
     * Loads "/game/bg1.png" to "/game/bg3.png". A failed load is ignored and leaves that slot
     * null.
     */
    public final void loadImages() {
        try {
            for(int i = 0; i < this.layers.length; ++i) {
                this.layers[i] = ImageLoader.loadImage("/game/bg" + (i + 1) + ".png", this.width, this.height);
            }
        } catch (Exception e) {
            ;
        }
    }

    protected final void paint(Graphics g) {
        g.drawImage(this.layers[this.frame], this.width / 2, this.height / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Advances one frame on every fourth call while GameCanvas.state is 0: tick counts up 0, 1, 2,
     * 3, and the fourth call resets it and steps frame 0→1→2→0. In any other state tick just keeps
     * growing, so the next state-0 call advances at once.
     */
    public final void advance() {
        if(GameCanvas.state == 0 && tick >= 3) {
            tick = 0;
            if(this.frame < this.layers.length - 1) {
                ++this.frame;
            } else {
                this.frame = 0;
            }
        } else {
            ++tick;
        }

    }

    public final void clearLayers() {
        for(int i = 0; i < this.layers.length; ++i) {
            this.layers[i] = null;
        }

    }
}

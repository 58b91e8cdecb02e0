/*
 * Moves one animated collectible down the game canvas in one of three lanes and restarts it above
 * the top once it falls past the bottom. setup caches the canvas size and must come before
 * loadImages, which builds the sprite that paint and advance use. The static
 * InputController.hitFlag, set when the player touches the collectible, switches advance into a
 * short upward bounce; the reset that follows clears the flag.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.garnetor.primary.ImageLoader;

public final class BackgroundLayer {

    private int h;
    private int w;
    private int x;
    private int y;
    private int timer = 0;
    private int frameCount = 6;
    private int center = 0;
    private int left = 1;
    private int right = 2;
    private int direction = 0;
    public Sprite sprite;
    private GameCanvas game;
    /**
     * Each of the six frames is repeated three times, so the image changes once every three
     * paints.
     */
    private int[] frames = {0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5};

    public BackgroundLayer(GameCanvas canvas) {
        game = canvas;
    }

    /**
     * This caches the canvas size used later by reset and loadImages. Starting at y = -w/8
     * (the sprite height) hides the sprite above the top edge.
     */
    public final void setup() {


        w = game.getWidth();
        h = game.getHeight();
        y = 0 - w / 8;
        // randomLane yields 1 to 29: 1-9 picks the centre, 10-20 the left and 21-29 the right
        // lane. With w = 240 the left start is x = 90.
        int rand = randomLane(1, 30);
        if (rand < 10) {
            this.direction = center;
            x = w / 2;
        } else if (rand <= 20) {
            this.direction = left;
            x = w / 2 - w / 8;
        } else if (rand <= 30) {
            this.direction = right;
            x = w / 2 + w / 8;
        }
        timer = 0;
    }

    /**
     * This relies on w and h cached by an earlier setup. Its side offset is w/10 rather than
     * w/8.
     */
    public final void reset() {
        x = w / 2;
        y = 0 - w / 8;
        int rand = randomLane(1, 30);
        if (rand < 10) {
            this.direction = center;
            x = w / 2;

        } else if (rand <= 20) {
            this.direction = left;
            x = w / 2 - w / 10;
        } else if (rand <= 30) {
            this.direction = right;
            x = w / 2 + w / 10;
        }
        timer = 0;
    }

    public final void loadImages() {
        try {

            // The strip holds frameCount frames, each w/8 square. For w=240 that is a 180x30 image
            // with 30x30 frames.
            Image image = ImageLoader.loadImage("/game/collect.png", w / 8 * frameCount, w / 8);
            sprite = new Sprite(image, image.getWidth() / frameCount, image.getHeight());
            sprite.setFrameSequence(frames);

        } catch (Exception exception) {
        }
    }

    /**
     * Both arguments are ignored. nextInt() % 29 lies in -28..28; dropping the sign and adding 1
     * gives 1..29.
     */
    private static int randomLane(int minimum, int maximum) {

        Random random = new Random();
        int rand = random.nextInt() % 29;
        if (rand < 0) {
            rand = -rand;
        }

        return 1 + rand;
    }

    protected final void paint(Graphics g) {
        // x is the sprite's horizontal centre and y its bottom edge.
        sprite.setPosition(x - sprite.getWidth() / 2, y - sprite.getHeight());
        sprite.paint(g);
        sprite.nextFrame();
    }

    public final void advance() {

        if (GameCanvas.state == 0) {
            if (InputController.hitFlag == false) {
                if (this.direction == left) {
                    // Sideways drift of one pixel per step stops 5 pixels short of half a sprite
                    // width from either edge.
                    if (x > sprite.getWidth() / 2 + 5) {
                        x--;
                    }
                } else if (this.direction == right) {
                    if (x < w - sprite.getWidth() / 2 - 5) {
                        x++;
                    }
                }
                y = y + 5;
                if (y > h) {

                    reset();
                }

            } else if (timer < 2) {
                y = y - 10;
                timer++;
            } else {

                reset();
                InputController.hitFlag = false;
                timer = 0;
            }
        }
    }
}

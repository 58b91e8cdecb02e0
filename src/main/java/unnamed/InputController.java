/*
 * Controls the player sprite near the bottom of the game canvas. Key, touch and drag handlers only
 * set a direction, and update moves the sprite 5 pixels per call that way while the game state is
 * 0. The horizontal position also picks a tilt frame, mirrored on the right side. checkCollision
 * scores a touched collectible and sets the static hitFlag that BackgroundLayer reads. setup must
 * run before loadImages, and Midlet.company_Banner must already be loaded.
 */
package unnamed;

import com.garnetor.primary.Midlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.MediaException;

import com.garnetor.primary.ImageLoader;

public final class InputController {

    private int h;
    private int w;
    public int x;
    public int y;
    private int frameCount = 3;
    private int delta = 0;
    private int timer = 0;
    private int left = 1;
    private int right = 2;
    private int dir = 0;
    public static boolean hitFlag = false;
    public Sprite sprite;
    private GameCanvas game;

    public InputController(GameCanvas canvas) {
        game = canvas;
    }

    public final void setup() {
        w = game.getWidth();
        h = game.getHeight();
        x = w / 2;
        // The player's bottom edge sits just above the banner strip.
        y = h - Midlet.company_Banner.getHeight();
        hitFlag = false;
        delta = 0;
        dir = 0;
    }

    /**
     * This reuses the w and h cached by setup.
     */
    public final void reset() {
        x = w / 2;
        y = h - Midlet.company_Banner.getHeight();
        hitFlag = false;
        delta = 0;
        dir = 0;
    }

    public final void loadImages() {
        try {
            // Three frames, each a square a quarter of the canvas width wide.
            Image image = ImageLoader.loadImage("/game/player.png", w / 4 * frameCount, w / 4);
            sprite = new Sprite(image, image.getWidth() / frameCount, image.getHeight());
        } catch (Exception exception) {
        }
    }

    protected final void paint(Graphics g) {
        // A negative delta selects frame -delta mirrored, so frames 1 and 2 serve both sides.
        if (delta >= 0) {
            sprite.setFrame(delta);
            sprite.setTransform(Sprite.TRANS_NONE);
        } else {
            sprite.setFrame(-delta);
            sprite.setTransform(Sprite.TRANS_MIRROR);
        }
        sprite.setPosition(x - sprite.getWidth() / 2, y - sprite.getHeight());
        sprite.paint(g);
    }

    public final void pressRight() {
        dir = right;
    }

    public final void pressLeft() {
        dir = left;
    }

    /**
     * Either release clears the direction, whichever key set it.
     */
    public final void releaseLeft() {
        dir = 0;
    }

    public final void releaseRight() {
        dir = 0;
    }

    public final void press(int xPos) {
        // A position exactly at w/2 leaves the direction unchanged.
        if (xPos < w / 2) {
            dir = left;
        } else if (xPos > w / 2) {
            dir = right;
        }
    }

    public final void release() {
        dir = 0;
    }

    /**
     * While dragging, the direction follows the position, as on a press.
     */
    public final void drag(int xPos) {
        if (xPos < w / 2) {
            dir = left;
        } else if (xPos > w / 2) {
            dir = right;
        }
    }

    public final void update() {
        if (GameCanvas.state == 0) {
            if (dir == left) {
                // Moves only if the whole 5-pixel step keeps the centre at least half a sprite
                // width plus 5 pixels from the edge.
                if (x - 5 >= sprite.getWidth() / 2 + 5) {
                    x -= 5;
                }
            } else if (dir == right) {
                if (x + 5 <= w - sprite.getWidth() / 2 - 5) {
                    x += 5;
                }
            }

            // Frame and mirroring follow the horizontal position
            if (x > 0 && x <= w / 5) {
                delta = 2;
            } else if (x > w / 5 && x <= (int) (w / 2.5)) {
                delta = 1;
            } else if (x > (int) (w / 2.5) && x < w - (int) (w / 2.5)) {
                delta = 0;
            } else if (x >= w - (int) (w / 2.5) && x < w - w / 5) {
                delta = -1;
            } else {
                delta = -2;
            }
        }
    }

    public final void clear() {
        // After clear, paint, update and checkCollision need loadImages to run again.
        this.sprite = null;
    }

    public final void checkCollision(Sprite collectible) {
        boolean touched;
        try {
            touched = this.sprite.collidesWith(collectible, true);
        } catch (IllegalArgumentException hostFault) {
            // MicroEmulator 2.0.4 looks for frame f of a one-row strip below the image (it divides
            // by rows, not columns) and throws; the frames' bounds decide there.
            touched = this.sprite.collidesWith(collectible, false);
        }
        // A touch plays sound 2, adds one point and sets hitFlag.
        if (touched) {
            try {
                this.game.sound.play(2);
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
            this.game.scoreBoard.addPoints(1);
            InputController.hitFlag = true;
        }
    }
}

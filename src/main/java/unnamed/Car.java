/*
 * Drives one oncoming car. reset() or respawn() picks a random animation frame and one of three
 * lanes just above the screen. update() moves it down 7 pixels per call, drifting side-lane cars
 * outward, and respawns it after it leaves the bottom. paint() chooses among five pre-scaled
 * copies of one sprite sheet by y, so the car grows as it nears the bottom. checkCollision() plays
 * a sound and requests the billboard on a hit. reset() must run before load(), since load scales
 * by the stored width, and load() must run before paint, update or checkCollision use the sprites.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.MediaException;

import com.garnetor.primary.ImageLoader;

public final class Car {
    private int width;
    private int height;
    private int x;
    private int y;
    /**
     * The sheet is a 2-column by 4-row grid, giving frames 0–7.
     */
    private int cols = 2;
    private int rows = 4;
    /**
     * Lane states: straight down the center, the left lane, or the mirrored right lane.
     */
    private int stateNone = 0;
    private int stateLeft = 1;
    private int stateRight = 2;
    private int state = 0;
    /**
     * The sprite suffix is the divisor of the screen width used for the cell size, so sprite8 is
     * the smallest and sprite4 the largest.
     */
    public Sprite sprite8;
    public Sprite sprite7;
    public Sprite sprite6;
    public Sprite sprite5;
    public Sprite sprite4;
    private int speedLevel = 0;
    private int currentFrames[] = {0};
    /**
     * Level N uses frame 2(N−1) in the center lane and frame 2N−1 in the side lanes; speedLevel
     * only picks the frame, since the fall speed is fixed in update().
     */
    private int frameSetLevel1Low[] = {0};
    private int frameSetLevel1High[] = {1};
    private int frameSetLevel2Low[] = {2};
    private int frameSetLevel2High[] = {3};
    private int frameSetLevel3Low[] = {4};
    private int frameSetLevel3High[] = {5};
    private int frameSetLevel4Low[] = {6};
    private int frameSetLevel4High[] = {7};
    private GameCanvas gameCanvas;
    private static Random rand = new Random();

    public Car(GameCanvas canvas) {
        this.gameCanvas = canvas;
    }

    /**
     * randomInRange(1, 20) yields 1–19: 1–4 gives level 1, 5–10 level 2, 11–15 level 3 and 16–19
     * level 4. randomInRange(1, 30) then yields 1–29: 1–9 picks the center lane, 10–20 the left
     * lane and 21–29 the right lane.
     */
    public final void reset() {
        this.width = this.gameCanvas.getWidth();
        this.height = this.gameCanvas.getHeight();
        // Starts one eighth of the width above the top edge, where the bottom-anchored sprite is
        // still hidden.
        this.y = -this.width / 8;
        int clock = randomInRange(1, 20);
        if(clock < 5) {
            this.speedLevel = 1;
        } else if(clock <= 10) {
            this.speedLevel = 2;
        } else if(clock <= 15) {
            this.speedLevel = 3;
        } else if(clock <= 20) {
            this.speedLevel = 4;
        }

        clock = randomInRange(1, 30);
        if(clock < 10) {
            this.state = this.stateNone;
            if(this.speedLevel == 1) {
                this.currentFrames = this.frameSetLevel1Low;
            }

            if(this.speedLevel == 2) {
                this.currentFrames = this.frameSetLevel2Low;
            }

            if(this.speedLevel == 3) {
                this.currentFrames = this.frameSetLevel3Low;
            }

            if(this.speedLevel == 4) {
                this.currentFrames = this.frameSetLevel4Low;
            }

            this.x = this.width / 2;
        } else if(clock <= 20) {
            this.state = this.stateLeft;
            if(this.speedLevel == 1) {
                this.currentFrames = this.frameSetLevel1High;
            }

            if(this.speedLevel == 2) {
                this.currentFrames = this.frameSetLevel2High;
            }

            if(this.speedLevel == 3) {
                this.currentFrames = this.frameSetLevel3High;
            }

            if(this.speedLevel == 4) {
                this.currentFrames = this.frameSetLevel4High;
            }

            // Side lanes are offset by width/10 here but by width/8 in respawn(); with a width of
            // 240 that is 24 versus 30 pixels.
            this.x = this.width / 2 - this.width / 10;
        } else if(clock <= 30) {
            this.state = this.stateRight;
            if(this.speedLevel == 1) {
                this.currentFrames = this.frameSetLevel1High;
            }

            if(this.speedLevel == 2) {
                this.currentFrames = this.frameSetLevel2High;
            }

            if(this.speedLevel == 3) {
                this.currentFrames = this.frameSetLevel3High;
            }

            if(this.speedLevel == 4) {
                this.currentFrames = this.frameSetLevel4High;
            }

            this.x = this.width / 2 + this.width / 10;
        }

    }

    /**
     * Same random choices as reset(), but it reuses the stored width and height and adds a random
     * extra height above the screen, so cars reappear staggered.
     */
    public final void respawn() {
        this.x = this.width / 2;
        this.y = -this.width / 8;
        int clock = randomInRange(1, 20);
        if(clock < 5) {
            this.speedLevel = 1;
        } else if(clock <= 10) {
            this.speedLevel = 2;
        } else if(clock <= 15) {
            this.speedLevel = 3;
        } else if(clock <= 20) {
            this.speedLevel = 4;
        }

        clock = randomInRange(1, 30);
        if(clock < 10) {
            this.state = this.stateNone;
            if(this.speedLevel == 1) {
                this.currentFrames = this.frameSetLevel1Low;
            }

            if(this.speedLevel == 2) {
                this.currentFrames = this.frameSetLevel2Low;
            }

            if(this.speedLevel == 3) {
                this.currentFrames = this.frameSetLevel3Low;
            }

            if(this.speedLevel == 4) {
                this.currentFrames = this.frameSetLevel4Low;
            }

            this.x = this.width / 2;
        } else if(clock <= 20) {
            this.state = this.stateLeft;
            if(this.speedLevel == 1) {
                this.currentFrames = this.frameSetLevel1High;
            }

            if(this.speedLevel == 2) {
                this.currentFrames = this.frameSetLevel2High;
            }

            if(this.speedLevel == 3) {
                this.currentFrames = this.frameSetLevel3High;
            }

            if(this.speedLevel == 4) {
                this.currentFrames = this.frameSetLevel4High;
            }

            this.x = this.width / 2 - this.width / 8;
        } else if(clock <= 30) {
            this.state = this.stateRight;
            if(this.speedLevel == 1) {
                this.currentFrames = this.frameSetLevel1High;
            }

            if(this.speedLevel == 2) {
                this.currentFrames = this.frameSetLevel2High;
            }

            if(this.speedLevel == 3) {
                this.currentFrames = this.frameSetLevel3High;
            }

            if(this.speedLevel == 4) {
                this.currentFrames = this.frameSetLevel4High;
            }

            this.x = this.width / 2 + this.width / 8;
        }

        // randomInRange(0, height/2) adds 0 to height/2−1 pixels of extra distance above the
        // screen.
        this.y -= randomInRange(0, this.height / 2);
    }

    public final void load(int spawnArea) {
        try {
            // Cells are square, width/N pixels on a side; with a width of 240, sprite8 cells are
            // 30×30 and sprite4 cells are 60×60. Any load failure is swallowed and leaves the
            // remaining sprites null.
            Image image8 = ImageLoader.loadImage("/game/car.png", this.width / 8 * this.cols, this.width / 8 * this.rows);
            this.sprite8 = new Sprite(image8, image8.getWidth() / this.cols, image8.getHeight() / this.rows);
            Image image7 = ImageLoader.loadImage("/game/car.png", this.width / 7 * this.cols, this.width / 7 * this.rows);
            this.sprite7 = new Sprite(image7, image7.getWidth() / this.cols, image7.getHeight() / this.rows);
            Image image6 = ImageLoader.loadImage("/game/car.png", this.width / 6 * this.cols, this.width / 6 * this.rows);
            this.sprite6 = new Sprite(image6, image6.getWidth() / this.cols, image6.getHeight() / this.rows);
            Image image5 = ImageLoader.loadImage("/game/car.png", this.width / 5 * this.cols, this.width / 5 * this.rows);
            this.sprite5 = new Sprite(image5, image5.getWidth() / this.cols, image5.getHeight() / this.rows);
            Image image4 = ImageLoader.loadImage("/game/car.png", this.width / 4 * this.cols, this.width / 4 * this.rows);
            this.sprite4 = new Sprite(image4, image4.getWidth() / this.cols, image4.getHeight() / this.rows);
        } catch (Exception e) {
            ;
        }

        // Area 0 places the car 0 to height/2−1 pixels further up; area 1 places it height/2 to
        // height−1 pixels up, so it arrives later.
        if(spawnArea == 0) {
            this.y -= randomInRange(0, this.height / 2);
        }

        if(spawnArea == 1) {
            this.y -= randomInRange(this.height / 2, this.height);
        }

    }

    /**
     * Returns a value from minimum to maximum−1: nextInt() % range lies between −(range−1) and
     * range−1, and negating a negative remainder folds it into 0 to range−1.
     */
    private static int randomInRange(int minimum, int maximum) {
        int randomValue = rand.nextInt() % (maximum - minimum);
        if(randomValue < 0) {
            randomValue = -randomValue;
        }

        return minimum + randomValue;
    }

    /**
     * The right lane draws the sheet mirrored; the other two lanes draw it untransformed.
     */
    protected final void paint(Graphics g) {
        if(this.state == this.stateLeft) {
            this.sprite8.setTransform(Sprite.TRANS_NONE);
            this.sprite7.setTransform(Sprite.TRANS_NONE);
            this.sprite6.setTransform(Sprite.TRANS_NONE);
            this.sprite5.setTransform(Sprite.TRANS_NONE);
            this.sprite4.setTransform(Sprite.TRANS_NONE);
        } else if(this.state == this.stateRight) {
            this.sprite8.setTransform(Sprite.TRANS_MIRROR);
            this.sprite7.setTransform(Sprite.TRANS_MIRROR);
            this.sprite6.setTransform(Sprite.TRANS_MIRROR);
            this.sprite5.setTransform(Sprite.TRANS_MIRROR);
            this.sprite4.setTransform(Sprite.TRANS_MIRROR);
        } else if(this.state == this.stateNone) {
            this.sprite8.setTransform(Sprite.TRANS_NONE);
            this.sprite7.setTransform(Sprite.TRANS_NONE);
            this.sprite6.setTransform(Sprite.TRANS_NONE);
            this.sprite5.setTransform(Sprite.TRANS_NONE);
            this.sprite4.setTransform(Sprite.TRANS_NONE);
        }

        // Sprite size grows with y. With a height of 320: y ≤ 53 uses sprite8, 54–79 sprite7,
        // 80–106 sprite6, 107–159 sprite5, and 160 or more sprite4.
        if(this.y <= this.height / 6) {
            this.sprite8.setFrameSequence(this.currentFrames);
            // The position anchors the sprite's bottom center at (x, y).
            this.sprite8.setPosition(this.x - this.sprite8.getWidth() / 2, this.y - this.sprite8.getHeight());
            this.sprite8.paint(g);
        } else if(this.y < this.height / 4) {
            this.sprite7.setFrameSequence(this.currentFrames);
            this.sprite7.setPosition(this.x - this.sprite7.getWidth() / 2, this.y - this.sprite7.getHeight());
            this.sprite7.paint(g);
        } else if(this.y < this.height / 3) {
            this.sprite6.setFrameSequence(this.currentFrames);
            this.sprite6.setPosition(this.x - this.sprite6.getWidth() / 2, this.y - this.sprite6.getHeight());
            this.sprite6.paint(g);
        } else if(this.y < this.height / 2) {
            this.sprite5.setFrameSequence(this.currentFrames);
            this.sprite5.setPosition(this.x - this.sprite5.getWidth() / 2, this.y - this.sprite5.getHeight());
            this.sprite5.paint(g);
        } else {
            this.sprite4.setFrameSequence(this.currentFrames);
            this.sprite4.setPosition(this.x - this.sprite4.getWidth() / 2, this.y - this.sprite4.getHeight());
            this.sprite4.paint(g);
        }

    }

    /**
     * Nothing moves unless GameCanvas.state is 0.
     */
    public final void update() {
        if(GameCanvas.state == 0) {
            if(this.state == this.stateLeft) {
                // Side-lane cars drift 1 pixel per update toward their edge once y reaches the
                // spawn line. They stop at half of sprite4's width plus 5 pixels from the edge.
                if(this.x > this.sprite4.getWidth() / 2 + 5 && this.y >= -this.width / 8) {
                    --this.x;
                }
            } else if(this.state == this.stateRight && this.x < this.width - this.sprite4.getWidth() / 2 - 5 && this.y >= -this.width / 8) {
                ++this.x;
            }

            // After passing the bottom edge, the car is respawned above the screen.
            this.y += 7;
            if(this.y > this.height) {
                this.respawn();
            }
        }

    }

    /**
     * The sprite4 test on the next line only gates the finer check. The four branches then test
     * whether any corner of a box reaching width/12 either side of the player's (x, y) falls
     * inside the same-size box around the car's (x, y). With a width of 240, each box reaches 20
     * pixels either side.
     */
    public final void checkCollision(InputController inputController) {
        if(this.sprite4.collidesWith(inputController.sprite, false)) {
            boolean status = false;
            if(inputController.x - this.width / 12 >= this.x - this.width / 12 && inputController.x - this.width / 12 <= this.x + this.width / 12 && inputController.y - this.width / 12 >= this.y - this.width / 12 && inputController.y - this.width / 12 <= this.y + this.width / 12) {
                status = true;
            } else if(inputController.x + this.width / 12 <= this.x + this.width / 12 && inputController.x + this.width / 12 >= this.x - this.width / 12 && inputController.y - this.width / 12 >= this.y - this.width / 12 && inputController.y - this.width / 12 <= this.y + this.width / 12) {
                status = true;
            } else if(inputController.x - this.width / 12 >= this.x - this.width / 12 && inputController.x - this.width / 12 <= this.x + this.width / 12 && inputController.y + this.width / 12 <= this.y + this.width / 12 && inputController.y + this.width / 12 >= this.y - this.width / 12) {
                status = true;
            } else if(inputController.x + this.width / 12 <= this.x + this.width / 12 && inputController.x + this.width / 12 >= this.x - this.width / 12 && inputController.y + this.width / 12 <= this.y + this.width / 12 && inputController.y + this.width / 12 >= this.y - this.width / 12) {
                status = true;
            }

            // A hit plays sound 4 and asks the canvas for the billboard; a MediaException is
            // printed and does not stop the billboard request.
            if(status) {
                try {
                    this.gameCanvas.sound.play(4);
                } catch (MediaException e) {
                    e.printStackTrace();
                }

                this.gameCanvas.requestBillboard();
            }
        }

    }
}

/*
 * Runs the game screen: a timer-driven loop where update advances the world, checks collisions and
 * awards bonuses, then forces a repaint that draws the layers, the score box and any state
 * overlay. The public static state field selects what happens: 0 runs the game, and the paused,
 * game-over and ad states freeze movement and change what keys and touches do. startGame loads
 * sounds and images and must run before the loop, restartGame reuses what is already loaded, and
 * returnToMenu stops the timer and drops the sprite images. Key and pointer handlers only change
 * state or forward presses to the InputController.
 */
package unnamed;

import com.garnetor.primary.ImageLoader;
import com.garnetor.primary.Midlet;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * {@code GameCanvas} hosts all game logic. Render and update functions and handles the controller.
 *
 */
public final class GameCanvas extends Canvas {

    //Screen state constants
    private static final int STATE_PAUSED = 1;
    /**
     * Game over is entered only from update, after a requested billboard has waited out its
     * frames.
     */
    private static final int STATE_OVER = 2;
    /**
     * While in this state the world is frozen and the ad banner is painted in its active form.
     */
    private static final int STATE_AD = 3;

    //States values
    public static int state = 0;            //0 is running, >0 users selections
    public static int pendingState = 0;

    // Sound
    public SoundManager sound;
    //Bonus images
    private Image bonusImage;		//Bonus image

    /**
     * Layer whose sprite the player is tested against each frame for a pickup.
     */
    private BackgroundLayer collectible;
    /**
     * Counts running frames; at the limit of 15000 / frameDelay (250 frames at 60 ms) the small ad
     * is started and the count restarts.
     */
    private int adTimer = 0; 			//Ad tracking

    public ScoreBoard scoreBoard;				//Score views
    public int height, width; 			//Screen bounds to properly visualize
    /**
     * Also the timer period; it shrinks by 2 ms on each bonus, so changing it only takes effect
     * once the timer is rebuilt.
     */
    private int frameDelay = 60;		//ms between frames
    /**
     * Counts paints of the bonus notice; it is shown on 16 paints, from 0 up to 15, then hidden.
     */
    private int bonusFrames = 0; 		//The bonus message will be displayed for some frames
    /**
     * Counts update calls after a billboard request; the 16th call switches to game over.
     */
    private int billboardFrames = 0;

    /**
     * Set by update when a bonus is awarded and cleared by paint once bonusFrames runs out.
     */
    private boolean showBonus = false;		//If we have to show a bonus notice it'll be 'true'
    private Timer timer;
    private Car[] cars;
    private Midlet midlet; 	//Main class


    private Background background;
    private InputController controller;  	//Input controller

    /**
     * While true, update stops moving the world and only counts billboardFrames.
     */
    private boolean billboardRequested = false; // Billboard flag

    // Constructor. Init all values we will use in the game.
    public GameCanvas(Midlet parent) {
        // Two cars are created and each is given this canvas; every loop below goes by
        // cars.length.
        cars = new Car[2];
        this.setFullScreenMode(true);
        // Read after switching to full screen mode so the stored bounds match the full-screen
        // canvas.
        this.width = this.getWidth();
        this.height = this.getHeight();
        this.midlet = parent;
        this.scoreBoard = new ScoreBoard(this); // Scoreboard
        background = new Background(this);
        controller = new InputController(this); // Controller
        collectible = new BackgroundLayer(this);
        for (int i = 0; i < cars.length; i++)
            this.cars[i] = new Car(this);
        sound = new SoundManager(this);
    }

    // Call it when a new game is requested. It sets values, creates the timer to refresh the screen and load image
    public void startGame() throws MediaException {

        // Points start at 1, so the multiple-of-5 bonus check in update does not fire at 0.
        scoreBoard.points = 1;
        scoreBoard.reset();
        background.setup();
        controller.setup();
        collectible.setup();
        for (int i = 0; i < this.cars.length; i++)
            cars[i].reset();
        // Loads the music and sound effects; failures leave the game silent
        try {
            sound.backgroundMusic = Manager.createPlayer(sound.getClass().getResourceAsStream("/background_Music.mid"), "audio/midi");
            sound.backgroundMusic.prefetch();
            // A loop count of -1 makes the player repeat the music without end.
            sound.backgroundMusic.setLoopCount(-1);
            sound.blastSound = Manager.createPlayer(sound.getClass().getResourceAsStream("/blast_Music.wav"), "audio/x-wav");
            sound.blastSound.prefetch();
            sound.pingSound = Manager.createPlayer(sound.getClass().getResourceAsStream("/ping_Music.wav"), "audio/x-wav");
            sound.pingSound.prefetch();
        } catch (IOException e) {
        } catch (MediaException e) {
        }
        // Sound is switched on even when loading failed, since the exceptions above are swallowed.
        SoundManager.enabled = true;
        state = 0;

        try {
            // The bonus picture is scaled to a square a third of the screen width; if loading
            // fails the field keeps its earlier value.
            bonusImage = ImageLoader.loadImage("/game/bonus.png", this.width / 3, this.width / 3);
        } catch (Exception e) {
        }
        // Images load after setup and reset, and each car gets its index so the two can load
        // different sprites.
        background.loadImages();
        controller.loadImages();
        collectible.loadImages();
        for (int i = 0; i < cars.length; i++)
            cars[i].load(i);

        // Sets Game Canvas as displayable
        Display.getDisplay(midlet).setCurrent(midlet.canvas_Game);
        sound.play(1);
        showBonus = false;
        billboardRequested = false;
        bonusFrames = 0;
        billboardFrames = 0;
        // Speed is restored to the starting 60 ms before the timer is built, because startTimer
        // reads frameDelay.
        frameDelay = 60;
        startTimer();
    }

    // Restarts the game from the Game Over screen.
    private void restartGame() {
        // Unlike startGame, the loaded images are kept, because they are still live on the game
        // over screen. The timer is scheduled again at the starting speed.
        scoreBoard.points = 1;
        scoreBoard.reset();
        background.reset();
        controller.reset();
        collectible.reset();
        for (int i = 0; i < cars.length; i++)
            cars[i].respawn();
        state = 0;
        showBonus = false;
        billboardRequested = false;
        bonusFrames = 0;
        billboardFrames = 0;
        frameDelay = 60;
        startTimer();
        try {
            sound.play(1);
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws back to front, a white clear, then background, player, collectible and cars, so later
     * layers cover earlier ones and the HUD and overlays sit on top of all.
     */
    protected void paint(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, width, height);
        background.paint(g);
        controller.paint(g);
        collectible.paint(g);
        for (int i = 0; i < cars.length; i++)
            cars[i].paint(g);

        // Score box
        g.setFont(scoreBoard.font);
        g.setColor(0, 0, 0);
        // The dark box is sized from the POINTS line and is two text lines tall plus padding.
        g.fillRoundRect(2, 2, scoreBoard.font.stringWidth("POINTS : " + scoreBoard.points) + 5,
                2 * scoreBoard.font.getHeight() + 11, 10, 10);
        g.setColor(255, 255, 255);
        g.drawString("BEST   : " + scoreBoard.best, 5, 5, Graphics.LEFT | Graphics.TOP);
        g.drawString("POINTS : " + scoreBoard.points, 5, scoreBoard.font.getHeight() + 5, Graphics.LEFT | Graphics.TOP);

        if (showBonus) {
            g.setColor(0, 0, 0);
            Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
            g.setFont(font);
            String nicename = "Bonus +1";
            // Centers a dark box on the screen just around the text line.
            g.fillRoundRect(width / 2 - font.stringWidth(nicename) / 2 - 2, height / 2 - 2 - font.getHeight() / 2, font
                    .stringWidth(nicename) + 4, font.getHeight() + 4, 10, 10);
            g.setColor(255, 255, 255);
            g.drawString(nicename, width / 2 - font.stringWidth(nicename) / 2, height / 2 - font.getHeight() / 2,
                    Graphics.LEFT | Graphics.TOP);
            // The picture is anchored by its bottom edge to the top of the text box, so it sits
            // directly above it.
            g.drawImage(bonusImage, width / 2, height / 2 - 2 - font.getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
            // Counting happens in paint, so how long the notice lasts depends on how many paints
            // occur.
            if (bonusFrames < 15)
                bonusFrames++;
            else {
                bonusFrames = 0;
                showBonus = false;
            }
        }

        // The last argument is frames per second derived from the delay, for example 1000 / 60 =
        // 16.
        midlet.paintAdBanner(g, width/2, height - Midlet.company_Banner.getHeight(),state == STATE_AD, 1000 / frameDelay);
        // State 0, running, draws the PAUSE button in the bottom-left corner.
        switch (state) {
            case 0:
                Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
                g.setColor(0, 0, 0);
                g.setFont(font);
                String nicename = " PAUSE ";
                // The pause button covers two font heights at the bottom-left corner.
                g.fillRoundRect(0, height - 2 * font.getHeight(), font.stringWidth(nicename), 2 * font.getHeight(), 10, 10);
                g.setColor(255, 255, 255);
                g.drawString(nicename, 0, height - (int) (1.5 * font.getHeight()), Graphics.LEFT | Graphics.TOP);
                break;
            case STATE_PAUSED:
                font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
                g.setColor(255, 255, 255);
                // Two nested boxes, white then black, give the dialog a white border 5 pixels
                // wide.
                g.fillRoundRect(width / 2 - font.stringWidth("TAP/OK TO CONTINUE") / 2 - 10, height / 2 - 2
                        * font.getHeight() - 5, font.stringWidth("TAP/OK TO CONTINUE") + 20, 3 * font.getHeight() + 10,
                        20, 20);
                g.setColor(0, 0, 0);
                g.fillRoundRect(width / 2 - font.stringWidth("TAP/OK TO CONTINUE") / 2 - 5, height / 2 - 2
                        * font.getHeight(), font.stringWidth("TAP/OK TO CONTINUE") + 10, 3 * font.getHeight(), 20, 20);
                g.setColor(255, 255, 255);
                g.setFont(font);
                g.drawString("GAME PAUSED", width / 2 - font.stringWidth("GAME PAUSED") / 2, height / 2 - 2
                        * font.getHeight(), Graphics.LEFT | Graphics.TOP);
                g.drawString("TAP/OK TO CONTINUE", width / 2 - font.stringWidth("TAP/OK TO CONTINUE") / 2, height / 2,
                        Graphics.LEFT | Graphics.TOP);
                nicename = "EXIT  ";
                g.setColor(0, 0, 0);
                // The EXIT button sits in the bottom-right corner and is what the pointer hit-test
                // on the right edge targets.
                g.fillRoundRect(width - font.stringWidth(nicename), height - 2 * font.getHeight(), font
                        .stringWidth(nicename), 2 * font.getHeight(), 10, 10);
                g.setColor(255, 255, 255);
                g.drawString(" " + nicename, width - font.stringWidth(nicename), height - (int) (1.5 * font
                        .getHeight()), Graphics.LEFT | Graphics.TOP);
                break;
            case STATE_OVER:
                font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
                g.setColor(255, 255, 255);
                g.fillRoundRect(width / 2 - font.stringWidth("TAP/OK TO RESTART") / 2 - 10, height / 2 - 2
                        * font.getHeight() - 5, font.stringWidth("TAP/OK TO RESTART") + 20, 3 * font.getHeight() + 10,
                        20, 20);
                g.setColor(0, 0, 0);
                g.fillRoundRect(width / 2 - font.stringWidth("TAP/OK TO RESTART") / 2 - 5, height / 2 - 2
                        * font.getHeight(), font.stringWidth("TAP/OK TO RESTART") + 10, 3 * font.getHeight(), 20, 20);
                g.setColor(255, 255, 255);
                g.setFont(font);
                g.drawString("GAME OVER", width / 2 - font.stringWidth("GAME OVER") / 2,
                        height / 2 - 2 * font.getHeight(), Graphics.LEFT | Graphics.TOP);
                g.drawString("TAP/OK TO RESTART", width / 2 - font.stringWidth("TAP/OK TO RESTART") / 2,
                        height / 2, Graphics.LEFT | Graphics.TOP);
                nicename = "EXIT  ";
                g.setColor(0, 0, 0);
                g.fillRoundRect(width - font.stringWidth(nicename), height - 2 * font.getHeight(), font
                        .stringWidth(nicename), 2 * font.getHeight(), 10, 10);
                g.setColor(255, 255, 255);
                g.drawString(" " + nicename, width - font.stringWidth(nicename), height - (int) (1.5 * font
                        .getHeight()), Graphics.LEFT | Graphics.TOP);
                break;

        }

    }

    //Key handling: keyPressed and keyReleased
    protected void keyPressed(int keyCode) {
        // Codes -1 and -2 switch the ad state unless the game is over; -3 and -4 start steering.
        switch (keyCode) {
            case -1:
            case -2:
                if (state != STATE_OVER) {
                    toggleAdState();
                }
                break;
            case -3:
                controller.pressLeft();
                break;
            case -4:
                controller.pressRight();
                break;
            default:
                break;
        }
    }

    protected void keyReleased(int keyCode) {
        switch (keyCode) {
            case -1:
            case -2:
                // Releases of -1 and -2 are ignored because the press already acted.
                return;
            case -3:
                controller.releaseLeft();
                break;
            case -4:
                controller.releaseRight();
                break;
            case -5:
                // The checks run in sequence, but each action leaves state at 0 or outside the
                // later checks, so one release triggers at most one action.
                if (state == STATE_PAUSED) {
                    togglePause();
                }
                if (state == STATE_OVER) {
                    restartGame();
                }
                if (state == STATE_AD) {
                    midlet.AdAction();
                }
                break;
            case -6:
                // -6 can only pause a running game, while resuming goes through -5 or a tap.
                if (state == 0) {
                    togglePause();
                }
                break;
            case -7:
                // -7 leaves to the menu only from the pause screen.
                if (state == STATE_PAUSED) {
                    returnToMenu();
                    break;
                }
                break;
            default:
                break;
        }

    }

    // For screens sensitive to touch, defined to know which part you have touched.
    protected void pointerPressed(int x, int y) {
        // Steering by touch only works while running; touches in the bottom strip, as tall as the
        // company banner, never reach the controller, so the buttons there do not move the player.
        if ((state == 0)) {

            Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);

            if ((x < font.stringWidth("PAUSE ") && y > height - Midlet.company_Banner.getHeight()) || (x > font.stringWidth("PAUSE ") && y > height - Midlet.company_Banner.getHeight())) {
            } else {
                controller.press(x);
            }
        }
    }

    protected void pointerReleased(int x, int y) {
        // The strip height comes from the company banner and the button widths from a large bold
        // proportional font.
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        if (state == 0) {
            // In the bottom strip, the left part up to the width of "PAUSE " pauses and the part
            // to its right switches to the ad state and runs the ad action.
            if ((x < font.stringWidth("PAUSE ") && y > height - Midlet.company_Banner.getHeight())) {
                togglePause();
            } else if (x > font.stringWidth("PAUSE ") && y > height - Midlet.company_Banner.getHeight()) {
                toggleAdState();
                midlet.AdAction();
            } else
                controller.release();
        } else if (state == STATE_PAUSED) {
            // While paused, a release in the bottom-right EXIT area leaves to the menu and a
            // release anywhere else resumes.
            if (x > width - font.stringWidth("EXIT ") && y > height - Midlet.company_Banner.getHeight())
                returnToMenu();
            else
                togglePause();
        } else if (state == STATE_AD) {
            // Any release while the ad state is active returns to running.
            toggleAdState();
        } else if (state == STATE_OVER) {
            if (x > width - font.stringWidth("EXIT ") && y > height - Midlet.company_Banner.getHeight())
                returnToMenu();
            else
                restartGame();
        }
    }

    protected void pointerDragged(int x, int y) {
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        if (state == 0) {
            // Drags are filtered by the same bottom strip as presses.
            if ((x < font.stringWidth("PAUSE ") && y > height - Midlet.company_Banner.getHeight()) || (x > font.stringWidth("PAUSE ") && y > height - Midlet.company_Banner.getHeight())) {
            } else {
                controller.drag(x);
            }
        }

    }

    // Pauses the game when the canvas gets hidden.
    protected void hideNotify() {
        super.hideNotify();
        // Leaving the screen pauses from running or from the ad state, so the game and music never
        // continue unseen; paused and game-over screens are left as they are.
        if (state != STATE_PAUSED && state != STATE_OVER)
            togglePause();
    }

    protected void showNotify() {
        super.showNotify();


    }

    //Requests the game over billboard.
    public void requestBillboard() {
        // Only sets the flag; update does the countdown and the switch to game over.
        billboardRequested = true;
    }

    //Switches between the running state and the ad state.
    private static void toggleAdState() {
        // Toggles between 0 and the ad state; if called from pause it also moves to the ad state.
        state = state == STATE_AD ? 0 : STATE_AD;
    }

    //Switches between the running state and the pause menu.
    private void togglePause() {
        // Resuming restarts the music and pausing pauses it; errors are printed without changing
        // the new state.
        if (state == STATE_PAUSED) {
            state = 0;
            try {
                sound.play(1);
            } catch (MediaException e) {
                e.printStackTrace();
            }
        } else {
            state = STATE_PAUSED;
            try {
                sound.pause();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs once per timer tick; the world moves only while running with no billboard pending, but
     * the billboard countdown and the repaint run in every state.
     */
    public void update() {
        // Counting happens only in the running state, so pause and the ad screen delay the next
        // small ad.
        if (state == 0 && !billboardRequested) {
            if (adTimer < 15000 / frameDelay)
                adTimer++;
            else {
                midlet.adSmall.start();
                adTimer = 0;
            }

            background.advance();
            controller.update();

            for (int i = 0; i < cars.length; i++)
                cars[i].update();

            // Runs after the cars move and before the collision checks, so the player is tested
            // against where the collectible is now.
            controller.checkCollision(collectible.sprite);

            for (int i = 0; i < cars.length; i++)
                cars[i].checkCollision(controller);

            collectible.advance();

            // When points reach a multiple of 5, one point is added and the game speeds up; from
            // 60 ms the delay falls 2 ms per bonus and stops once it reaches 10, after 25 bonuses.
            if (scoreBoard.points % 5 == 0) {
                scoreBoard.addPoints(1);
                showBonus = true;
                if (frameDelay > 10) {
                    frameDelay -= 2;
                    // A Timer cannot change its period, so it is rebuilt to use the new
                    // frameDelay.
                    stopTimer();
                    startTimer();
                }
            }
        }

        // Once 15 frames have been counted, the next call enters game over, shows the billboard,
        // pauses the music and clears the request.
        if (billboardRequested) {
            if (billboardFrames < 15)
                billboardFrames++;
            else {
                billboardFrames = 0;
                state = STATE_OVER;
                midlet.InAppBillboard();
                try {
                    sound.pause();
                } catch (MediaException e) {
                    e.printStackTrace();
                }
                billboardRequested = false;
            }
        }
        repaint();
        // serviceRepaints makes paint finish before this method returns, so each tick draws the
        // frame it just computed.
        serviceRepaints();
    }

    // Sets up the timer to repaint the buffer and draw the next frame.
    private void startTimer() {
        // Stopping first means timer is always null here, so each call builds a fresh Timer at the
        // current frameDelay with a 50 ms initial delay.
        stopTimer();
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new AdTimerTask(this), 50, frameDelay);
        }
    }

    // Stops the refreshing.
    private void stopTimer() {
        if (timer != null) {
            // A cancelled Timer cannot be scheduled again, so the reference is dropped and
            // startTimer creates a new one.
            timer.cancel();
            timer = null;
        }
    }

    // Stops the game and releases the loaded images.
    private void returnToMenu() {
        // The timer stops first so no tick runs while the sprites below are being cleared.
        stopTimer();
        midlet.callToProcessing(1);
        background.clearLayers();
        controller.clear();
        for (int i = 0; i < cars.length; i++) {
            // The car and collectible images are released here, so startGame has to run again to
            // reload them before the next game.
            cars[i].sprite8 = null;
            cars[i].sprite7 = null;
            cars[i].sprite6 = null;
            cars[i].sprite5 = null;
            cars[i].sprite4 = null;
        }
        collectible.sprite = null;
    }

}

/*
 * Plays the game through its real key and pointer handlers while the frame timer is stopped, so
 * each game.update() call is exactly one frame and positions can be checked to the pixel. Private
 * GameCanvas fields are read and written by reflection through PhoneTest's helpers. The cases
 * cover entering from the menu, steering and its edge limits, collecting, the bonus and speed-up,
 * crashes, pausing and leaving, restarting, the stored best score and ImageLoader's scaling.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;

import com.garnetor.primary.ImageLoader;

/** The game's jobs, played through the Midlet and GameCanvas's own handlers. */
public class GameTest extends PhoneTest {

    /**
     * Values of GameCanvas.state these tests expect; state 3 is checked in AdTest.
     */
    private static final int RUNNING = 0, PAUSED = 1, OVER = 2;

    @Test
    public void startsAtTheMenuAndPlayStartsTheGame() throws Exception {
        // startScreen was recorded by PhoneTest right after launch, so this checks the first
        // screen shown.
        assertSame(midlet.canvas_Menu, startScreen);
        midlet.callToMenu();
        midlet.canvas_Menu.keyPressed(-5);
        waitFor(game);
        // Stopping the timer only after the game is shown leaves each later update as the only
        // thing that moves the cars.
        freeze();
        assertTrue(shown(game));
        assertEquals(RUNNING, GameCanvas.state);
        int carY = getInt(cars()[0], "y");
        game.update();
        // One frame moves a car 7 pixels down.
        assertEquals(carY + 7, getInt(cars()[0], "y"));
    }

    @Test
    public void keysAndTouchSteerWithinTheEdges() throws Exception {
        newGame();
        InputController player = player();
        int x = player.x;
        // Holding -3 moves the player 5 pixels left per frame, releasing stops it, and -4 moves it
        // right by the same step.
        game.keyPressed(-3);
        game.update();
        assertEquals(x - 5, player.x);
        game.keyReleased(-3);
        game.update();
        assertEquals(x - 5, player.x);
        game.keyPressed(-4);
        game.update();
        assertEquals(x, player.x);
        game.keyReleased(-4);

        // A press on the left side steers left, dragging to the right side steers right, and
        // releasing stops the player.
        game.pointerPressed(10, game.height / 2);
        game.update();
        assertEquals(x - 5, player.x);
        game.pointerDragged(game.width - 10, game.height / 2);
        game.update();
        assertEquals(x, player.x);
        game.pointerReleased(game.width - 10, game.height / 2);
        game.update();
        assertEquals(x, player.x);

        // Forty 5-pixel steps are more than enough to reach an edge; the sprite's outer edge must
        // end at least 5 pixels inside the screen and less than one step further in.
        int half = player.sprite.getWidth() / 2;
        game.keyPressed(-3);
        for (int i = 0; i < 40; i++) {
            game.update();
        }
        assertTrue(player.x - half >= 5 && player.x - half < 10);
        game.keyReleased(-3);
        game.keyPressed(-4);
        for (int i = 0; i < 40; i++) {
            game.update();
        }
        assertTrue(player.x + half <= game.width - 5 && player.x + half > game.width - 10);
        game.keyReleased(-4);
    }

    /** Puts the collectible on the player; the next frame collects it. */
    private void collect() throws Exception {
        // Placing the collectible sprite exactly over the player sprite makes the next update
        // detect the overlap.
        collectible().sprite.setPosition(player().sprite.getX(), player().sprite.getY());
        game.update();
    }

    @Test
    public void collectingScoresAndTheCollectibleFallsAgain() throws Exception {
        newGame();
        collect();
        // One collection is worth 2 points.
        assertEquals(2, game.scoreBoard.points);
        int y = getInt(collectible(), "y");
        game.update();
        // After a collection the collectible rises 10 pixels for one frame, then restarts at
        // -width/8, e.g. -22 on a 176-pixel screen.
        assertEquals(y - 10, getInt(collectible(), "y"));
        game.update();
        assertEquals(-game.width / 8, getInt(collectible(), "y"));
        assertFalse(InputController.hitFlag);

        // At the left edge the player shows frame 2, where MicroEmulator's pixel test throws.
        game.keyPressed(-3);
        for (int i = 0; i < 40; i++) {
            game.update();
        }
        game.keyReleased(-3);
        game.scoreBoard.points = 1;
        collect();
        assertEquals(2, game.scoreBoard.points);
    }

    @Test
    public void everyFifthPointGivesABonusAndSpeedsUp() throws Exception {
        newGame();
        Object timer = get(game, "timer");
        game.scoreBoard.points = 4;
        collect();
        // Going from 4 to 6 passes a multiple of 5: the bonus shows, frameDelay drops to 58 and a
        // new Timer replaces the old one.
        assertEquals(6, game.scoreBoard.points);
        assertTrue(((Boolean) get(game, "showBonus")).booleanValue());
        assertEquals(58, getInt(game, "frameDelay"));
        assertNotSame(timer, get(game, "timer"));
        // The speed-up started a new timer, so it has to be stopped again.
        freeze();

        set(game, "frameDelay", new Integer(10));
        game.scoreBoard.points = 9;
        collect();
        assertEquals(11, game.scoreBoard.points);
        // With the delay already at 10, passing 10 points leaves it at 10.
        assertEquals(10, getInt(game, "frameDelay"));
    }

    /** Puts a car on the player and runs frames until the game is over; returns how many. */
    private int crash() throws Exception {
        set(cars()[0], "x", new Integer(player().x));
        set(cars()[0], "y", new Integer(player().y - 7));
        int frames = 0;
        // The car starts 7 pixels above the player, one car step, and the loop stops after 30
        // frames even if the game never ends.
        while (frames < 30 && GameCanvas.state != OVER) {
            game.update();
            frames++;
        }
        return frames;
    }

    @Test
    public void aCrashEndsTheGameAfterFifteenFrames() throws Exception {
        newGame();
        // The crash is seen in the first or second frame, then 15 frames pass before game over.
        int frames = crash();
        assertTrue(frames >= 16 && frames <= 17);
        assertEquals(OVER, GameCanvas.state);
        assertTrue(shown(game));
        // Game over must also stop the background music.
        assertTrue(game.sound.backgroundMusic.getState() != Player.STARTED);
    }

    @Test
    public void pauseStopsTheGameAndExitGoesToTheMenu() throws Exception {
        newGame();
        // Releasing -6 pauses and stops the music; while paused, update leaves the cars still, and
        // releasing -5 resumes with music.
        game.keyReleased(-6);
        assertEquals(PAUSED, GameCanvas.state);
        assertTrue(game.sound.backgroundMusic.getState() != Player.STARTED);
        int carY = getInt(cars()[0], "y");
        game.update();
        assertEquals(carY, getInt(cars()[0], "y"));
        game.keyReleased(-5);
        assertEquals(RUNNING, GameCanvas.state);
        assertEquals(Player.STARTED, game.sound.backgroundMusic.getState());

        // A tap near the bottom-left corner pauses, and a tap in the middle resumes.
        game.pointerReleased(2, game.height - 2);
        assertEquals(PAUSED, GameCanvas.state);
        game.pointerReleased(game.width / 2, game.height / 2);
        assertEquals(RUNNING, GameCanvas.state);

        // hideNotify pauses, as when the phone hides the canvas; releasing -7 while paused goes
        // through the loading screen and reaches the menu after its one-second timer.
        game.hideNotify();
        assertEquals(PAUSED, GameCanvas.state);
        game.keyReleased(-7);
        waitFor(midlet.canvas_Processing);
        assertTrue(shown(midlet.canvas_Processing));
        waitFor(midlet.canvas_Menu);
        assertTrue(shown(midlet.canvas_Menu));
    }

    @Test
    public void afterGameOverFireRestartsAndExitLeadsToAFreshGame() throws Exception {
        newGame();
        // Points and frameDelay are changed first so that the restart can be seen setting them
        // back to 1 and 60.
        game.scoreBoard.points = 3;
        set(game, "frameDelay", new Integer(40));
        Object timer = get(game, "timer");
        crash();
        game.keyReleased(-5);
        assertEquals(RUNNING, GameCanvas.state);
        assertEquals(1, game.scoreBoard.points);
        assertEquals(60, getInt(game, "frameDelay"));
        assertNotSame(timer, get(game, "timer"));
        assertTrue(getInt(cars()[0], "y") < 0 && getInt(cars()[1], "y") < 0);
        assertEquals(Player.STARTED, game.sound.backgroundMusic.getState());

        freeze();
        set(game, "frameDelay", new Integer(40));
        crash();
        // After game over a tap near the bottom-right corner leads to the menu and clears the
        // player sprite; playing again builds all sprites anew.
        game.pointerReleased(game.width - 2, game.height - 2);
        waitFor(midlet.canvas_Menu);
        assertNull(player().sprite);
        midlet.canvas_Menu.keyPressed(-5);
        waitFor(game);
        freeze();
        assertEquals(RUNNING, GameCanvas.state);
        assertEquals(60, getInt(game, "frameDelay"));
        assertNotNull(player().sprite);
        assertNotNull(collectible().sprite);
        assertNotNull(cars()[0].sprite4);
    }

    @Test
    public void bestScoreOutlastsRoundsAndRestarts() throws Exception {
        newGame();
        // Starting 20 above best makes this collection raise best and write it to the RecordStore;
        // a new ScoreBoard's reset reads the same value back.
        game.scoreBoard.points = game.scoreBoard.best + 20;
        collect();
        int best = game.scoreBoard.best;
        assertEquals(game.scoreBoard.points, best);
        crash();
        game.keyReleased(-5);
        assertEquals(1, game.scoreBoard.points);
        assertEquals(best, game.scoreBoard.best);
        ScoreBoard afterRestart = new ScoreBoard(game);
        afterRestart.reset();
        assertEquals(best, afterRestart.best);
    }

    @Test
    public void loadImageScalesAndKeepsTransparency() throws Exception {
        // alpha.png: 2x1, an opaque red pixel and a transparent one.
        Image image = ImageLoader.loadImage("/alpha.png", 4, 2);
        // From 2x1 to 4x2, target (x, y) reads source (x*2/4, y*1/2): pixel 5 is (1,1) and reads
        // red (0,0), pixel 6 is (2,1) and reads the transparent (1,0).
        assertEquals(4, image.getWidth());
        assertEquals(2, image.getHeight());
        int[] pixels = new int[8];
        image.getRGB(pixels, 0, 4, 0, 0, 4, 2);
        assertEquals(0xFFFF0000, pixels[5]);
        assertEquals(0, pixels[6] >>> 24);
        try {
            // A missing resource must surface as IOException from Image.createImage.
            ImageLoader.loadImage("/missing.png", 4, 2);
            fail();
        } catch (IOException expected) {
        }
    }
}

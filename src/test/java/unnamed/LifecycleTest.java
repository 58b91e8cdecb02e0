/*
 * Drives pauseApp and startApp through MicroEmulator's MIDletAccess as the phone would, then
 * leaves through the menu's EXIT item and checks that the MIDlet is no longer current.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** The MIDlet's lifecycle as the phone drives it: pause, start again, and leave. */
public class LifecycleTest extends PhoneTest {

    @Test
    public void aPausedMidletComesBackToItsScreenAndExitEndsIt() throws Exception {
        newGame();
        MIDletAccess phone = MIDletBridge.getMIDletAccess(midlet);
        phone.pauseApp();
        assertTrue(shown(game));
        // Making the menu current while paused shows that startApp brings back the game screen and
        // the same canvas_Game.
        Display.getDisplay(midlet).setCurrent(midlet.canvas_Menu);
        waitFor(midlet.canvas_Menu);
        phone.startApp();
        waitFor(game);
        assertTrue(shown(game));
        assertSame(game, midlet.canvas_Game);

        midlet.callToMenu();
        // -2 moves the selection to EXIT and -5 picks it, so destroyApp runs and MicroEmulator no
        // longer reports this MIDlet as current.
        midlet.canvas_Menu.keyPressed(-2);
        midlet.canvas_Menu.keyPressed(-5);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}

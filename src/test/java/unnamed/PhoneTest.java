/*
 * Shared setup for the phone tests. Before each test class it starts the local ad server on a free
 * port, makes it the HTTP proxy, captures System.out into printed while still echoing it, records
 * platform-request messages, boots the MIDlet in headless MicroEmulator and waits for the menu.
 * The helpers poll for a screen or for output, start a game and stop its timer, and reach private
 * GameCanvas fields by reflection. The MIDlet and its canvases live in static fields, so tests
 * continue from whatever screen the previous test left.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import com.garnetor.primary.Midlet;
import com.sun.net.httpserver.HttpServer;

import stubs.AdServer;

/**
 * Starts the MIDlet in MicroEmulator, headless and in-process, with the ad-server stand-in as
 * its HTTP proxy. What the phone, the MIDlet and the ad server print is kept in printed.
 */
public abstract class PhoneTest {

    static Midlet midlet;
    static GameCanvas game;
    static File adFolder;
    static HttpServer adServer;
    static Displayable startScreen;
    /**
     * A StringBuffer, because the test thread, timer threads and the server's threads all append
     * to it.
     */
    static final StringBuffer printed = new StringBuffer();

    @BeforeClass
    public static void startPhone() throws Exception {
        adFolder = Files.createTempDirectory("ads").toFile();
        // banner.png is returned for GETs of the image URL; ad.txt starts from the stubs file and
        // each test may overwrite it.
        Files.copy(Paths.get("stubs/banner.png"), new File(adFolder, "banner.png").toPath());
        writeAd(new String(Files.readAllBytes(Paths.get("stubs/ad.txt")), "UTF-8"));
        // Port 0 lets the system choose a free port, read back through getAddress for the proxy
        // setting.
        adServer = AdServer.start(0, adFolder);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + adServer.getAddress().getPort());
        final PrintStream console = System.out;
        // The autoflushing stream flushes on each println; each flush copies the buffered text to
        // printed and to the real console, then empties the buffer so no text is appended twice.
        System.setOut(new PrintStream(new ByteArrayOutputStream() {
            public synchronized void flush() {
                printed.append(toString());
                console.print(toString());
                reset();
            }
        }, true));
        // The headless phone shows a platformRequest as an INFO message.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                printed.append(text).append('\n');
            }
        });
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "target/game.jad",
                "com.garnetor.primary.Midlet"});
        // Headless.main has started the MIDlet, so it is fetched back from MIDletBridge; game is
        // the canvas the Midlet built.
        midlet = (Midlet) MIDletBridge.getCurrentMIDlet();
        game = midlet.canvas_Game;
        waitFor(midlet.canvas_Menu);
        startScreen = Display.getDisplay(midlet).getCurrent();
    }

    static void writeAd(String text) throws Exception {
        Files.write(new File(adFolder, "ad.txt").toPath(), text.getBytes("UTF-8"));
    }

    static boolean shown(Displayable screen) {
        return Display.getDisplay(midlet).getCurrent() == screen;
    }

    static void waitFor(Displayable screen) throws InterruptedException {
        // Waits at most 100 times 50 ms and returns quietly on timeout, so callers check the
        // result themselves.
        for (int i = 0; i < 100 && !shown(screen); i++) {
            Thread.sleep(50);
        }
    }

    static void waitForPrinted(String text) throws InterruptedException {
        for (int i = 0; i < 100 && printed.indexOf(text) < 0; i++) {
            Thread.sleep(50);
        }
    }

    /** Starts a game from the menu and stops its frame timer, so that the test runs the frames. */
    static void newGame() throws Exception {
        midlet.callToMenu();
        waitFor(midlet.canvas_Menu);
        Thread.sleep(100);
        midlet.canvas_Menu.keyPressed(-5);
        waitFor(game);
        freeze();
        // Both cars are moved far above the screen so that no crash happens in the first frames of
        // a test.
        for (int i = 0; i < 2; i++) {
            set(cars()[i], "y", new Integer(-1000));
        }
    }

    static void freeze() throws Exception {
        Timer timer = (Timer) get(game, "timer");
        if (timer != null) {
            // Timer.cancel does not stop a task already running, so the sleep gives a frame in
            // progress time to finish.
            timer.cancel();
        }
        Thread.sleep(100);
    }

    static InputController player() throws Exception {
        return (InputController) get(game, "controller");
    }

    static BackgroundLayer collectible() throws Exception {
        return (BackgroundLayer) get(game, "collectible");
    }

    static Car[] cars() throws Exception {
        return (Car[]) get(game, "cars");
    }

    static Object get(Object target, String name) throws Exception {
        // getDeclaredField searches only the object's own class, not its superclasses.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    static int getInt(Object target, String name) throws Exception {
        return ((Integer) get(target, name)).intValue();
    }

    static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}

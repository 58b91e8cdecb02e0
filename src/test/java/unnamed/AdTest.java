/*
 * Checks the banner ad path end to end: the request the MIDlet posts, how each kind of answer sets
 * Midlet.existing_Banner, which URLs it fetches next, and what a key or a tap does with the ad's
 * action. Each check writes the answer into ad.txt, which the local ad server reads anew for every
 * request, starts adSmall and polls for the result. Output from the phone, the MIDlet and the
 * server is matched in the shared printed buffer.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.IOException;
import java.net.ServerSocket;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.garnetor.primary.ImageLoader;
import com.garnetor.primary.Midlet;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/** The banner ads and their actions, against the ad-server stand-in. */
public class AdTest extends PhoneTest {

    /**
     * A marker image: loadAd puts it in existing_Banner so that any outcome, null included, shows
     * up as a change.
     */
    private static final Image NOT_YET = Image.createImage(1, 1);

    /** Serves the ad, asks for it as the game does, and waits for the answer to be applied. */
    private static void loadAd(String ad) throws Exception {
        writeAd(ad);
        Midlet.existing_Banner = NOT_YET;
        // Clearing printed first means later indexOf checks see only this load's output.
        printed.setLength(0);
        midlet.adSmall.start();
        // Polls at most 100 times 50 ms; on timeout the marker stays and the caller's assertion
        // fails.
        for (int i = 0; i < 100 && Midlet.existing_Banner == NOT_YET; i++) {
            Thread.sleep(50);
        }
    }

    private static String adWithAction(String action) {
        // The second line is the image URL, for which the ad server returns banner.png; the third
        // carries the action under test.
        return "image\nhttp://ads.example/banner.png\n" + action + "\n\ntext\n\n\nhttp://ads.example/imp\n";
    }

    /** Has the stand-in answer the ad request with this status, pointing to http://ads.example/moved. */
    private static HttpContext answerRequestWith(final int status) {
        // This context is on a more specific path than the server's "/", so it takes over the ad
        // request until the caller removes it; the Location header is sent with whatever status is
        // given.
        return adServer.createContext("/delivery/adapi.php", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getResponseHeaders().set("Location", "http://ads.example/moved");
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
            }
        });
    }

    @Test
    public void theBannerRequestCarriesThePhoneAndIsSentAgainDuringPlay() throws Exception {
        String zone = CharSubstitutor.translate(ImageLoader.appKey);
        // AdServer prints the full URL because the request reaches it as a proxy.
        String request = "POST http://a.vserv.mobi/delivery/adapi.php?" + zone + " body: ua=";
        waitForPrinted(request);
        String sent = printed.substring(printed.indexOf(request));
        assertTrue(sent.indexOf("&sw=176&sh=") > 0);
        assertTrue(sent.indexOf("&zoneid=" + zone) > 0);
        assertTrue(sent.indexOf("&mn=game") > 0);

        newGame();
        set(game, "adTimer", new Integer(15000 / 60 - 1));
        printed.setLength(0);
        game.update();
        assertEquals(-1, printed.indexOf(request));
        game.update();
        waitForPrinted(request);
        assertTrue(printed.indexOf(request) >= 0);
    }

    @Test
    public void theAnswerDecidesTheBanner() throws Exception {
        loadAd(adWithAction("") + "http://ads.example/t1,http://ads.example/t2\n");
        // An image answer gives a banner 176 wide, the screen width sent as sw, and 28 high, and
        // both the URL on the answer's last ad line and the last of the appended URLs are fetched.
        assertEquals(176, Midlet.existing_Banner.getWidth());
        assertEquals(28, Midlet.existing_Banner.getHeight());
        assertTrue(printed.indexOf("GET http://ads.example/imp") >= 0);
        assertTrue(printed.indexOf("GET http://ads.example/t2") >= 0);

        loadAd("text\nhttp://ads.example/banner.png\n\n\nPlay more games\n");
        // A "text" answer uses the company's own banner.
        assertSame(Midlet.company_Banner, Midlet.existing_Banner);

        // An empty answer, or an image answer whose URL lines are empty, leaves no banner.
        loadAd("");
        assertNull(Midlet.existing_Banner);
        loadAd("image\n\n\n");
        assertNull(Midlet.existing_Banner);

        // On 302 the MIDlet posts again to the Location URL, which the ad server answers; on 500
        // no banner is set.
        HttpContext answer = answerRequestWith(302);
        loadAd(adWithAction(""));
        adServer.removeContext(answer);
        assertEquals(176, Midlet.existing_Banner.getWidth());
        assertTrue(printed.indexOf("POST http://ads.example/moved body: ua=") >= 0);
        answer = answerRequestWith(500);
        loadAd(adWithAction(""));
        adServer.removeContext(answer);
        assertNull(Midlet.existing_Banner);

        // A port just freed by a ServerSocket makes the proxy connection fail; the old port is
        // restored right after the load, before the assertion.
        String port = System.getProperty("http.proxyPort");
        ServerSocket unused = new ServerSocket(0);
        System.setProperty("http.proxyPort", "" + unused.getLocalPort());
        unused.close();
        loadAd(adWithAction(""));
        System.setProperty("http.proxyPort", port);
        assertNull(Midlet.existing_Banner);
    }

    @Test
    public void theAdStatePerformsTheAdsAction() throws Exception {
        newGame();
        loadAd(adWithAction("http://ads.example/landing"));
        // Key -1 during play enters state 3; releasing -5 there follows the action, and -2 goes
        // back to state 0.
        game.keyPressed(-1);
        assertEquals(3, GameCanvas.state);
        game.keyReleased(-5);
        waitForPrinted("following URL: http://ads.example/landing");
        assertTrue(printed.indexOf("following URL: http://ads.example/landing") >= 0);
        game.keyPressed(-2);
        assertEquals(0, GameCanvas.state);

        // A tap on the banner strip right of PAUSE performs the action at once.
        String[][] actions = {{"tel:5551234", "following URL: tel:5551234"},
                {"wtai://wp/mc;5559876", "following URL: tel:5559876"},
                {"sms:5550000?body=HELLO", "SMS to 5550000: HELLO"},
                {"", "following URL: " + get(midlet, "facebookUrl")}};
        for (int i = 0; i < actions.length; i++) {
            loadAd(adWithAction(actions[i][0]));
            // A tap 5 pixels from the bottom-right corner lands on the banner strip and a tap in
            // the middle resumes play; the wtai form turns into a tel: URL, sms: goes out through
            // the SMS connection, and an empty action opens the Midlet's facebookUrl.
            game.pointerReleased(game.width - 5, game.height - 5);
            assertEquals(3, GameCanvas.state);
            waitForPrinted(actions[i][1]);
            assertTrue(actions[i][1], printed.indexOf(actions[i][1]) >= 0);
            game.pointerReleased(game.width / 2, game.height / 2);
            assertEquals(0, GameCanvas.state);
        }
    }
}

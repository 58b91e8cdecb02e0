/*
 * Runs the MIDlet and connects its three canvases, the screen state code and the ads.
 * constructorMainApp builds the processing, menu and game canvases and loads the fallback banner.
 * startMainApp then shows processing, builds the request config and starts the small banner
 * loader. The static ImageLoader.state code (0 processing, 1 menu, 2 game) is set only by the
 * callTo methods. pauseApp and InAppBillboard read it to remember the canvas that resumeMainApp
 * shows again. The ad callbacks choose the banner image that paintAdBanner draws.
 */
package com.garnetor.primary;

import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.midlet.MIDlet;

import unnamed.AdListener;
import unnamed.AdLoader;
import unnamed.AdLoader2;
import unnamed.AdPresenter;
import unnamed.AppConfig;
import unnamed.CharSubstitutor;
import unnamed.GameCanvas;
import unnamed.MenuCanvas;
import unnamed.ProcessingCanvas;

public class Midlet extends MIDlet implements AdListener, AdPresenter {

    private String facebookUrl = "https://www.facebook.com/profile.php?id=0000000000";

    public AdLoader adSmall;
    private Displayable currentScreen;

    public static Image existing_Banner;
    public static Image company_Banner;
    public ProcessingCanvas canvas_Processing;
    public MenuCanvas canvas_Menu;
    public GameCanvas canvas_Game;
    private int bannerScrollX = 0;

    public void destroyApp(boolean unconditional) {

        // Requests a full-screen ad tagged for the end of the session, not mandatory to view; the
        // zone key is translated first.
        Hashtable parameters = new Hashtable();
        parameters.put("zoneId", CharSubstitutor.translate(ImageLoader.zoneKey));
        parameters.put("showAt", "end");
        parameters.put("viewMandatory", "false");
        new AdLoader2(this, parameters);

    }

    /**
     * Called when the MIDlet has been paused due some event like an incoming
     * call.
     */
    protected void pauseApp() {
        // State codes other than 0, 1 or 2 leave currentScreen unchanged, so resumeMainApp shows
        // the last remembered screen.
        if (ImageLoader.state == 0) {
            currentScreen = canvas_Processing;
        } else if (ImageLoader.state == 1) {
            currentScreen = canvas_Menu;
        } else if (ImageLoader.state == 2) {
            currentScreen = canvas_Game;
        }
    }

    /**
     * Called when the MIDlet has been started.
     */
    protected void startApp() {

        Hashtable parameters = new Hashtable();
        parameters.put("zoneId", CharSubstitutor.translate(ImageLoader.zoneKey));
        parameters.put("showAt", "start");
        parameters.put("viewMandatory", "false");
        new AdLoader2(this, parameters);

    }

    public void Images_Sprite() {
        try {
            // Needs canvas_Processing, so constructorMainApp creates the canvases first; the
            // banner is the canvas width and an eighth of its height. Any exception is discarded,
            // leaving company_Banner as it was.
            company_Banner = ImageLoader.loadImage("/static/more.png", canvas_Processing.getWidth(), canvas_Processing.getHeight() / 8);
        } catch (Exception exception) {
        }
    }

    public void constructorMainApp() {
        canvas_Processing = new ProcessingCanvas(this);
        canvas_Menu = new MenuCanvas(this);
        canvas_Game = new GameCanvas(this);
        Images_Sprite();
    }

    public void startMainApp() {

        // Only a start from state 0 switches to processing with id 1; from another state the
        // current canvas is kept.
        if (ImageLoader.state == 0) {
            callToProcessing(1);
        }
        Hashtable parameters = new Hashtable();
        parameters.put("appId", CharSubstitutor.translate(ImageLoader.appKey));
        new AppConfig(this, parameters);
        // adSmall stays null until this runs, so AdAction requires startMainApp first.
        adSmall = new AdLoader(this);
        adSmall.start();
    }

    public void resumeMainApp() {
        Display.getDisplay(this).setCurrent(currentScreen);
    }

    public void vservAdReceived(Object info) {
        // Only image ads replace the banner; any other ad type falls back to the bundled company
        // banner.
        if (((AdLoader) info).getAdType().equals("image")) {
            existing_Banner = (Image) ((AdLoader) info).getContent();
        } else {
            existing_Banner = company_Banner;
        }
    }

    public void vservAdFailed(Object info) {
        // With no ad banner, paintAdBanner draws company_Banner instead.
        existing_Banner = null;
    }

    public void InAppBillboard() {
        if (ImageLoader.state == 0) {
            currentScreen = canvas_Processing;
        } else if (ImageLoader.state == 1) {
            currentScreen = canvas_Menu;
        } else if (ImageLoader.state == 2) {
            currentScreen = canvas_Game;
        }

        // Unlike the start and end requests, this mid-session ad is mandatory to view, with a
        // proceed time of 15 passed as text.
        Hashtable parameters = new Hashtable();
        parameters.put("zoneId", CharSubstitutor.translate(ImageLoader.zoneKey));
        parameters.put("showAt", "mid");
        parameters.put("viewMandatory", "true");
        parameters.put("proceedTime", "" + 15);

        new AdLoader2(this, parameters);
    }

    public void callToProcessing(int id) {
        ImageLoader.state = 0;
        canvas_Processing.startProcessing(id);
    }

    public void callToMenu() {
        ImageLoader.state = 1;
        canvas_Menu.startMenu();
    }

    public void callToGame() {
        ImageLoader.state = 2;
        // The state is already 2 if startGame fails; the MediaException is only printed.
        try {
            canvas_Game.startGame();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    public void paintAdBanner(Graphics g, int w, int h, boolean circular, int framesPerSecond) {

        // w is the horizontal centre anchor and h the top edge; static drawing also resets the
        // scroll offset.
        if (!circular) {
            if (existing_Banner != null) {
                g.drawImage(existing_Banner, w, h, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.drawImage(company_Banner, w, h, Graphics.TOP | Graphics.HCENTER);
            }
            bannerScrollX = 0;

        } else {

            // Two copies centred 2w apart move left one pixel per call; with w = 120 and
            // bannerScrollX = 10 they centre at 110 and 350. The offset wraps to 0 once it passes
            // the processing canvas width.
            if (existing_Banner != null) {
                g.drawImage(existing_Banner, w - bannerScrollX, h, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(existing_Banner, w * 3 - bannerScrollX, h, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.drawImage(company_Banner, w * 3 - bannerScrollX, h, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(company_Banner, w - bannerScrollX, h, Graphics.TOP | Graphics.HCENTER);
            }
            bannerScrollX++;
            if (bannerScrollX > canvas_Processing.getWidth()) {
                bannerScrollX = 0;
            }
        }
    }

    public void AdAction() {
        // Without an ad action, opens the fixed profile page through platformRequest; a
        // ConnectionNotFoundException is ignored.
        if (adSmall.hasAction) {
            adSmall.performAction();
        } else {
            try {
                platformRequest(facebookUrl);
            } catch (ConnectionNotFoundException ex) {
            }
        }
    }
}

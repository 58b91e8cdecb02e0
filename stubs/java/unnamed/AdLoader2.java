package unnamed;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the ad network's full-screen ad manager: it shows no ad and hands control straight
 * back to the MIDlet for the placement named by "showAt".
 */
public final class AdLoader2 {

    // The MIDlet that the "start" placement has already constructed and started.
    private static MIDlet started;

    public AdLoader2(MIDlet midlet, Hashtable parameters) {
        Object showAt = parameters.get("showAt");
        AdPresenter presenter = (AdPresenter) midlet;
        if ("start".equals(showAt)) {
            if (started != midlet) {
                started = midlet;
                presenter.constructorMainApp();
                presenter.startMainApp();
            } else {
                presenter.resumeMainApp();
            }
        } else if ("mid".equals(showAt)) {
            presenter.resumeMainApp();
        } else if ("end".equals(showAt)) {
            midlet.notifyDestroyed();
        }
    }
}

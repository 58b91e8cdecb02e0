package unnamed;

/**
 * The calls with which the full-screen ad manager (AdLoader2) hands control to the game.
 */
public interface AdPresenter {

    void constructorMainApp();

    void startMainApp();

    void resumeMainApp();
}

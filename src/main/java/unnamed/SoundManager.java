/*
 * Starts or stops the game's three sound players; play checks the static enabled flag but pause
 * does not.
 */
package unnamed;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundManager {
    
    Player backgroundMusic;
    Player pingSound;
    Player blastSound;
    public static boolean enabled;
    
    public SoundManager(final GameCanvas canvas) {
    }
    
    /**
     * Code 1 starts the background music, 2 the ping and 4 the blast; other codes do nothing. All
     * players must be non-null before play or pause.
     */
    public final void play(int i) throws MediaException {
        if(SoundManager.enabled) {
            if(i==1) {
               this.backgroundMusic.start();
            } else if(i==2) {
               this.pingSound.start();
            } else if(i==4) {
                this.blastSound.start();
            }
        }
    }
    
    public final void pause() throws MediaException {
       this.backgroundMusic.stop();
       this.pingSound.stop();
       this.blastSound.stop();
    }
}

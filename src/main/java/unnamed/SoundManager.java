package unnamed;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundManager {
    
    Player playerSlot1;
    Player playerSlot2;
    Player playerSlot4;
    public static boolean enabled;
    
    public SoundManager(final GameCanvas canvas1) {
    }
    
    /**
     * This does nothing when sound is disabled. Only ids 1, 2 and 4 play; other ids are ignored.
     */
    public final void playSound(int i) throws MediaException {
        if(SoundManager.enabled) {
            if(i==1) {
               this.playerSlot1.start();
            } else if(i==2) {
               this.playerSlot2.start();
            } else if(i==4) {
                this.playerSlot4.start();
            }
        }
    }
    
    /**
     * All three players are stopped regardless of enabled.
     */
    public final void stopAll() throws MediaException {
       this.playerSlot1.stop();
       this.playerSlot2.stop();
       this.playerSlot4.stop();
    }
}

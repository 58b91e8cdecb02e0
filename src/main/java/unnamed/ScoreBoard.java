package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

/**
 * The round's points and the best score, which is kept in a RecordStore across restarts.
 */
public final class ScoreBoard {

    private static final String STORE = "best";

    public int points = 0;
    public int best = 0;
    public Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);

    /**
     * The canvas is unused, and best stays 0 until reset() reads the store.
     */
    public ScoreBoard(GameCanvas canvas) {
    }

    // Brings back the kept best score; a store that can't be read leaves best as it is.
    public void reset() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() > 0) {
                // Only one record is ever added, so it gets id 1, the first id RMS gives. It holds
                // the score as decimal text.
                best = Integer.parseInt(new String(store.getRecord(1)));
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public void addPoints(int amount) {
        points += amount;
        // The store is written only when a new best is reached, once for every such point.
        if (points > best) {
            best = points;
            try {
                RecordStore store = RecordStore.openRecordStore(STORE, true);
                byte[] data = ("" + best).getBytes();
                if (store.getNumRecords() > 0) {
                    store.setRecord(1, data, 0, data.length);
                } else {
                    store.addRecord(data, 0, data.length);
                }
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }
}

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Numbered text records in the phone's record store. Records 1 and 2 hold the two best scores,
 * 2 the best.
 */
final class RecordController {
    private final String storeName;

    RecordController(String storeName) {
        this.storeName = storeName;
    }

    /**
     * Returns the record's text, or null when the record is missing or empty.
     */
    final String readRecord(int id) {
        // Each call opens and closes the store itself, so no handle is kept between calls.
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            // A missing id throws a RecordStoreException, which reads as null; the empty records
            // writeRecord pads with also come back null.
            byte[] data = store.getRecord(id);
            return data == null ? null : new String(data);
        } catch (RecordStoreException e) {
            return null;
        } finally {
            close(store);
        }
    }

    /**
     * Writes the record, first adding empty records up to its id, since the store numbers records
     * in the order they are added.
     */
    final void writeRecord(int id, byte[] data) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            // On an empty store, writing id 3 first adds records 1, 2 and 3 empty, then sets
            // record 3.
            while (store.getNextRecordID() <= id) {
                store.addRecord(null, 0, 0);
            }
            store.setRecord(id, data, 0, data.length);
        } catch (RecordStoreException e) {
            // Failures are only printed, so a caller cannot tell that a write was lost.
            e.printStackTrace();
        } finally {
            close(store);
        }
    }

    /**
     * Keeps the score if it beats one of the two best: a new best moves the old best to record 1.
     */
    final void addScore(String score) {
        // The score and the stored records must be decimal integers, or parseInt throws
        // NumberFormatException.
        int value = Integer.parseInt(score);
        String best = readRecord(2);
        // A tie does not count as a new best. For example, with 80 and 30 stored, 90 gives 90 and
        // 80, while 50 gives 80 and 50.
        if (best == null || value > Integer.parseInt(best)) {
            if (best != null) {
                writeRecord(1, best.getBytes());
            }
            writeRecord(2, score.getBytes());
        } else {
            String second = readRecord(1);
            // A score equal to the second best is not kept.
            if (second == null || value > Integer.parseInt(second)) {
                writeRecord(1, score.getBytes());
            }
        }
    }

    private static void close(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Saves and loads one byte array as record 1 of an RMS record store whose name is storeId plus
 * "_0". The slot and record arguments do not change which record is used. Any failure is returned
 * as false or null instead of being thrown.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class RecordStorage {
	private final int storeId;
	
	public RecordStorage(int storeId) {
		this.storeId = storeId;
	}
	
	public final boolean saveRecord(int slot, byte[] data) {
		try {
			RecordStore store = null;
			try {
				store = RecordStore.openRecordStore(storeName(), true);
				// In a new store the first added record gets ID 1. Later saves overwrite that
				// record.
				if (store.getNumRecords() == 0)
					store.addRecord(data, 0, data.length);
				else store.setRecord(1, data, 0, data.length);
			} finally {
				if (store != null)
					store.closeRecordStore();
			}
			
		} catch (Throwable ignore) {
			return false;
		}
		return true;
	}

	public final byte[] loadRecord(int record) {
		try {
			RecordStore store = null;
			try {
				// With create set to false a missing store throws, and that is returned as null.
				store = RecordStore.openRecordStore(storeName(), false);
				return store.getRecord(1);
			} finally {
				if (store != null)
					store.closeRecordStore();
			}
			
		} catch (RecordStoreNotFoundException ignore) {
			return null;
		} catch (Throwable ignore) {
			return null;
		}
	}
	
	private String storeName() {
		// For example, storeId 3 gives the name "3_0".
		return (new StringBuffer(String.valueOf(storeId))).append("_").append(0).toString();
	}

}

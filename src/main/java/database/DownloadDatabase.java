/*
 * Contract for storing downloads (DownloadModel) and each download's connection entries
 * (ConnectionModel), addressed by an int download id, together with status marks and events.
 */
package database;

import java.util.List;

import model.ConnectionModel;
import model.DownloadModel;

/** The store of download records and of their connections. */
public interface DownloadDatabase {
	void insertEvent(int recordId, long time, String type, String data);

	/**
	 * DownloadOpenHelper keys connection rows by download id plus index, so one id can return
	 * several entries.
	 */
	List<ConnectionModel> queryAllEntries(int id);

	void insertEntry(ConnectionModel entry);

	DownloadModel findEntry(int id);

	void updateStatus(int id, int status);

	void markCanceled(int id, long time);

	void markFailed(int id, long time, Exception error);

	void clear();

	void executeRawSql(int id);

	void insertRecord(int mark, String fileName, long sizeBytes, long lastMod, int code);

	void saveEntry(DownloadModel entry);

	void removeById(int id);

	DatabaseMaintainer createMenuHelper();

	void markError(int id, Exception error);

	boolean remove(int id);

	void updateLastModified(int mark, int code, long sizeBytes);

	void markSuccess(int id, long time);
}

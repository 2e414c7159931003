/*
 * Creates and opens the SQLite file holding downloads. onCreate runs once, when the file does not
 * yet exist, and builds a downloads table plus a connections table, taking every column name from
 * the model constants. A download's connection rows are linked only by sharing its id.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import model.ConnectionModel;
import model.DownloadModel;

/** Opens the download database and creates its two tables: the downloads and their connections. */
public class DownloadOpenHelper extends SQLiteOpenHelper {
	public static final String NAME = "downloads.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on an existing file instead of onCreate.
	 */
	public static final int VERSION = 1;
	public static final String DOWNLOADS = "downloads";
	public static final String CONNECTIONS = "connections";

	public DownloadOpenHelper(Context context) {
		super(context, NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// An INTEGER PRIMARY KEY is SQLite's rowid alias; flags such as PATH_AS_DIRECTORY are
		// stored as integers, since SQLite has no boolean type.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DOWNLOADS + " ("
				+ DownloadModel.ID + " INTEGER PRIMARY KEY, "
				+ DownloadModel.URL + " TEXT, "
				+ DownloadModel.PATH + " TEXT, "
				+ DownloadModel.PATH_AS_DIRECTORY + " INTEGER, "
				+ DownloadModel.STATUS + " INTEGER, "
				+ DownloadModel.SO_FAR + " INTEGER, "
				+ DownloadModel.TOTAL + " INTEGER, "
				+ DownloadModel.ERROR_MESSAGE + " TEXT, "
				+ DownloadModel.ETAG + " TEXT, "
				+ DownloadModel.FILENAME + " TEXT, "
				+ DownloadModel.CONNECTION_COUNT + " INTEGER)");
		// The composite key (id, index) allows one row per connection of a download; inserting the
		// same pair twice violates the key.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + CONNECTIONS + " ("
				+ ConnectionModel.ID + " INTEGER, "
				+ ConnectionModel.INDEX + " INTEGER, "
				+ ConnectionModel.START_OFFSET + " INTEGER, "
				+ ConnectionModel.CURRENT_OFFSET + " INTEGER, "
				+ ConnectionModel.END_OFFSET + " INTEGER, "
				+ "PRIMARY KEY (" + ConnectionModel.ID + ", " + ConnectionModel.INDEX + "))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

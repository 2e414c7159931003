/*
 * Holds one download's record, with column-name constants and ContentValues conversion. status,
 * soFar and total can only be set, through their setters, and are read only by toContentValues.
 */
package model;

import android.content.ContentValues;

/** The stored record of one download (a row of DownloadOpenHelper.DOWNLOADS). */
public class DownloadModel {
	public static final String ID = "_id";
	public static final String URL = "url";
	public static final String PATH = "path";
	public static final String PATH_AS_DIRECTORY = "path_as_directory";
	public static final String STATUS = "status";
	public static final String SO_FAR = "so_far";
	public static final String TOTAL = "total";
	public static final String ERROR_MESSAGE = "error_message";
	public static final String ETAG = "etag";
	public static final String FILENAME = "filename";
	public static final String CONNECTION_COUNT = "connection_count";

	public int id;
	public String url;
	public String path;
	public boolean pathAsDirectory;
	public String errorMessage;
	public String etag;
	public String filename;
	public int connectionCount;
	/** The total size in KB (kept by setTotal). */
	public long sizeKb;

	private byte status;
	private long soFar;
	private long total;

	public void setStatus(byte status) {
		this.status = status;
	}

	public void setSoFar(long soFar) {
		this.soFar = soFar;
	}

	public void setTotal(long total) {
		this.total = total;
		// Integer division, so 1536 bytes give 1 KB and anything below 1024 gives 0.
		this.sizeKb = total / 1024;
	}

	/**
	 * Writes eleven columns, one per field except sizeKb, which is never stored; null strings are
	 * stored as null values.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(ID, id);
		values.put(URL, url);
		values.put(PATH, path);
		values.put(PATH_AS_DIRECTORY, pathAsDirectory);
		values.put(STATUS, status);
		values.put(SO_FAR, soFar);
		values.put(TOTAL, total);
		values.put(ERROR_MESSAGE, errorMessage);
		values.put(ETAG, etag);
		values.put(FILENAME, filename);
		values.put(CONNECTION_COUNT, connectionCount);
		return values;
	}
}

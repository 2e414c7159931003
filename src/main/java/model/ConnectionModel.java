/*
 * Holds one connection's stored state and turns it into ContentValues keyed by the column-name
 * constants.
 */
package model;

import android.content.ContentValues;

/** The stored state of one connection of a download (a row of DownloadOpenHelper.CONNECTIONS). */
public class ConnectionModel {
	public static final String ID = "id";
	public static final String INDEX = "connection_index";
	public static final String START_OFFSET = "start_offset";
	public static final String CURRENT_OFFSET = "current_offset";
	public static final String END_OFFSET = "end_offset";

	public int id;
	public int index;
	public long startOffset;
	public long currentOffset;
	public long endOffset;

	/**
	 * Puts all five fields under their matching constants, so the map fits an insert or update on
	 * those columns.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(ID, id);
		values.put(INDEX, index);
		values.put(START_OFFSET, startOffset);
		values.put(CURRENT_OFFSET, currentOffset);
		values.put(END_OFFSET, endOffset);
		return values;
	}
}

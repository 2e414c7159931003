package database;

/** The maintainer of a download database; WrappedTarget passes no caches (null) for the two maps. */
public class DownloadMaintainer implements DatabaseMaintainer {
	public final DownloadDatabase database;
	public final Object downloadCache;
	public final Object connectionCache;

	public DownloadMaintainer(DownloadDatabase database, Object downloadCache, Object connectionCache) {
		this.database = database;
		this.downloadCache = downloadCache;
		this.connectionCache = connectionCache;
	}
}

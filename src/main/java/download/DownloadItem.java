/*
 * Describes one download for its listener: its directory, file name and task.
 */
package download;

public final class DownloadItem {
	public String path;
	public boolean isDirectory;
	public String fileName;
	public DownloadManager task;
}

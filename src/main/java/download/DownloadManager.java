/*
 * DownloadManager.start marks the previous task as stopped and queues a new one on a shared
 * single-thread executor, so downloads run one after another and never side by side. run picks the
 * save directory and file name and posts onStarted. It then reads Content-Length and copies the
 * response into the file in 8 KB chunks, checking stopped before every read. Progress, completion,
 * pause and failure are all posted to the main looper, so listener methods run on the main thread
 * in the order they were posted.
 */
package download;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.wrap.WrappedTarget;
import common.DialogUtils;
import connection.DownloadConnection;
import listeners.WebUtils;
import model.DownloadModel;

/** Runs one download at a time on a background thread and reports it to its listener on the main thread. */
public final class DownloadManager implements Runnable {
	/**
	 * With a single thread, a task queued by start waits until the previous run has returned.
	 */
	private static final ExecutorService worker = Executors.newSingleThreadExecutor();
	/**
	 * The most recently started task; it is read and written only inside the synchronized start
	 * and stopAll.
	 */
	private static DownloadManager running;

	public final Context context;
	public final String url;
	public final WebUtils listener;
	public final DownloadModel entity = new DownloadModel();
	public final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * volatile, because stopAll sets it on the caller's thread while run reads it on the worker
	 * thread.
	 */
	public volatile boolean stopped;

	public DownloadManager(Context context, String url, WebUtils listener) {
		this.context = context;
		this.url = url;
		this.listener = listener;
	}

	/** Stops the running download, if any, and starts this URL once that one has let go of its file. */
	public static synchronized void start(Context context, String url, WebUtils listener) {
		stopAll();
		running = new DownloadManager(context, url, listener);
		worker.execute(running);
	}

	/** Stops the running download: its unfinished file is removed and its listener hears onPaused. */
	public static synchronized void stopAll() {
		if (running != null) {
			running.stopped = true;
			running = null;
		}
	}

	/** The name that the server's Content-Disposition header gives (as DialogUtils recorded it), else the URL's last segment. */
	public static String fileName(String url) {
		String name = null;
		String header = DialogUtils.getHeader(url);
		int at = header != null ? header.indexOf("filename=") : -1;
		if (at >= 0) {
			// Takes the text after filename= up to the next semicolon and drops quotes and ]; for
			// example, attachment; filename="a.pdf"; size=9 gives a.pdf.
			name = header.substring(at + 9).split(";")[0].replace("\"", "").replace("]", "").trim();
		}
		if (name == null || name.isEmpty()) {
			name = Uri.parse(url).getLastPathSegment();
		}
		// getName keeps only the last path element, so a name such as ../x/a.pdf is saved as a.pdf
		// inside the download directory.
		return name == null || name.isEmpty() ? "download" : new File(name).getName();
	}

	@Override
	public final void run() {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		// getExternalFilesDir returns null when external storage is not available; the app's
		// internal files directory is used instead.
		if (dir == null) {
			dir = context.getFilesDir();
		}
		DownloadItem item = new DownloadItem();
		item.task = this;
		item.path = dir.getPath();
		item.isDirectory = true;
		item.fileName = fileName(url);
		entity.url = url;
		entity.path = item.path;
		entity.pathAsDirectory = true;
		entity.filename = item.fileName;
		File file = new File(dir, item.fileName);
		mainHandler.post(() -> listener.onStarted());
		DownloadConnection connection = null;
		InputStream in = null;
		try {
			connection = ((ConnectionFactory) new WrappedTarget(21)).openConnectionTo(url);
			connection.connect2();
			String length = connection.getHeaderField2("Content-Length");
			// A missing Content-Length gives a total of 0; a malformed one throws
			// NumberFormatException, which ends in onFailed.
			long total = length != null ? Long.parseLong(length.trim()) : 0;
			entity.setTotal(total);
			// The directory must exist before FileOutputStream can create the file in it.
			dir.mkdirs();
			in = connection.openInputStream2();
			long done = 0;
			long reported = 0;
			// Opening the stream creates or truncates the file, so even a task stopped before its
			// first read leaves a file, which the stopped branch below deletes.
			try (OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				int n;
				while (!stopped && (n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					entity.setSoFar(done);
					// reported starts at 0, so the first chunk is reported at once and later
					// chunks at most once every 200 ms.
					if (SystemClock.uptimeMillis() - reported >= 200) {
						reported = SystemClock.uptimeMillis();
						progress(item, done, total);
					}
				}
			}
			// Any stop seen up to this point discards the file, including a stop that came after
			// the last chunk was written.
			if (stopped) {
				file.delete();
				mainHandler.post(() -> listener.onPaused());
				return;
			}
			// Sends the final count, which the 200 ms throttle may have held back.
			progress(item, done, total);
			mainHandler.post(() -> listener.onCompleted(item));
		} catch (Exception e) {
			// The file is deleted only once the input stream was open; a failure while connecting
			// leaves any existing file of that name alone.
			if (in != null) {
				file.delete();
			}
			// A stop that made a read throw is reported as a pause, not a failure.
			mainHandler.post(stopped ? () -> listener.onPaused() : () -> listener.onFailed());
		} finally {
			if (in != null) {
				connection.closeStream();
			}
		}
	}

	private void progress(DownloadItem item, long done, long total) {
		mainHandler.post(() -> listener.onProgress(item, (int) done, (int) total));
	}
}

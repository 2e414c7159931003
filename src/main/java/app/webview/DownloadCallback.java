/*
 * Reacts to download events for the activity held by the owner, and only completion and progress
 * do anything. On completion it runs a UI task, passes the finished file to FileHelper and shows a
 * toast with its path. On progress it rewrites the activity's download label with bytes done,
 * percent and total size.
 */
package app.webview;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;

import app.browser.R;

import listeners.WebUtils;
import state.ActivityHolder;
import util.FileHelper;
import download.DownloadItem;
import config.AppConfig;
import download.PathUtils;
import ui.ToastUtil;
import portal.client.main.BrowserActivity;
import portal.client.main.StringCrypt;

public final class DownloadCallback extends WebUtils {
	public final ActivityHolder owner;

	public DownloadCallback(ActivityHolder owner) {
		this.owner = owner;
	}

	@Override
	public final void onQueued() {
		// Do nothing
	}

	@Override
	public final void onCompleted(DownloadItem downloadItem) {
		ActivityHolder holder = this.owner;
		BrowserActivity activity = ((BrowserActivity) holder.activity);
		activity.runOnUiThread(new androidx.activity.e_2(7, this));
		BrowserActivity mainActivity = ((BrowserActivity) holder.activity).activity;
		// Full path: directory joined with the file name when the item is a directory
		String filePath = downloadItem.path;
		if (filePath != null) {
			if (downloadItem.isDirectory) {
				if (downloadItem.fileName != null) {
					filePath = PathUtils.join(filePath, downloadItem.fileName);
				} else {
					filePath = null;
				}
			}
		} else {
			filePath = null;
		}
		// For a directory item the file lives at path joined with fileName; otherwise path itself
		// is the file.
		FileHelper.handleFile(mainActivity, new File(filePath));
		Context context = (BrowserActivity) holder.activity;
		String toastMsg = context.getString(R.string.download_saved);
		Object[] fmtArgs = new Object[1];
		// The toast path is built the same way and stays null when path is missing or a directory
		// item has no name.
		String shownPath = null;
		String itemPath = downloadItem.path;
		if (itemPath != null) {
			if (downloadItem.isDirectory) {
				if (downloadItem.fileName != null) {
					shownPath = PathUtils.join(itemPath, downloadItem.fileName);
				}
			} else {
				shownPath = itemPath;
			}
		}
		fmtArgs[0] = shownPath;
		String fmtStr = String.format(toastMsg, fmtArgs);
		ToastUtil.show(context, fmtStr);
	}

	@Override
	public final void onStarted() {
		// Do nothing
	}

	@Override
	public final void onPaused() {
		// Do nothing
	}

	@Override
	public final void onResumed() {
		// Do nothing
	}

	@Override
	public final void onCancelled() {
		// Do nothing
	}

	@Override
	public final void onProgress(DownloadItem downloadItem, int current, int total) {
		long currentBytes = current;
		String progress = AppConfig.formatSize(currentBytes) + "/" + AppConfig.formatSize(total);
		String pct;
		// The total > 0 check avoids dividing by zero; with no known total, a decoded fallback
		// string replaces the percentage.
		if (total > 0) {
			long scaled = currentBytes * 100L;
			// Multiplying before dividing keeps integer precision: 512 of 2048 gives 51200 / 2048
			// = 25, while anything under one percent truncates to 0.
			long percent = scaled / total;
			pct = new DecimalFormat(StringCrypt.decode("")).format(percent);
			pct = pct + "%";
		} else {
			pct = StringCrypt.decode("");
		}
		ActivityHolder holder = this.owner;
		String name = downloadItem.fileName;
		// The item's size is kept in kilobytes, so it is scaled by 1024 to bytes before
		// formatting, unlike the progress counts, which are formatted as passed in.
		String size = AppConfig.formatSize(downloadItem.task.entity.sizeKb * 1024L);
		String infoText = String.format(((BrowserActivity) holder.activity).getString(R.string.download_progress), progress, pct, size);
		String displayText = name + "\n" + infoText;
		((BrowserActivity) holder.activity).downloadInfoLabel.setText(displayText);
	}

	@Override
	public final void onFailed() {
		// Do nothing
	}
}

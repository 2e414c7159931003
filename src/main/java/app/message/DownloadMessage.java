package app.message;

import android.webkit.PermissionRequest;

import app.webview.DownloadStartListener;
import app.wrap.WrappedTarget;
import portal.client.main.BrowserActivity;

public final class DownloadMessage implements Runnable {
	public final Object owner;
	public final int kind;
	public final Object arg;

	public DownloadMessage(Object owner, int kind, Object arg) {
		this.owner = owner;
		this.kind = kind;
		this.arg = arg;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 8:
				// X5 download: the owner wraps the activity
				BrowserActivity x5Host = (BrowserActivity) ((WrappedTarget) owner).target;
				x5Host.openUrlOrDownload(x5Host, (String) arg);
				break;
			case 9:
				// system web view download
				BrowserActivity host = ((DownloadStartListener) owner).browser;
				host.openUrlOrDownload(host, (String) arg);
				break;
			case 10:
				// the page asks for a resource (camera, microphone...): grant it
				PermissionRequest request = (PermissionRequest) arg;
				request.grant(request.getResources());
				break;
		}
	}
}

package app.webview.client;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.ProgressBar;

import portal.client.main.BrowserActivity;

/** Holds what the page clients of the main web view share: the activity, its progress bar and the page view. */
public class BrowserView {
	public final BrowserActivity browser;
	public final Context context;
	public final ProgressBar progressBar;
	public final View webContent;
	/** The progress that the bar shows, 0-100. */
	public int progress;
	/** Shown while a video loads. */
	public View loadingView;
	/** A page's full-screen view (video), while shown. */
	public View customView;
	public WebChromeClient.CustomViewCallback customViewCallback;

	public BrowserView(BrowserActivity activity, ProgressBar progressBar, View view) {
		this.browser = activity;
		this.context = activity;
		this.progressBar = progressBar;
		this.webContent = view;
	}

	/** Moves the progress bar from one value to another in durationMs milliseconds. */
	public void animateProgress(int from, int to, int durationMs) {
		ValueAnimator animator = ValueAnimator.ofInt(from, to);
		animator.setDuration(durationMs);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				progress = (Integer) animation.getAnimatedValue();
				progressBar.setProgress(progress);
			}
		});
		animator.start();
	}
}

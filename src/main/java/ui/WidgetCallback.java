package ui;

/** Callbacks of a widget: status, menu dismissal, progress, index changes and retries. */
public interface WidgetCallback {
	void onStatus(int status);

	void onMenuDismiss();

	void onProgress(int progress);

	void onIndexChanged(int index);

	void onRetry(int attempt);
}

package common;

/** An event on the app's (greenrobot) event bus; BrowserActivity.message handles it. */
public class AnalyticsEvent {
	public int code;
	public Object data;

	public AnalyticsEvent(int code) {
		this.code = code;
	}

	public AnalyticsEvent(int code, Object data) {
		this.code = code;
		this.data = data;
	}
}

package app.web.browser.widget;

/** Marks the page view of the X5 engine: BrowserActivity.currentView is one when X5 shows the page. */
public interface WebViewContainer {
}

/*
 * Runs a configurable web shell: onCreate builds the browser screen from AppConfig switches, shows
 * any update, terms, activation and welcome dialogs, and hands further startup to BrowserHandler
 * through a delayed message. The currentView field decides which of the two web views, x5WebView
 * or systemWebView, receives each navigation, back, upload and destroy call, by testing whether it
 * is a WebViewContainer. Buttons, dialogs and EventBus events call back into the public methods,
 * using integer codes to pick an action. File-upload callbacks wait in fields until
 * onActivityResult or cancelFileCallbacks hands them a result and clears them.
 */
package portal.client.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import webview.ClickAction;
import app.webview.CountdownTimerHelper;
import webview.DialogAction;
import app.webview.EnterKeyListener;
import app.webview.ToolbarClickListener;
import app.webview.MessageDialog;
import app.webview.DialogCancelListener;

import com.tencent.smtt.sdk.ValueCallback;
import com.umeng.commonsdk.UMConfigure;

import wrap.DialogParams;
import wrap.BrowserHandler;
import wrap.DialogBuilder;
import wrap.AppDialog;

import common.AnalyticsEvent;
import common.DialogUtils;
import common.PrefsCache;
import common.ResInfoTask;
import common.UpdateNegativeListener;
import common.UpdatePositiveListener;

import callback.BrowserRunnable;
import callback.EditTouchListener;
import callback.SearchFocusListener;
import callback.SearchTextWatcher;

import client.ExpiredDialogListener;

import compat.CutoutHelper;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import app.shell.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permission.PermissionUtil;

import ui.WebUtils;

import app.web.browser.view.SystemBrowserView;
import app.web.browser.view.X5BrowserView;
import app.web.browser.widget.WebViewContainer;

import task.BrowserTask;

import config.AppConfig;

import util.FileHelper;

public class BrowserActivity extends Activity {
  /**
   * Shared main-thread handler from MainApplication, the same one openUrlOrDownload posts download
   * tasks to.
   */
  public final Handler uiHandler = MainApplication.mainHandler;
  public URL startUrl;
  public String homeUrl = "";
  public static final String[] schemes = {StringCrypt.decode(""),
      StringCrypt.decode("")};
  /**
   * Static, so the double-press timer survives across instances; it starts counting from class
   * load rather than from the first back press.
   */
  public static long lastBackPressTime = System.currentTimeMillis();

  public ProgressBar progressBar = null;
  public EditText searchText;
  public X5BrowserView x5WebView;
  public SystemBrowserView systemWebView;
  /**
   * Whichever web view is active; every dispatch below treats a WebViewContainer as the X5 path
   * and anything else as the system WebView path, and null means no page can be loaded yet.
   */
  public ViewGroup currentView;
  /**
   * Pending single-file upload callback for the X5 path; it is completed with a Uri or null and
   * then cleared, so it answers at most once.
   */
  public ValueCallback x5UploadCallback;
  /**
   * Pending upload callback for the system WebView path; it always receives a Uri array or null.
   */
  public android.webkit.ValueCallback systemUploadCallback;
  public ValueCallback x5UploadCallbackMulti;
  /**
   * Set before a request-11 activity starts; onActivityResult delivers it to whichever upload
   * callback is waiting.
   */
  public Uri photoUri;
  public PopupWindow videoPopup;
  public ViewGroup welcomeLayout;
  public LinearLayout websiteLayout;
  public FrameLayout websiteFrame;
  public FrameLayout lawLayer;
  public ImageButton backButton;
  public ImageButton forwardButton;
  public ImageButton exitButton;
  public ImageButton homeButton;
  public ImageButton moreButton;
  public ImageView qrCodeIcon;
  /**
   * Written by checkStoragePermission and by onRequestPermissionsResult for request code 1.
   */
  public boolean storagePermissionGranted = false;
  /**
   * Kept so a new permission prompt can dismiss the previous one first, leaving at most one on
   * screen.
   */
  public AppDialog permissionDialog;
  public final BrowserHandler messageHandler = new BrowserHandler(this);
  public WebView welcomeWebView;
  /**
   * Self-reference assigned at the start of onCreate; handleBackExit and setFullscreen read
   * through it, so they must not run before onCreate.
   */
  public BrowserActivity activity;

  public TextView downloadInfoLabel;
  public Button downloadAddButton;
  public Button downloadPauseButton;
  public Button downloadCancelButton;
  public View downloadView;
  public TextView countDownView;

  public static boolean isSpecialUrl(BrowserActivity activity, String url) {
    // True when the URL begins with any of four fixed prefixes; a null url throws.
    return url.startsWith(StringCrypt.decode(""))
        || url.startsWith(StringCrypt.decode(""))
        || url.startsWith(StringCrypt.decode(""))
        || url.startsWith(StringCrypt.decode(""));
  }

  /**
   * Tries to open url as an intent: URI. If no activity resolves the parsed intent, it builds a
   * replacement intent from the raw url, whose action depends on whether url contains a marker
   * string. Any parse or start failure is logged and dropped.
   */
  public static void launchIntentOrFallback(BrowserActivity activity, String url) {
    try {
      Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
      ResolveInfo resolve = activity.getPackageManager().resolveActivity(intent, 0);
      if (resolve == null) {
        if (url.contains(StringCrypt.decode(""))) {
          intent = new Intent(StringCrypt.decode(""));
          intent.setData(Uri.parse(url));
        } else {
          intent = new Intent(
              StringCrypt.decode(""),
              Uri.parse(url));
        }
      }
      activity.startActivity(intent);
    } catch (Exception e) {
      Log.e("==", e.getMessage());
    }
  }

  /**
   * Opens url in the first installed app whose lower-cased label contains one of three markers.
   * Otherwise it shows the system chooser, but only when some activity can handle the intent, so
   * nothing starts when none can.
   */
  public static void shareUrlToApp(BrowserActivity activity, String url) {
    String appLabel;
    Intent targetIntent;
    PackageManager pm = activity.getPackageManager();
    Intent probeIntent =
        new Intent(StringCrypt.decode(""), null);
    probeIntent.addCategory(StringCrypt.decode(""));
    // MATCH_DEFAULT_ONLY limits the list to activities that accept the default category, the ones
    // an implicit start could reach.
    List<ResolveInfo> resolves = pm.queryIntentActivities(probeIntent, PackageManager.MATCH_DEFAULT_ONLY);
    String action = StringCrypt.decode("");
    if (resolves != null && resolves.size() > 0) {
      for (ResolveInfo resolve : resolves) {
        // Locale.ROOT keeps the lower-casing independent of the device language, so the marker
        // match behaves the same everywhere.
        appLabel = pm.getApplicationLabel(resolve.activityInfo.applicationInfo).toString()
            .toLowerCase(Locale.ROOT);
        if (appLabel.contains(StringCrypt.decode(""))
            || appLabel.contains(StringCrypt.decode(""))
            || appLabel.contains(StringCrypt.decode(""))) {
          targetIntent = new Intent();
          targetIntent.setAction(action);
          targetIntent.setData(Uri.parse(url));
          targetIntent.setClassName(
              resolve.activityInfo.packageName,
              resolve.activityInfo.name);
          activity.startActivity(targetIntent);
          // Returning here stops the loop at the first match and skips the chooser fallback.
          return;
        }
      }
    }
    targetIntent = new Intent();
    targetIntent.setAction(action);
    targetIntent.setData(Uri.parse(url));
    if (targetIntent.resolveActivity(activity.getPackageManager()) != null) {
      targetIntent.resolveActivity(activity.getPackageManager());
      activity.startActivity(Intent.createChooser(
          targetIntent,
          activity.getString(R.string.open_with)));
    }
  }

  /**
   * Full alpha (255) marks a usable back or forward button and 120 a dimmed one, judged from the
   * active web view's history; callers should re-run it after each navigation.
   */
  public final void updateNavButtons() {
    if (currentView instanceof WebViewContainer) {
      if (x5WebView.canGoBack()) {
        backButton.setAlpha(255);
      } else {
        backButton.setAlpha(120);
      }
      if (x5WebView.canGoForward()) {
        forwardButton.setAlpha(255);
      } else {
        forwardButton.setAlpha(120);
      }
      return;
    }
    if (systemWebView.canGoBack()) {
      backButton.setAlpha(255);
    } else {
      backButton.setAlpha(120);
    }
    if (systemWebView.canGoForward()) {
      forwardButton.setAlpha(255);
    } else {
      forwardButton.setAlpha(120);
    }
  }

  /**
   * Returns whether storage access is already granted. When it is not, a prompt is shown and false
   * is returned at once; a later grant reaches storagePermissionGranted through
   * onRequestPermissionsResult, not through this return value.
   */
  public final boolean checkStoragePermission() {
    storagePermissionGranted = false;
    // From API 30 the check is Environment.isExternalStorageManager, so this branch offers a
    // second, negative button (action 1) next to action 0.
    if (Build.VERSION.SDK_INT >= 30) {
      if (Environment.isExternalStorageManager()) {
        storagePermissionGranted = true;
      } else {
        if (permissionDialog != null) {
          permissionDialog.dismissDialog();
          permissionDialog = null;
        }
        DialogBuilder builder = new DialogBuilder(this);
        DialogParams params = (DialogParams) builder.params;
        params.title = params.context.getText(R.string.tips);
        params.message = params.context.getText(R.string.storage_permission_message);
        DialogAction settingsAction = new DialogAction(this, 1);
        params.negativeText = params.context.getText(R.string.dialog_negative);
        params.negativeListener = settingsAction;
        builder.setListener(new DialogAction(this, 0));
        permissionDialog = builder.create();
        permissionDialog.show();
      }
    } else if (Build.VERSION.SDK_INT <= 23
        || PermissionUtil.checkSelfPermission(
            BrowserActivity.this,
            StringCrypt.decode(""))
            == PackageManager.PERMISSION_GRANTED) {
      storagePermissionGranted = true;
    } else {
      if (permissionDialog != null) {
        permissionDialog.dismissDialog();
        permissionDialog = null;
      }
      DialogBuilder builder = new DialogBuilder(this);
      DialogParams params = (DialogParams) builder.params;
      params.title = params.context.getText(R.string.tips);
      params.message = params.context.getText(R.string.storage_permission_message);
      builder.setListener(new DialogAction(this, 2));
      permissionDialog = builder.create();
      permissionDialog.show();
    }
    return storagePermissionGranted;
  }

  public final void configureX5Extension() {
    // Only runs when the X5 extension is present; it hands a bundle of two boolean options and one
    // int option (2) to a misc method on that extension.
    if (x5WebView != null && x5WebView.getX5WebViewExtension() != null) {
      Bundle data = new Bundle();
      data.putBoolean(StringCrypt.decode(""),
          true);
      data.putBoolean(StringCrypt.decode(""),
          false);
      data.putInt(StringCrypt.decode(""),
          2);
      x5WebView.getX5WebViewExtension()
          .invokeMiscMethod(
              StringCrypt.decode(""),
              data);
    }
  }

  /**
   * Without the exit dialog, two back presses within 2000 ms quit. Example: a press at t=0 shows
   * the toast and stores t, and a press at t=1500 gives 1500 <= 2000, so the process exits; a
   * press at t=2500 instead shows the toast again and restarts the window.
   */
  public final void handleBackExit() {
    if (!AppConfig.showExitDialog) {
      if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
        Toast.makeText(
            getApplicationContext(),
            getString(R.string.press_again_to_exit),
            Toast.LENGTH_SHORT).show();
        lastBackPressTime = System.currentTimeMillis();
      } else {
        finish();
        // System.exit after finish ends the whole process, not only this activity.
        System.exit(0);
      }
      return;
    }
    // The dialog's cancel slot carries the positive string with action 5, and its sure slot
    // carries the exit string with action 4.
    MessageDialog dialog = new MessageDialog(this);
    dialog.tipsText = activity.getString(R.string.tips);
    dialog.contentHtml = getString(R.string.exit_message);
    String cancelText = activity.getString(R.string.dialog_positive);
    DialogAction cancelAction = new DialogAction(this, 5);
    dialog.cancelText = cancelText;
    dialog.cancelListener = cancelAction;
    String sureText = getString(R.string.exit_button);
    DialogAction sureAction = new DialogAction(this, 4);
    dialog.sureText = sureText;
    dialog.sureListener = sureAction;
    dialog.show();
  }

  public final void initAnalyticsAndPermissions() {
    // Analytics start only when an app key is configured; an empty key skips the call.
    if (!AppConfig.umengAppKey.equals("")) {
      UMConfigure.init(
          this,
          UMConfigure.DEVICE_TYPE_PHONE,
          null);
    }
    // permissionFlags must hold exactly four comma-separated values, each enabling one permission
    // group; any other count requests nothing. Boolean.parseBoolean treats everything but a
    // case-insensitive "true" as false.
    if (AppConfig.requestStartupPermissions && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
      boolean requestPermission = false;
      String[] flags = AppConfig.permissionFlags.split(",");
      List<String> permissionList = new ArrayList<>();
      if (flags.length == 4) {
        boolean firstFlag = Boolean.parseBoolean(flags[0]);
        boolean secondFlag = Boolean.parseBoolean(flags[1]);
        boolean thirdFlag = Boolean.parseBoolean(flags[2]);
        boolean fourthFlag = Boolean.parseBoolean(flags[3]);
        if (firstFlag) {
          String permission =
              StringCrypt.decode("");
          String secondPermission =
              StringCrypt.decode("");
          if (PermissionUtil.checkSelfPermission(this, permission)
              != PackageManager.PERMISSION_GRANTED
              || PermissionUtil.checkSelfPermission(this, secondPermission)
                  != PackageManager.PERMISSION_GRANTED) {
            // requestPermission only ever becomes true: once one listed permission is missing,
            // later groups cannot reset it. Every enabled group is still added to the list, so
            // granted permissions are requested again alongside the missing ones.
            requestPermission = true;
          }
          permissionList.add(permission);
          permissionList.add(secondPermission);
        }
        if (secondFlag) {
          String permission =
              StringCrypt.decode("");
          if (!requestPermission
              && PermissionUtil.checkSelfPermission(this, permission)
                  == PackageManager.PERMISSION_GRANTED) {
            requestPermission = false;
          } else {
            requestPermission = true;
          }
          permissionList.add(permission);
        }
        if (thirdFlag) {
          String permission =
              StringCrypt.decode("");
          if (!requestPermission
              && PermissionUtil.checkSelfPermission(this, permission)
                  == PackageManager.PERMISSION_GRANTED) {
            requestPermission = false;
          } else {
            requestPermission = true;
          }
          permissionList.add(permission);
        }
        if (fourthFlag) {
          String permission =
              StringCrypt.decode("");
          String secondPermission =
              StringCrypt.decode("");
          if (!requestPermission
              && PermissionUtil.checkSelfPermission(this, secondPermission)
                  == PackageManager.PERMISSION_GRANTED
              && PermissionUtil.checkSelfPermission(this, permission)
                  == PackageManager.PERMISSION_GRANTED) {
            requestPermission = false;
          } else {
            requestPermission = true;
          }
          permissionList.add(secondPermission);
          permissionList.add(permission);
        }
      }
      // Example: flags "true,false,true,false" with only the third group missing puts three
      // permissions in the list and requests all three in one call.
      if (requestPermission) {
        String[] permissions =
            permissionList.toArray(new String[0]);
        PermissionUtil.requestPermissions(this, permissions);
      }
    }
  }

  public final void initProgressBar() {
    // Progress runs from 0 to 100; if the custom drawable fails to load, the default stays and the
    // error is dropped.
    progressBar = (ProgressBar) findViewById(R.id.progressBar1);
    progressBar.setMax(100);
    try {
      progressBar.setProgressDrawable(getResources()
          .getDrawable(
              R.drawable.progress_horizontal));
    } catch (Exception ignored) {}
  }

  /**
   * Returns false when downloading is off, when the URL cannot be probed, or when the probed
   * header is missing or contains a marker; true means a notice was shown or a download task was
   * started.
   */
  public final boolean openUrlOrDownload(Activity context, String url) {
    if (!AppConfig.downloadEnabled) {
      DialogUtils.showMessage(
          context,
          context.getString(R.string.download_disabled));
      return false;
    }
    // URLs with this prefix are not probed over the network; for a narrower prefix, the URL is
    // wrapped into a new one and loaded later through BrowserRunnable action 7 posted to the
    // current view.
    if (url.startsWith(StringCrypt.decode(""))) {
      DialogUtils.showMessage(
          this,
          context.getString(R.string.download_notice));
      if (url.startsWith(StringCrypt.decode(""))) {
        url = new StringBuilder(
            StringCrypt.decode("")).append(url)
            .append(
                StringCrypt.decode(""))
            .append(url).append(
                StringCrypt.decode(""))
            .toString();
        url = new StringBuilder(
            StringCrypt.decode("")).append(url).toString();
        currentView.post(new BrowserRunnable(this, 7, url));
      }
      return true;
    }
    try {
      URL connectionUrl = new URL(url);
      HttpURLConnection connection = (HttpURLConnection) connectionUrl.openConnection();
      connection.setRequestMethod("GET");
      // getHeaderFields sends the GET and waits for the response, so this step blocks the calling
      // thread for the length of the request.
      Map<String, List<String>> headers =
          connection.getHeaderFields();
      List<String> headerValues = headers.get(
          StringCrypt.decode(""));
      if (headerValues == null) {
        return false;
      }
      if (headerValues.toString()
          .contains(StringCrypt.decode(""))) {
        return false;
      }
      // A second header, when present, is recorded against the URL before the download starts.
      List<String> savedHeaderValues =
          headers.get(StringCrypt.decode(""));
      if (savedHeaderValues != null) {
        DialogUtils.recordHeader(url, savedHeaderValues.toString());
      }
      connection.disconnect();
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    BrowserTask downloadTask = new BrowserTask(this, context,
        url, 3);
    // BrowserTask mode 3 runs at once on the main thread and is posted to the main handler from
    // any other thread, so it always executes on the main thread.
    if (MainApplication.mainThreadId == android.os.Process.myTid()) {
      downloadTask.run();
      return true;
    }
    MainApplication.mainHandler.post(downloadTask);
    return true;
  }

  public final void loadHomePage() {
    // homeUrls may list several comma-separated URLs; one is chosen at random each time. Example:
    // "a,b,c" splits into three entries and nextInt(3) picks index 0, 1 or 2.
    homeUrl = AppConfig.homeUrls;
    if (homeUrl.contains(",")) {
      String[] functionUrls = homeUrl.split(",");
      homeUrl = functionUrls[new Random().nextInt(functionUrls.length)];
    }
    StringBuilder urlBuilder = new StringBuilder().append(homeUrl)
        .append(homeUrl.contains("?") ? "&" : "?")
        .append(StringCrypt.decode(""));
    int mode = FileHelper.mode;
    // The device key joins a secure-settings value, the package name and Build.SERIAL; if the
    // digest cannot be created, this raw string is appended unchanged.
    String deviceKey = Settings.Secure.getString(getContentResolver(),
        StringCrypt.decode("")) + getPackageName()
        + Build.SERIAL;
    // The key is hashed, hex-encoded and cut to its first ten characters
    try {
      byte[] digest = MessageDigest.getInstance("").digest(deviceKey.getBytes());
      StringBuilder hex = new StringBuilder();
      for (int i = 0; i < digest.length; i++) {
        // Masking with 0xff turns a signed byte into 0 to 255, and single-digit results get a
        // leading zero. Example: byte 0x0a gives "a", which becomes "0a", so each byte yields two
        // hex characters.
        String part = Integer.toHexString(digest[i] & 0xff);
        if (part.length() < 2) {
          hex.append(0);
        }
        hex.append(part);
      }
      deviceKey = hex.toString().substring(0, 10);
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    homeUrl = urlBuilder.append(deviceKey).toString();
    websiteLayout.setVisibility(View.VISIBLE);
    // A URL from the launching intent takes priority over the computed home URL, which is still
    // stored in homeUrl either way.
    loadUrl(startUrl == null ? homeUrl : startUrl.toString());
    welcomeLayout.setVisibility(View.GONE);
  }

  /**
   * Does nothing until a web view exists; load failures are swallowed, and focus moves to the view
   * so key input reaches the page.
   */
  public final void loadUrl(String url) {
    try {
      if (currentView == null) {
        return;
      }
      if (currentView instanceof WebViewContainer) {
        x5WebView.loadUrl(url);
      } else {
        systemWebView.loadUrl(url);
      }
      currentView.requestFocus();
    } catch (Exception ignored) {}
  }

  /**
   * Only request code 10000 is handled. Clip data yields one Uri per selected item, but a non-null
   * data string replaces that array with a single Uri. Example: two picks without a data string
   * give two Uris, and one pick with a data string gives one.
   */
  public final void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
    if (currentView instanceof WebViewContainer) {
      if (requestCode != 10000) {
        return;
      }
      if (x5UploadCallbackMulti == null) {
        return;
      }
      Uri[] urisMulti = null;
      if (resultCode == RESULT_OK && data != null) {
        String imageUrl = data.getDataString();
        android.content.ClipData clipData = data.getClipData();
        if (clipData != null) {
          urisMulti = new Uri[clipData.getItemCount()];
          for (int i = 0; i < clipData.getItemCount(); i++) {
            android.content.ClipData.Item item = clipData.getItemAt(i);
            urisMulti[i] = item.getUri();
          }
        }
        if (imageUrl != null) {
          urisMulti = new Uri[]{Uri.parse(imageUrl)};
        }
      }
      // Delivering null on a cancel or empty result still completes the WebView's request, and
      // clearing the field stops a second delivery.
      x5UploadCallbackMulti.onReceiveValue(urisMulti);
      x5UploadCallbackMulti = null;
    } else {
      if (requestCode != 10000) {
        return;
      }
      if (systemUploadCallback == null) {
        return;
      }
      Uri[] uris = null;
      if (resultCode == RESULT_OK && data != null) {
        String imageUrl = data.getDataString();
        android.content.ClipData clipData = data.getClipData();
        if (clipData != null) {
          uris = new Uri[clipData.getItemCount()];
          for (int i = 0; i < clipData.getItemCount(); i++) {
            android.content.ClipData.Item item = clipData.getItemAt(i);
            uris[i] = item.getUri();
          }
        }
        if (imageUrl != null) {
          uris = new Uri[]{Uri.parse(imageUrl)};
        }
      }
      systemUploadCallback.onReceiveValue(uris);
      systemUploadCallback = null;
    }
  }

  public final void setSearchQuery(String query) {
    searchText.setText(query);
    // The text field always shows the query, but a fixed URL loads only when the query contains
    // one of four markers.
    if (query.contains(StringCrypt.decode(""))
        || query.contains(StringCrypt.decode(""))
        || query.contains(StringCrypt.decode(""))
        || query.contains(StringCrypt.decode(""))) {
      loadUrl(StringCrypt.decode(""));
    }
  }

  /**
   * Runs on the main thread because of ThreadMode.MAIN; it receives events only after onCreate
   * registers this activity with EventBus.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void message(AnalyticsEvent e) {
    int code = e.code;
    boolean enabled = MainApplication.enabled;
    // Code 33221 expects e.data to be a String URL; any other type throws a ClassCastException
    // here.
    if (code == 33221) {
      loadUrl((String) e.data);
    }
    if (e.code == 332341) {
      // Code 332341 starts a helper countdown with 1500 and 500 in mode 1, the mode the welcome
      // countdown in onCreate does not use.
      new CountdownTimerHelper(this, 1500L, 500L, 1).start();
    }
  }

  public final void showMenuDialog() {
    // Menu entries are prepared before the dialog is built; DialogAction code 3 receives the
    // tapped index into the three-item list.
    AppConfig.prepareMenu(this);
    String[] items = {getString(R.string.menu_refresh),
        getString(R.string.menu_reload),
        getString(R.string.menu_switch_mode)};
    DialogBuilder dialogBuilder = new DialogBuilder(this);
    DialogAction itemAction = new DialogAction(this, 3);
    DialogParams params = (DialogParams) dialogBuilder.params;
    params.items = items;
    params.itemClickListener = itemAction;
    params.cancelListener = new DialogCancelListener(this);
    dialogBuilder.create().show();
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    activity = this;
    // Window flags and cutout mode must be set before setContentView to apply to the first layout;
    // the cutout helper runs only from API 28.
    if (AppConfig.fullScreen) {
      int i = Build.VERSION.SDK_INT;
      getWindow().setFlags(
          WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
          WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
      WindowManager.LayoutParams attrs = getWindow().getAttributes();
      if (i >= 28) {
        CutoutHelper.applyCutoutMode(attrs);
      }
      getWindow().setAttributes(attrs);
    }
    if (!"".equals(AppConfig.statusBarColor)) {
      WebUtils.setStatusBarColor(
          this,
          Color.parseColor(AppConfig.statusBarColor));
    }
    if (!"".equals(AppConfig.portraitOrientation)) {
      setRequestedOrientation(
          "true".equals(AppConfig.portraitOrientation)
              ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
              : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    // When the launcher only brings an existing task to the front, this new instance finishes at
    // once, so two browser screens do not stack.
    if ((getIntent().getFlags()
        & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
      finish();
      return;
    }
    Hashtable prefs = PrefsCache.values;
    String termsKey = StringCrypt.decode("");
    // The terms flag comes from PrefsCache and defaults to "false"; with the welcome screen
    // disabled it counts as accepted, so analytics and permission requests start only after
    // acceptance.
    String acceptTermsPref = prefs.containsKey(termsKey)
        ? (String) prefs.get(termsKey)
        : "false";
    boolean acceptedTerms = acceptTermsPref.equals("true");
    if (!AppConfig.showWelcome) {
      acceptedTerms = true;
    }
    if (acceptedTerms) {
      initAnalyticsAndPermissions();
    }
    setContentView(R.layout.activity_browser);

    View videoPopupView = getLayoutInflater().inflate(R.layout.popup_video_orientation, null);
    // Popup offering landscape (action 3) or portrait (action 6) video; outside touches dismiss
    // it.
    videoPopup = new PopupWindow(videoPopupView, LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    videoPopup.setOutsideTouchable(true);
    videoPopupView.findViewById(R.id.tv_landVideo).setOnClickListener(new ClickAction(this, 3));
    videoPopupView.findViewById(R.id.tv_portVideo).setOnClickListener(new ClickAction(this, 6));

    // Guards against registering twice, because EventBus rejects a second registration of the same
    // subscriber.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }

    Intent i = getIntent();
    if (i != null) {
      try {
        // Only http or https data becomes startUrl; a missing data Uri throws inside the try and
        // is ignored.
        if (isWebUri(i.getData())) {
          startUrl = new URL(i.getData().toString());
        }
      } catch (MalformedURLException e) {
        e.printStackTrace();
      } catch (Exception e) {
      }
    }

    try {
      boolean lowVer = Integer.parseInt(Build.VERSION.SDK) < 11;
      if (!lowVer) {
        getWindow().setFlags(0x1000000, 0x1000000);
      }
    } catch (Exception e) {
    }

    welcomeLayout = findViewById(R.id.divWelcome);
    websiteLayout = findViewById(R.id.divWebsite);
    if (!AppConfig.allowScreenshot) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }
    backButton = findViewById(R.id.btnBack1);
    forwardButton = findViewById(R.id.btnForward1);
    exitButton = findViewById(R.id.btnExit1);
    homeButton = findViewById(R.id.btnHome1);
    searchText = findViewById(R.id.search_text);
    moreButton = findViewById(R.id.btnMore);
    qrCodeIcon = findViewById(R.id.QR_code_icon);
    findViewById(R.id.topSearchBar)
        .setVisibility(AppConfig.showTopSearchBar ? View.VISIBLE : View.GONE);
    findViewById(R.id.bottomNavigateBar)
        .setVisibility(AppConfig.showBottomBar ? View.VISIBLE : View.GONE);
    backButton.setOnClickListener(new ClickAction(this, 4));
    forwardButton.setOnClickListener(new ClickAction(this, 5));
    searchText.setOnKeyListener(new EnterKeyListener(this));
    moreButton.setOnClickListener(new ClickAction(this, 7));
    searchText.setOnFocusChangeListener(new SearchFocusListener(this, 1));
    searchText.addTextChangedListener(new SearchTextWatcher(this, 1));
    homeButton.setOnClickListener(new ClickAction(this, 8));
    exitButton.setOnClickListener(new ClickAction(this, 9));
    qrCodeIcon.setOnClickListener(new ClickAction(this, 10));

    // Message 1 reaches BrowserHandler 10 ms later, after onCreate has returned and the layout
    // exists.
    messageHandler.sendEmptyMessageDelayed(1, 10L);

    if (AppConfig.showUpdateDialog) {
      String title = getString(R.string.tips);
      String message = AppConfig.updateMessage;
      String url = AppConfig.updateUrl;
      boolean cancelable = AppConfig.updateCancelable;
      // The builder is always non-cancelable; the cancelable setting only reaches the
      // negative-button listener.
      AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
          .setTitle(title)
          .setMessage(message)
          .setCancelable(false)
          .setNegativeButton(getString(R.string.dialog_negative),
              new UpdateNegativeListener(cancelable))
          .setPositiveButton(getString(R.string.dialog_positive),
              new UpdatePositiveListener(this, url));
      AlertDialog dialog = dialogBuilder.create();
      if (!cancelable) {
        dialog.setCancelable(false);
      }
      dialog.show();
    }

    if (AppConfig.resInfoEnabled) {
      String resInfoUrl = AppConfig.resInfoUrl;
      boolean useWakeLock = AppConfig.useWakeLock;
      // From API 22 a missing permission triggers a request, but the ResInfoTask thread starts
      // whether or not the user grants it.
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
        String permission = StringCrypt.decode("");
        if (PermissionUtil.checkSelfPermission(this, permission)
            != PackageManager.PERMISSION_GRANTED) {
          String[] perms = {StringCrypt.decode(""),
              permission};
          PermissionUtil.requestPermissions(
              BrowserActivity.this,
              perms);
        }
      }
      new Thread(new ResInfoTask(this,
          resInfoUrl, useWakeLock)).start();
    }

    // A passed warning date shows the expired dialog and breaks out of this block, so the
    // activation dialog below is skipped in that case.
    activationCheck:
    if (AppConfig.activationRequired) {
      String title = AppConfig.activationTitle;
      String url = AppConfig.activationUrl;
      int mode = FileHelper.mode;
      SharedPreferences preferences = getPreferences(0);
      String dateKey = StringCrypt.decode("");
      String lastWarningDate = preferences.getString(dateKey, "");
      if (!lastWarningDate.equals("")) {
        Date warningDate = new Date(getPreferences(0).getString(dateKey, ""));
        Date fromDate = new Date();
        // The stored date string is parsed with new Date(String); a date at or before now counts
        // as expired, and a later one only shows a toast naming it.
        if (warningDate.compareTo(fromDate) <= 0) {
          AlertDialog dlg = new AlertDialog.Builder(BrowserActivity.this).create();
          dlg.setMessage(StringCrypt.decode(""));
          dlg.setTitle(StringCrypt.decode(""));
          dlg.setCancelable(false);
          dlg.setButton(
              AlertDialog.BUTTON_NEGATIVE,
              StringCrypt.decode(""),
              new ExpiredDialogListener(
                  BrowserActivity.this, title, url));
          dlg.show();
          // Date has passed: the check below is skipped
          break activationCheck;
        } else {
          String warningDate2 = new SimpleDateFormat(
              StringCrypt.decode(""))
              .format(new Date(getPreferences(0).getString(dateKey, "")));
          Toast.makeText(
              BrowserActivity.this,
              new StringBuilder(
                  StringCrypt.decode(""))
                  .append(warningDate2).append(StringCrypt.decode("")).toString(),
              Toast.LENGTH_LONG).show();
        }
      }
      // The activation dialog appears unless a stored flag is "true" and the stored device code
      // equals the current one; either mismatch shows it.
      if (!getPreferences(0)
          .getString(
              StringCrypt.decode(""),
              "")
          .equals("true")
          || !getPreferences(0).getString(
              StringCrypt.decode(""),
              "")
              .equals(AppConfig.getDeviceCode(BrowserActivity.this))) {
        AppConfig.showActivationDialog(
            BrowserActivity.this,
            title,
            url);
      }
    }

    welcomeLayout.setVisibility(AppConfig.showWelcome ? View.VISIBLE : View.GONE);
    EditText editText = new EditText(this);
    editText.setOnTouchListener(new EditTouchListener(1, this));

    downloadInfoLabel = (TextView) findViewById(R.id.mSingleDownloadInfoLabel);
    downloadAddButton = (Button) findViewById(R.id.mSingleDownloadAddBtn);
    downloadPauseButton = (Button) findViewById(R.id.mSingleDownloadPauseBtn);
    downloadCancelButton = (Button) findViewById(R.id.mSingleDownloadCancelBtn);
    downloadView = findViewById(R.id.divDownload);
    // Applied again after the layout lookups; adding FLAG_SECURE twice has the same effect as
    // once.
    if (!AppConfig.allowScreenshot) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    // Without the welcome screen onCreate ends here, leaving welcomeWebView, lawLayer,
    // websiteFrame and countDownView null.
    if (!AppConfig.showWelcome) {
      return;
    }

    RelativeLayout rl_add = (RelativeLayout) findViewById(R.id.rl_add);
    ImageView iv_welcome = (ImageView) findViewById(R.id.iv_welcome);
    welcomeWebView = (WebView) findViewById(R.id.webWelcome);
    lawLayer = (FrameLayout) findViewById(R.id.iv_Law);
    TextView tv_disagree = (TextView) findViewById(R.id.tv_disagree);
    TextView tv_agree = (TextView) findViewById(R.id.tv_agree);
    websiteFrame = (FrameLayout) findViewById(R.id.frmWebsite);
    countDownView = (TextView) findViewById(R.id.counterDown);
    // Either terms are accepted or not shown, so the terms layer hides; otherwise the countdown
    // hides and the terms layer waits for tap 11 (disagree) or 12 (agree).
    if (acceptedTerms || !AppConfig.showTerms) {
      if (lawLayer != null) {
        lawLayer.setVisibility(View.GONE);
      }
      if (AppConfig.showTerms) {
        Hashtable currentPrefs = PrefsCache.values;
        String key = StringCrypt.decode("");
        acceptTermsPref = currentPrefs.containsKey(key)
            ? (String) currentPrefs.get(key)
            : "false";
        // The cached flag is read again; if it is no longer "true", a fresh instance starts and
        // this one finishes.
        if (!acceptTermsPref.equals("true")) {
          startActivity(new Intent(this, BrowserActivity.class));
          finish();
        }
      }
    } else {
      if (countDownView != null) {
        countDownView.setVisibility(View.GONE);
      }
      if (lawLayer != null) {
        lawLayer.setVisibility(View.VISIBLE);
      }
    }

    tv_disagree.setOnClickListener(new ClickAction(this, 11));
    tv_agree.setOnClickListener(new ClickAction(this, 12));
    iv_welcome.setOnClickListener(new ToolbarClickListener(
        this, acceptedTerms, 0));
    countDownView.setOnClickListener(new ToolbarClickListener(
        this, acceptedTerms, 1));
    findViewById(R.id.linkLaws).setOnClickListener(new ClickAction(this, 13));
    findViewById(R.id.linkPrivate).setOnClickListener(new ClickAction(this, 14));
    findViewById(R.id.btnCloseWeb).setOnClickListener(new ClickAction(this, 0));
    countDownView.setVisibility(View.GONE);
    // The countdown starts only when no terms are pending, so the welcome page cannot move on
    // before agreement.
    if (!AppConfig.showTerms || acceptedTerms) {
      countDownView.setVisibility(AppConfig.showCountdown
          ? View.VISIBLE
          : View.GONE);
      new CountdownTimerHelper(BrowserActivity.this,
          3000L, 1000L, 0).start();
    }
  }

  /**
   * Completes every pending upload callback of the active path with null and clears it, so the
   * page stops waiting on a cancelled chooser.
   */
  public final void cancelFileCallbacks() {
    if (currentView instanceof WebViewContainer) {
      if (x5UploadCallbackMulti != null) {
        x5UploadCallbackMulti.onReceiveValue(null);
        x5UploadCallbackMulti = null;
      }
      if (x5UploadCallback != null) {
        x5UploadCallback.onReceiveValue(null);
        x5UploadCallback = null;
      }
    } else {
      if (systemUploadCallback != null) {
        systemUploadCallback.onReceiveValue(null);
        systemUploadCallback = null;
      }
    }
  }

  /**
   * Bars are toggled only if configured to show, so hidden bars stay hidden; the progress bar
   * always follows. Using FLAG_FULLSCREEN as the mask changes only that bit.
   */
  public final void setFullscreen(boolean enable) {
    if (AppConfig.showTopSearchBar) {
      findViewById(R.id.topSearchBar).setVisibility(enable
          ? View.GONE
          : View.VISIBLE);
    }
    if (AppConfig.showBottomBar) {
      findViewById(R.id.bottomNavigateBar).setVisibility(enable
          ? View.GONE
          : View.VISIBLE);
    }
    findViewById(R.id.progressBar1).setVisibility(enable
        ? View.GONE
        : View.VISIBLE);
    int bits = enable ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0;
    activity.getWindow().setFlags(
        bits,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.e("==", new StringBuilder(
        StringCrypt.decode("")).append(requestCode)
        .append(
            StringCrypt.decode(""))
        .append(resultCode).append(
            StringCrypt.decode(""))
        .append(data).toString());
    // Request 11 delivers photoUri: an array for the multi-file or system callback, a single Uri
    // for the X5 single callback. A cancel first clears every callback, so the 10000 branch below
    // then returns early.
    if (resultCode == RESULT_OK) {
      if (currentView instanceof WebViewContainer) {
        switch (requestCode) {
          case 11:
            if (x5UploadCallbackMulti != null) {
              x5UploadCallbackMulti.onReceiveValue(new Uri[]{photoUri});
              x5UploadCallbackMulti = null;
            } else if (x5UploadCallback != null) {
              x5UploadCallback.onReceiveValue(photoUri);
              x5UploadCallback = null;
            }
            break;
        }
      } else {
        switch (requestCode) {
          case 11:
            if (systemUploadCallback != null) {
              systemUploadCallback.onReceiveValue(new Uri[]{photoUri});
              systemUploadCallback = null;
            }
            break;
        }
      }
    } else if (resultCode == RESULT_CANCELED) {
      cancelFileCallbacks();
    }
    // For request 10000 on the X5 path, a lone single callback receives data.getData() here, while
    // a multi callback is passed on to handleFileChooserResult.
    if (requestCode == 10000) {
      Uri uri = null;
      if (currentView instanceof WebViewContainer) {
        if (x5UploadCallback == null && x5UploadCallbackMulti == null) {
          return;
        }
        if (data != null && resultCode == RESULT_OK) {
          uri = data.getData();
        }
        if (x5UploadCallbackMulti == null) {
          if (x5UploadCallback != null) {
            x5UploadCallback.onReceiveValue(uri);
            x5UploadCallback = null;
          }
          return;
        }
      } else {
        if (systemUploadCallback == null) {
          return;
        }
        if (data != null && resultCode == RESULT_OK) {
          uri = data.getData();
        }
        if (systemUploadCallback == null) {
          return;
        }
      }
      handleFileChooserResult(requestCode, resultCode, data);
    }
  }

  @Override
  public final void onBackPressed() {
    // Web history is walked back first; only when there is none does the exit flow start.
    if (currentView instanceof WebViewContainer) {
      if (currentView != null && x5WebView.canGoBack()) {
        x5WebView.goBack();
      } else {
        handleBackExit();
      }
    } else {
      if (currentView != null && systemWebView.canGoBack()) {
        systemWebView.goBack();
      } else {
        handleBackExit();
      }
    }
  }

  @Override
  public final void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public final void onDestroy() {
    // Removing all pending messages stops BrowserHandler from acting on this activity after it is
    // destroyed.
    if (messageHandler != null) {
      messageHandler.removeCallbacksAndMessages(null);
    }
    // Only the active web view is destroyed, matching the instanceof dispatch used everywhere
    // else.
    if (currentView != null) {
      if (currentView instanceof WebViewContainer) {
        x5WebView.destroy();
      } else {
        systemWebView.destroy();
      }
    }
    super.onDestroy();
  }

  @Override
  public final boolean onKeyDown(int keyCode, KeyEvent event) {
    // While MainApplication.initialized is set, back first clears it and restores the configured
    // orientation and full-screen state. With goBackOnExitFullscreen it also steps back in history
    // and consumes the key; otherwise the default handling runs, which reaches onBackPressed.
    if (keyCode == KeyEvent.KEYCODE_BACK && MainApplication.initialized) {
      MainApplication.initialized = false;
      if (!"".equals(AppConfig.portraitOrientation)) {
        setRequestedOrientation(
            "true".equals(AppConfig.portraitOrientation)
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      }
      setFullscreen(AppConfig.fullScreen);
      if (AppConfig.goBackOnExitFullscreen) {
        if (currentView instanceof WebViewContainer) {
          if (currentView != null && x5WebView.canGoBack()) {
            x5WebView.goBack();
            if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
              updateNavButtons();
            }
            return true;
          }
        } else {
          if (currentView != null && systemWebView.canGoBack()) {
            systemWebView.goBack();
            if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
              updateNavButtons();
            }
            return true;
          }
        }
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public final void onNewIntent(Intent intent) {
    // Only http or https data is loaded, and only once a web view exists; anything else is
    // ignored.
    if (intent == null || currentView == null || intent.getData() == null
        || !isWebUri(intent.getData())) {
      return;
    }
    loadUrl(intent.getData().toString());
  }

  private static boolean isWebUri(Uri uri) {
    // The scheme compare ignores case, and a Uri with no scheme gives false; a null Uri throws.
    String scheme = uri.getScheme();
    return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
  }

  @Override
  public final void onPause() {
    super.onPause();
  }

  @Override
  public final void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
      case 1:
        // Only the first result of request 1 is read, and a cancelled request with empty results
        // leaves the flag false.
        if (grantResults.length > 0 &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED)
          storagePermissionGranted = true;
        else
          storagePermissionGranted = false;
        break;
    }
  }

  @Override
  public final void onResume() {
    super.onResume();
  }
}

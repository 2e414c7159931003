/*
 * Stand-in for com.umeng.commonsdk.UMConfigure of the UMeng analytics SDK (not served by Maven Central).
 * It holds only the members that BrowserActivity calls. It sends nothing and starts nothing: init does nothing.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
	public static final int DEVICE_TYPE_PHONE = 1;

	public static void init(Context context, int deviceType, String pushSecret) {
	}
}

package compat;

import android.content.ClipData;
import android.view.ContentInfo;

/** Content passed into a view: its clip, flags, source and the platform ContentInfo. */
public interface ContentInfoImpl {
	ClipData getClip2();

	int getFlags2();

	ContentInfo getContentInfo();

	int getSource2();
}

// Stand-in for the Umeng social SDK's share image (com.umeng.socialize.media.UMImage), here an
// image from the app's resources (shared as an android.resource:// Uri) or from the web (its URL).
package com.umeng.socialize.media;

import android.content.Context;
import android.net.Uri;

public class UMImage implements UMediaObject {

    private final Uri uri;

    public UMImage(Context context, int resId) {
        uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
    }

    public UMImage(Context context, String url) {
        uri = Uri.parse(url);
    }

    public Uri toUri() {
        return uri;
    }
}

package com.torlelio.doctormobile.span;

import android.content.Context;
import android.net.Uri;
import android.text.style.URLSpan;
import android.view.View;

import com.torlelio.doctormobile.activity.WebBrowserActivity_;
import com.torlelio.doctormobile.event.ChatTagClickEvent;

import de.greenrobot.event.EventBus;

/**
 * A link in a chat message or tip, routed inside the app:
 * <ul>
 * <li>{@code doctormobile://tag?type=T&id=X} posts ChatTagClickEvent(T, X) for the open chat
 * (1 = bind a follow-up plan, 2 = case books, 3 = follow-up record X);</li>
 * <li>http and https links open in the app's browser;</li>
 * <li>any other link is opened by the system, as a plain URLSpan would.</li>
 * </ul>
 */
public class LinkRouteSpan extends URLSpan {

    public static final String TAG_SCHEME = "doctormobile";
    public static final String TAG_HOST = "tag";

    private Context context;

    public LinkRouteSpan(Context context, String url) {
        super(url);
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        Uri uri = Uri.parse(getURL());
        String scheme = uri.getScheme();
        if (TAG_SCHEME.equalsIgnoreCase(scheme) && TAG_HOST.equalsIgnoreCase(uri.getHost())) {
            int type = 0;
            try {
                type = Integer.parseInt(uri.getQueryParameter("type"));
            } catch (NumberFormatException e) {
                // an unknown type is ignored by the chat screen
            }
            EventBus.getDefault().post(new ChatTagClickEvent(type, uri.getQueryParameter("id")));
        } else if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            WebBrowserActivity_.intent(context).url(getURL()).start();
        } else {
            super.onClick(widget);
        }
    }
}

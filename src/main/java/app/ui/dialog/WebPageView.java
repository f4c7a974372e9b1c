package app.ui.dialog;

import android.content.Context;
import android.webkit.WebView;
import android.widget.LinearLayout;

import app.ui.config.KeyFlags;

public final class WebPageView extends LinearLayout {
    public WebPageView(Context paramContext, int paramInt) {
        super(paramContext);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                -1, -1);
        setLayoutParams(param);
        // Codes listed in KeyFlags.transparentCodes get a transparent container and WebView, so
        // whatever is behind shows through. Both fill their parent (-1 is MATCH_PARENT).
        if (KeyFlags.transparentCodes.contains(paramInt)) {
            setBackgroundColor(0);
        } else {
            setBackgroundColor(-16777216);
        }
        WebView localWebView = new WebView(paramContext);
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                -1, -1);
        localWebView.setLayoutParams(layout);
        if (KeyFlags.transparentCodes.contains(paramInt)) {
            localWebView.setBackgroundColor(0);
        }
        addView(localWebView);
        return;
    }
}

package app.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebView;
import android.widget.LinearLayout;

import app.ui.config.KeyFlags;

public final class WebPageView extends LinearLayout {
    public WebPageView(Context paramContext, int paramInt) {
        super(paramContext);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(param);
        // Codes listed in KeyFlags.transparentCodes get a transparent container and WebView, so
        // whatever is behind shows through. Both fill their parent.
        if (KeyFlags.transparentCodes.contains(paramInt)) {
            setBackgroundColor(Color.TRANSPARENT);
        } else {
            setBackgroundColor(Color.BLACK);
        }
        WebView localWebView = new WebView(paramContext);
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        localWebView.setLayoutParams(layout);
        if (KeyFlags.transparentCodes.contains(paramInt)) {
            localWebView.setBackgroundColor(Color.TRANSPARENT);
        }
        addView(localWebView);
        return;
    }
}

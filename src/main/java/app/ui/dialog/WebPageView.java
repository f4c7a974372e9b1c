/*
 * A LinearLayout that fills its parent and holds one full-size WebView. The request code decides
 * between a black background and a transparent layout and WebView. This constructor sets no
 * client, settings or URL on the WebView.
 */
package app.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebView;
import android.widget.LinearLayout;

import app.ui.config.KeyFlags;

public final class WebPageView extends LinearLayout {
    public WebPageView(Context context, int reqCode) {
        super(context);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(param);
        // Codes listed in KeyFlags.transparentCodes get a transparent container and WebView, so
        // whatever is behind shows through. Both fill their parent.
        if (KeyFlags.transparentCodes.contains(reqCode)) {
            setBackgroundColor(Color.TRANSPARENT);
        } else {
            setBackgroundColor(Color.BLACK);
        }
        // Created with the same context as the layout. Nothing in this constructor configures it
        // beyond its size and background.
        WebView webView = new WebView(context);
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layout);
        if (KeyFlags.transparentCodes.contains(reqCode)) {
            // Codes not in the set leave the WebView's own default background in place.
            webView.setBackgroundColor(Color.TRANSPARENT);
        }
        addView(webView);
        return;
    }
}

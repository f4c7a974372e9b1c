/*
 * Builds the QR code screen from an Intent carrying a payment link under the extra "CodeUrl", then
 * checks that the image view holds a rendered bitmap and that the ll_test area stays hidden.
 */
package com.elviro.annetconsultation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.elviro.hospital.szykyy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WechatQRCodeActivityTest {

    /** The payment link given by the Intent is shown as a QR code; nothing says it was paid. */
    @Test
    public void showsThePaymentCode() {
        Intent intent = new Intent().putExtra("CodeUrl", "weixin://wxpay/bizpayurl?pr=AbCdEf1");
        WechatQRCodeActivity activity = Robolectric.buildActivity(WechatQRCodeActivity.class, intent).setup().get();
        ImageView qr = activity.findViewById(R.id.iv_wechatqr);
        // The cast expects the image's drawable to be a BitmapDrawable; any other drawable type
        // fails the test with a ClassCastException rather than an assertion.
        assertNotNull(((BitmapDrawable) qr.getDrawable()).getBitmap());
        // GONE, not INVISIBLE: the area must take no room at all, not just show blank.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_test).getVisibility());
    }
}

/*
 * Launches account screens directly, mostly through the HomeSupport rule's static helpers, and
 * checks what each one shows or hands back. The covered behaviour is the certification notes, the
 * image-text consulting switch's drawable, and the consultation price loaded from the server and
 * edited in a dialog. It also covers the refusal to price a service that is off, the summary and
 * expertise editors returning their text with fixed result codes, and the QR code image.
 */
package com.elviro.annetconsultation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.main.HomeSupport;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The account screens nothing in the tree starts, launched by their intents as Android would. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * The rule's static helpers are used throughout: starting activities, signing in, polling
     * conditions, and reaching the latest dialog and toast.
     */
    @Rule
    public HomeSupport server = new HomeSupport();

    /** The certification notes. */
    @Test
    public void readsTheCertificationNotes() {
        CertificationActivity notes = HomeSupport.start(CertificationActivity.class);
        assertEquals("认证说明", ((TextView) notes.findViewById(R.id.tv_basehead_title)).getText().toString());
        // The notes body is found anywhere in the window's view tree by its string resource, not
        // by a view id.
        assertNotNull(HomeSupport.withText(notes.getWindow().getDecorView(), notes.getString(R.string.certification_notes_text)));
    }

    /** Image-text consulting switched (the switch's image changes; nothing is saved). */
    @Test
    public void switchesImageTextConsulting() {
        ServiceConfigActivity config = HomeSupport.start(ServiceConfigActivity.class);
        ImageView imageText = config.findViewById(R.id.iv_service_image_text_consultation);
        imageText.performClick();
        // Each click flips the switch, and the first one turns it off. The shadow records which
        // drawable resource the background was created from, so it shows off_button and then
        // on_button after the second click.
        assertEquals(R.drawable.off_button, shadowOf(imageText.getBackground()).getCreatedFromResId());
        imageText.performClick();
        assertEquals(R.drawable.on_button, shadowOf(imageText.getBackground()).getCreatedFromResId());
    }

    /** The remote consultation's price from the web service; a new price set with the service on. */
    @Test
    public void consultationSwitchAndPrice() {
        HomeSupport.signIn();
        AccountConsulationOption option = HomeSupport.start(AccountConsulationOption.class);
        TextView price = option.findViewById(R.id.tv_consultation_consult_price);
        // The price reaches the label from the server some time after the screen starts, so the
        // test polls for "30元/次" before editing it.
        HomeSupport.await("the price", () -> "30元/次".equals(price.getText().toString()));
        option.findViewById(R.id.rl_account_consultation_consult_price).performClick();
        HomeSupport.dialogInput().setText("50");
        HomeSupport.inLatestDialog("确定").performClick();
        // The label is checked right after confirming, so the screen must update it from the typed
        // 50 without waiting on the server.
        assertEquals("50元/次", price.getText().toString());
    }

    /** A price is asked for only while that service is on. */
    @Test
    public void priceNeedsTheServiceOn() {
        AccountConsulationOption option = HomeSupport.start(AccountConsulationOption.class);
        // Nothing turns that service on first, so tapping its price row must refuse with a toast
        // instead of asking for a price.
        option.findViewById(R.id.rl_account_consultation_av_consult_price).performClick();
        HomeSupport.await("the refusal", () -> "请先开启该项服务".equals(HomeSupport.lastToast()));
    }

    /** The summary and the "good at" text edited and handed back to the screen that asked. */
    @Test
    public void editsSummaryAndGoodAt() {
        Activity summary = Robolectric.buildActivity(AccountSummaryWriteActivity.class,
                new Intent().putExtra("strAccountSummary", "从事心内科二十年")).setup().get();
        EditText summaryEdit = summary.findViewById(R.id.et_account_summary_write);
        assertEquals("从事心内科二十年", summaryEdit.getText().toString());
        summaryEdit.setText("从事心内科二十五年");
        summary.findViewById(R.id.tv_basehead_right_text).performClick();
        // 1005 here and 1003 for the expertise editor are the result codes each editor sets when
        // handing text back. The text returns under the same extra key the screen was started
        // with.
        assertEquals(1005, shadowOf(summary).getResultCode());
        assertEquals("从事心内科二十五年", shadowOf(summary).getResultIntent().getStringExtra("strAccountSummary"));

        Activity expert = Robolectric.buildActivity(AccountExpertWriteActivity.class,
                new Intent().putExtra("strAccountExpert", "冠心病")).setup().get();
        EditText expertEdit = expert.findViewById(R.id.et_account_expert_write);
        expertEdit.setText("冠心病、高血压");
        expert.findViewById(R.id.tv_basehead_right_text).performClick();
        assertEquals(1003, shadowOf(expert).getResultCode());
        assertEquals("冠心病、高血压", shadowOf(expert).getResultIntent().getStringExtra("strAccountExpert"));
    }

    /** A big QR code of the text passed. */
    @Test
    public void showsABigQrCode() {
        BigQRCodeActivity big = Robolectric.buildActivity(BigQRCodeActivity.class,
                new Intent().putExtra("CodeUrl", "https://app.example/doctor/H001/10001")).setup().get();
        // Only a non-null drawable is checked, which shows an image was generated from the
        // "CodeUrl" extra but not that it decodes back to that URL.
        assertNotNull(((ImageView) big.findViewById(R.id.iv_big_qrcode)).getDrawable());
    }
}

/*
 * Screen with a styled title bar and a single clickable text view; the back button finishes the
 * activity. During setup it also builds a PmCardAdapter over a three-entry list.
 */
package com.elviro.annetconsultation.activity.pm;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.BaseActivity;
import com.elviro.annetconsultation.util.ViewUtils;
import com.elviro.annetconsultation.util2.ResourceUtils;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

public class PmCard extends BaseActivity {
    private TextView tvText;

    private void initViews() {
        // initTitleBar() runs first, and the lines after it style the inherited title-bar fields.
        initTitleBar();
        titleBar.setBackgroundResource(R.color.common_base_head);
        backButton.setImageResource(R.drawable.annet_nav_back_black);
        rightView.setVisibility(View.INVISIBLE);
        ViewUtils.setText(titleText, ResourceUtils.getString(R.string.about_annet));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        backButton.setOnClickListener(this::onBackClicked);
        tvText = findViewById(R.id.tv_text);
        // Tapping the text goes through onTextClicked to onAboutClicked.
        tvText.setOnClickListener(this::onTextClicked);
        List<String> cardList = new ArrayList<>();
        cardList.add("1");
        cardList.add("2");
        cardList.add("3");
        PmCardAdapter adapter = new PmCardAdapter(cardList);
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onTextClicked(View view) {
        onAboutClicked();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initViews so that its findViewById calls can find the views.
        setContentView(R.layout.activity_pm_card);
        initViews();
    }


    private void onAboutClicked() {
    }
}

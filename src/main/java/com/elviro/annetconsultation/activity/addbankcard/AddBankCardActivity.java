/*
 * Screen for entering a bank card's owner, bank name and number and handing them to
 * AddBankCardPresenter. onCreate inflates the layout and wires the header and the input views. A
 * click on the add button reads the three fields as plain strings and passes them to the
 * presenter, which validates and sends them. The presenter reports back through onAddCardSuccess,
 * which toasts and closes the screen, or through showError, which only toasts and leaves the
 * inputs for another try.
 */
package com.elviro.annetconsultation.activity.addbankcard;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

public class AddBankCardActivity extends MVPBaseActivity<AddBankCardView, AddBankCardPresenter> implements AddBankCardView, View.OnClickListener {

    /**
     * Refreshed from the inputs on every add click; no other method reads these three fields.
     */
    private String cardNumber;
    private String orgName;
    private String cardOwner;
    private EditText cardNumberInput;
    private EditText cardOwnerInput;
    private EditText orgNameInput;
    private Button addButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_marster_card);
        initViews();
    }
   //初始化View
    private void initViews() {
        // Called before the inherited header views are styled below.
        initBaseHead();
        baseHeadLayout.setBackgroundResource(R.color.common_base_head);//设置标题栏背景
        backImage.setImageResource(R.drawable.annet_nav_back_black);
        headRightView.setVisibility(View.INVISIBLE);
        UiUtils.setText(titleText, "添加银行卡");
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        backImage.setOnClickListener(this);

        cardOwnerInput = (EditText) findViewById(R.id.et_marster_card_user_name);
        orgNameInput = (EditText) findViewById(R.id.et_marster_card_org_name);
        cardNumberInput = (EditText) findViewById(R.id.et_marster_card_id);
        addButton = (Button) findViewById(R.id.btn_add_card);

        addButton.setOnClickListener(this);
    }

    @Override
    public void onAddCardSuccess() {
        //添加成功
        ToastUtils.show("银行卡添加成功");
        finish();
    }

    @Override
    public void showError(String message) {
        ToastUtils.show(message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                finish();
                break;
            // Text is passed untrimmed and unchecked; all validation, including blank fields,
            // happens in the presenter.
            case R.id.btn_add_card:
                cardNumber = cardNumberInput.getText().toString();
                orgName = orgNameInput.getText().toString();
                cardOwner = cardOwnerInput.getText().toString();
                presenter.addBankCard(cardNumber, orgName, cardOwner);
                break;
        }
    }
}

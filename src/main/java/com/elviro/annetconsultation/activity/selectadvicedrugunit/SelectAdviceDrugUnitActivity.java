/*
 * Unit picker backed entirely by a string-array resource, with no presenter call. Tapping a unit
 * returns that string with RESULT_OK and closes the screen.
 */
package com.elviro.annetconsultation.activity.selectadvicedrugunit;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.hospital.szykyy.R;

/**
 * 选剂量单位：列出常用单位（res 的 advice_drug_units），点一项以 "drugUnit" 返回并关闭。
 * CreateAdvicePresenter 不带请求码打开它，所以开医嘱页不读这个结果。
 */
public class SelectAdviceDrugUnitActivity extends MVPBaseActivity<SelectAdviceDrugUnitContract.View, SelectAdviceDrugUnitPresenter>
        implements SelectAdviceDrugUnitContract.View {

    /**
     * Kept as a field so the click handler reads the same array the adapter shows, keeping
     * positions aligned.
     */
    private String[] units;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_advice_drug_unit);
        initBaseHead();
        UiUtils.setTextSafe(tvTitle, getString(R.string.select_drug_unit_title));
        ivBack.setOnClickListener(v -> finish());
        // Loaded once, and the resource order is the order on screen, so position n is units[n].
        units = getResources().getStringArray(R.array.advice_drug_units);
        ListView listView = findViewById(R.id.lv_drug_unit);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, units));
        listView.setOnItemClickListener(this::onUnitClick);
    }

    private void onUnitClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra("drugUnit", units[position]);
        // Unlike the other pickers here, this one returns the standard RESULT_OK.
        setResult(RESULT_OK, intent);
        finish();
    }
}

/*
 * Lists, in a plain text list, the names of the entries in the folder given by the "UDISKPATH"
 * extra.
 */
package com.elviro.annetconsultation.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * U盘PACS：列出ChannelHelper找到的U盘（UDISKPATH）上的影像文件
 */
public class UdiskPacsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_udisk_pacs);
        initHeadView();
        titleText.setText(CommonUtil.getStringRes(R.string.udisk_pacs));
        backImage.setOnClickListener(v -> finish());
        List<String> names = new ArrayList<>();
        // String.valueOf turns a missing extra into the text "null", so File always gets a
        // non-null path. listFiles returns null when the path is not a directory or cannot be
        // read, and the check below turns that into an empty list.
        File[] files = new File(String.valueOf(getIntent().getStringExtra("UDISKPATH"))).listFiles();
        if (files != null) {
            for (File file : files) {
                names.add(file.getName());
            }
        }
        ListView list = (ListView) findViewById(R.id.lv_udisk_files);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}

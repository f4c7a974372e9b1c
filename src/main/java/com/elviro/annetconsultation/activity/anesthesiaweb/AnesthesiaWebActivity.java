/*
 * Lists anesthesia files fetched from the CDS service and opens a chosen PDF entry in the PDF
 * viewer. onCreate sets up the header and list, then starts a background query whose result
 * replaces the shared files list and refreshes the adapter. Tapping an entry of path type "2"
 * downloads the file into the app cache behind a waiting dialog, or reuses an earlier download,
 * then launches PdfActivity with the local path. Both network steps run in AsyncTasks, so the
 * network calls stay off the main thread.
 */
package com.elviro.annetconsultation.activity.anesthesiaweb;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elviro.annetconsultation.activity.pdf.PdfActivity;
import com.elviro.annetconsultation.adapter.MedicalFileAdapter;
import com.elviro.annetconsultation.bean.MedicalFileBean;
import com.elviro.annetconsultation.request.CdsRequestManager;
import com.elviro.annetconsultation.mvp.BaseView;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.JsonParser;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AnesthesiaWebActivity extends MVPBaseActivity<Object, Object>
        implements BaseView, AdapterView.OnItemClickListener {
    private MedicalFileAdapter medicalFileAdapter;
    /**
     * Backing list shared with the adapter; it is refilled in place so that notifyDataSetChanged
     * picks up the new rows.
     */
    private final List<MedicalFileBean> files = new ArrayList<>();

    //加载麻醉文件列表
    @SuppressLint("StaticFieldLeak")
    private void loadFiles() {
        new AsyncTask<Void, Void, List<MedicalFileBean>>() {
            @Override
            protected List<MedicalFileBean> doInBackground(Void... voids) {
                // Runs on a worker thread; the parsed list comes back to onPostExecute on the main
                // thread.
                return JsonParser.parseMedicalFiles(CdsRequestManager.getInstance().queryFiles(0).getData());
            }

            @Override
            protected void onPostExecute(List<MedicalFileBean> lists) {
                // A null or empty result leaves the current list untouched, so the empty view
                // stays visible.
                if (lists != null && lists.size() > 0) {
                    //查找成功
                    files.clear();
                    files.addAll(lists);
                    medicalFileAdapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    private void initViews() {
        initBaseHead();
        headLayout.setBackgroundResource(R.color.common_base_head);
        ivBack.setImageResource(R.drawable.annet_nav_back_black);
        headRightView.setVisibility(View.INVISIBLE);
        UiUtils.setTextSafe(tvTitle, CommonUtil.getStringRes(R.string.anesthesia_title));
        tvTitle.setTextColor(getResources().getColor(R.color.common_font_black));
        ivBack.setOnClickListener(view -> onBackClicked(view));

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_no_context);
        ListView listView = (ListView) findViewById(R.id.lv_anesthesia_file_list);
        listView.setOnItemClickListener(this);
        // ll_no_context is shown automatically whenever the adapter has no rows.
        listView.setEmptyView(linearLayout);
        if (medicalFileAdapter == null) {
            medicalFileAdapter = new MedicalFileAdapter(this, files, R.layout.item_anesthesia_file);
            listView.setAdapter(medicalFileAdapter);
        }
    }

    private void onBackClicked(View view) {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anesthesia_web);
        initViews();
        loadFiles();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MedicalFileBean bean = files.get(position);
        if (bean == null) {
            return;
        }
        // Only path type "2" is acted on; type "1" and any other value do nothing.
        if ("1".equals(bean.getFilePathType())) {
            //类型1不在此处理
        } else if ("2".equals(bean.getFilePathType())) {
            //显示pdf
            openPdf(bean);
        }
    }

    //从CDS下载文件（已下载的直接用），再用PDF查看页打开
    @SuppressLint("StaticFieldLeak")
    private void openPdf(final MedicalFileBean bean) {
        // The cache name is the MD5 hex of the remote path, so the same path always maps to the
        // same local file and a second tap reuses it without downloading.
        final File dest = new File(getCacheDir(), "anesthesia" + File.separator + CommonUtil.md5Hex(bean.getFilePath()) + ".pdf");
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                DialogUtil.showWaitingDialog(AnesthesiaWebActivity.this);
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                if (dest.exists()) {
                    return true;
                }
                // Creates the anesthesia cache folder on first use so the download has somewhere
                // to write.
                dest.getParentFile().mkdirs();
                // Success needs both a successful request and the file actually present on disk
                // afterwards.
                return CdsRequestManager.getInstance().downLoadPatientMedicalFile(0, bean.getFilePath(), dest.getAbsolutePath())
                        .isRequestSuccess() && dest.exists();
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                // The dialog is dismissed first so that it closes on both the failure toast and
                // the viewer launch.
                DialogUtil.dismissAll();
                if (!ok) {
                    ToastUtils.show(CommonUtil.getStringRes(R.string.anesthesia_download_fail));
                    return;
                }
                Intent intent = new Intent(AnesthesiaWebActivity.this, PdfActivity.class);
                intent.putExtra("filePath", dest.getAbsolutePath());
                intent.putExtra("show_title", bean.getFileOnlyName());
                startActivity(intent);
            }
        }.execute();
    }
}

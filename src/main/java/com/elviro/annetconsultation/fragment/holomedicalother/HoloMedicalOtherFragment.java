/*
 * Lists a patient's other medical files and opens one when it is tapped. loadFiles fetches the
 * list in the background and fills the files list, which the adapter shows. openFile downloads the
 * tapped file into the cache, or reuses an earlier copy, then hands its path to PdfActivity. Both
 * requests carry consultationMode, which is read once from the arguments. The root view is kept
 * across view rebuilds, so setup and the first load run only once per fragment instance.
 */
package com.elviro.annetconsultation.fragment.holomedicalother;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.pdf.PdfActivity;
import com.elviro.annetconsultation.adapter.MedicalFileAdapter;
import com.elviro.annetconsultation.bean.CDSRequestResult;
import com.elviro.annetconsultation.bean.MedicalFileBean;
import com.elviro.annetconsultation.fragment.ConsultationMedicalBaseFragment;
import com.elviro.annetconsultation.request.CdsRequestManager;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.JsonParser;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 全景病历"其他"页：患者在医院的其他病历文件（体温单、护理记录、知情同意书等），点开后下载并阅读。
 */
public class HoloMedicalOtherFragment extends ConsultationMedicalBaseFragment {

    private View rootView;
    private int consultationMode;
    /**
     * Shared with the adapter. It is changed only in onPostExecute on the main thread, followed by
     * notifyDataSetChanged.
     */
    private final List<MedicalFileBean> files = new ArrayList<>();
    private MedicalFileAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_holo_medical_other, container, false);
            Bundle args = getArguments();
            // Any positive SAMESCREENMODE becomes 1. A missing bundle, a missing key, or a zero or
            // negative value becomes 0.
            consultationMode = args != null && args.getInt("SAMESCREENMODE", 0) > 0 ? 1 : 0;
            ListView listView = rootView.findViewById(R.id.lv_medical_file);
            TextView emptyView = rootView.findViewById(R.id.tv_medical_file_no_data);
            listView.setEmptyView(emptyView);
            adapter = new MedicalFileAdapter(getHostActivity(), files, R.layout.item_anesthesia_file);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener((parent, view, position, id) -> openFile(files.get(position)));
            loadFiles();
        }
        return rootView;
    }

    @SuppressLint("StaticFieldLeak")
    private void loadFiles() {
        new AsyncTask<Void, Void, List<MedicalFileBean>>() {
            @Override
            protected List<MedicalFileBean> doInBackground(Void... voids) {
                CDSRequestResult result = CdsRequestManager.getInstance().queryFiles(consultationMode);
                // A failed request yields null, so onPostExecute empties the list and the empty
                // view shows.
                if (!result.isRequestSuccess()) {
                    return null;
                }
                return JsonParser.parseMedicalFiles(result.getData());
            }

            @Override
            protected void onPostExecute(List<MedicalFileBean> list) {
                // Cleared even when the load failed, so entries from an earlier load don't linger.
                files.clear();
                if (list != null) {
                    files.addAll(list);
                }
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    private void openFile(final MedicalFileBean bean) {
        // The cache name is the MD5 hex of the server path plus the suffix, with pdf used when the
        // suffix is blank. Example: suffix doc gives medicalfile/ + hash + .doc. The same server
        // path therefore always maps to the same local file.
        final File dest = new File(getHostActivity().getCacheDir(), "medicalfile" + File.separator
                + CommonUtil.md5Hex(bean.getFilePath()) + "." + (CommonUtil.isBlank(bean.getFileSuffix()) ? "pdf" : bean.getFileSuffix()));
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                DialogUtil.showWaitingDialog(getHostActivity());
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                // An existing cache file counts as a finished download, so repeat taps skip the
                // network.
                if (dest.exists()) {
                    return true;
                }
                // Creates the medicalfile folder under the cache directory on first use, so the
                // download has a folder to write into.
                dest.getParentFile().mkdirs();
                CDSRequestResult result = CdsRequestManager.getInstance()
                        .downLoadPatientMedicalFile(consultationMode, bean.getFilePath(), dest.getAbsolutePath());
                // Success needs both a successful request and the file actually present on disk
                // afterwards.
                return result.isRequestSuccess() && dest.exists();
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                // The waiting dialog is closed before either outcome is handled.
                DialogUtil.dismissAll();
                if (!ok) {
                    ToastUtils.show("文件下载失败");
                    return;
                }
                Intent intent = new Intent(getHostActivity(), PdfActivity.class);
                intent.putExtra("filePath", dest.getAbsolutePath());
                intent.putExtra("show_title", bean.getFileTitle());
                startActivity(intent);
            }
        }.execute();
    }
}

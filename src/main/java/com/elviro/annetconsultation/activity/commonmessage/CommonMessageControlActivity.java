/*
 * Lets a doctor manage saved reply phrases: it loads them for the session's doctor, lists them,
 * and opens dialogs to add, edit or delete one. Tapping a row opens the edit dialog. The add row
 * opens an empty add dialog, and the template picker fragment opens a pre-filled one through
 * onTemplateSelected. After each successful add, update or delete the whole list is fetched again
 * instead of being patched locally, so the screen shows the server's current page. Dialog
 * callbacks index messages by the position captured when the dialog was built.
 */
package com.elviro.annetconsultation.activity.commonmessage;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elviro.annetconsultation.activity.BaseActivity_;
import com.elviro.annetconsultation.adapter.CommonMessageAdapter;
import com.elviro.annetconsultation.bean.Interface.ValueCallBack;
import com.elviro.annetconsultation.bean.chat.CommonMessage;
import com.elviro.annetconsultation.engine.ConsultApi;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the template listener so CommonMessageTemplateFragment can reach this activity
 * through getActivity() and pass back the chosen text.
 */
public class CommonMessageControlActivity extends BaseActivity_ implements CommonMessageTemplateFragment.OnTemplateSelectListener {

    private ListView listView;

    /**
     * Starts empty and is replaced, not refilled, by loadMessages. The adapter is handed each new
     * reference through setData.
     */
    private List<CommonMessage> messages = new ArrayList<>();

    private CommonMessageAdapter adapter;
    private View addMessageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_msg_control_activity);
        initViews();
        initData();
    }

    private void initData() {
        loadMessages();
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);
        findViewById(R.id.tv_message_template).setOnClickListener(this::onTemplateClick);
        this.listView = findViewById(R.id.lv_com_msg);
        // The adapter first receives the empty list, so the list view stays blank until the first
        // load returns.
        this.adapter = new CommonMessageAdapter(this, messages, R.layout.item_com_msg_control_view);
        listView.setAdapter(adapter);
        this.addMessageView = findViewById(R.id.ll_add_msg);
        this.addMessageView.setOnClickListener(this::onAddClick);
        listView.setOnItemClickListener(this::onItemClick);
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showEditDialog(position);
    }

    /**
     * The id is read when the button is pressed. The dialog closes at once, without waiting for
     * the server result.
     */
    private void onDeleteConfirm(int position, DialogInterface dialog, int which) {
        deleteMessage(messages.get(position).getId());
        dialog.dismiss();
    }

    private void loadMessages() {
        // The doctor id comes from the current session. The list is replaced only on success and
        // only when data is non-null.
        ConsultApi.getReplyPage(UserSession.getInstance().getInfo().getDoctorId(), 0, 100, new ValueCallBack<List<CommonMessage>>() {
            @Override
            public void onSuccess(List<CommonMessage> data) {
                // A null result keeps the old list on screen, while an empty list clears it.
                if (data != null) {
                    messages = data;
                    adapter.setData(messages);
                }
            }

            @Override
            public void onError(int code, String message) {
                ToastUtils.show("获取失败");
            }
        });
    }

    /**
     * Blank input keeps the dialog open and only shows a toast. When the input is not blank, the
     * update request is sent and the dialog closes before the server answers.
     */
    private void onEditDialogSave(CustomDialog.Builder builder, int position, DialogInterface dialog, int which) {
        String content = builder.getInputText();
        if (!CommonUtil.isBlank(content)) {
            updateMessage(content, messages.get(position).getId());
            dialog.dismiss();
        } else {
            ToastUtils.show("常用语不能为空");
        }
    }

    private void showEditDialog(int position) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setLayout(R.layout.view_edittext_dialog);
        // Save sends an update for this row. The neutral button deletes the row directly, with no
        // further confirmation step.
        builder.setPositiveButton("保存", (dialog, which) -> onEditDialogSave(builder, position, dialog, which)); // Update
        builder.setNegativeButton(CommonUtil.getStringRes(R.string.annet_cancel),
                (dialog, which) -> dialog.dismiss());
        builder.setNeutralButton("删除", (dialog, which) -> onDeleteConfirm(position, dialog, which)); // Delete
        builder.setTitle("编辑常用语");
        builder.create().show();
        // Fills the input with the row's current content after the dialog has been created and
        // shown, which is the same order showAddDialog uses.
        builder.setInputText(messages.get(position).getContent());
    }

    /**
     * common message template
     */
    private void showTemplateDialog() {
        // The null check uses the framework fragment manager, while the lookup and show below use
        // the support manager.
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            String tag = "CommonMessageTemplateFragment";
            // Reuses an instance already registered under the same tag, so repeated taps don't
            // create a second fragment object.
            Fragment prev = getSupportFragmentManager().findFragmentByTag(tag);
            CommonMessageTemplateFragment fragment = (CommonMessageTemplateFragment) prev;
            if (fragment == null) {
                fragment = new CommonMessageTemplateFragment();
            }
            fragment.show(getSupportFragmentManager(), tag);
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onTemplateClick(View view) {
        showTemplateDialog();
    }

    private void onAddClick(View view) {
        showAddDialog("");
    }

    @Override
    public void onTemplateSelected(String text) {
        showAddDialog(text);
    }

    /**
     * Follows the same rule as the edit save: blank input keeps the dialog open, and otherwise the
     * add request is sent and the dialog closes.
     */
    private void onAddDialogSave(CustomDialog.Builder builder, DialogInterface dialog, int which) {
        String content = builder.getInputText();
        if (!CommonUtil.isBlank(content)) {
            addMessage(content);
            dialog.dismiss();
        } else {
            ToastUtils.show("常用语不能为空");
        }
    }

    /**
     * An empty string gives a blank new phrase, and template text pre-fills it.
     */
    private void showAddDialog(String text) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setLayout(R.layout.view_edittext_dialog);
        builder.setPositiveButton("保存", (dialog, which) -> onAddDialogSave(builder, dialog, which));
        builder.setNegativeButton(CommonUtil.getStringRes(R.string.annet_cancel), (dialog, which) -> dialog.dismiss());
        builder.setTitle("添加常用语");
        builder.create().show();
        builder.setInputText(text);
    }

    private void deleteMessage(int id) {
        // The API takes an array of ids, so the single id is wrapped in a one-element array.
        ConsultApi.deleteReplies(new int[]{id}, new ValueCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                loadMessages();
                ToastUtils.show("已删除");
            }

            @Override
            public void onError(int code, String message) {
                ToastUtils.show("删除失败");
            }
        });
    }

    /**
     * 修改常用语
     */
    private void updateMessage(String content, int id) {
        // On success, the list is reloaded so the edited content comes from the server.
        ConsultApi.updateReply(id, content, new ValueCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                loadMessages();
                ToastUtils.show("修改成功");
            }

            @Override
            public void onError(int code, String message) {
                ToastUtils.show("修改失败");
            }
        });
    }

    /**
     * 添加常用语
     */
    private void addMessage(String content) {
        // New phrases are attached to the doctor id held in the current session.
        ConsultApi.addReply(UserSession.getInstance().getInfo().getDoctorId(), content, new ValueCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                loadMessages();
                ToastUtils.show("添加成功");
            }

            @Override
            public void onError(int code, String message) {
                ToastUtils.show("添加失败");
            }
        });
    }
}

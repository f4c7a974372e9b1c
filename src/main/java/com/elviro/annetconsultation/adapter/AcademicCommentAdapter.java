/*
 * Renders the comments under one academic post as single styled lines and lets the user reply to
 * another person's comment. bindView builds each line as "name：content" or "name回复parent：content"
 * with the names in bold. Tapping a line sets the hint of the shared bottom panel and rebinds its
 * send button to submitReply for that comment. A reply is posted through AcademicManager and is
 * added to this adapter's list only in the success callback, after which the panel is cleared and
 * hidden.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.AcademicCommentBean;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.engine.AcademicManager;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import java.util.List;

public class AcademicCommentAdapter extends BaseListAdapter<AcademicCommentBean> {
    /**
     * The same panel instance that AcademicAdapter uses; whichever adapter opened it last owns its
     * send button.
     */
    private final LinearLayout commentLayout;

    public AcademicCommentAdapter(Context c, List<AcademicCommentBean> data, int itemLayoutRes, LinearLayout commentLayout) {
        super(c, data, itemLayoutRes);
        this.commentLayout = commentLayout;
    }

    @Override
    public void bindView(CommonViewHolder2 h, AcademicCommentBean data) {
        final String parentName = data.getParentName();
        final String parentUserId = data.getParentUserId();
        final String name = data.getName();
        final String content = data.getContent();
        // Rows without a name or without content are shown blank and are not clickable.
        if (!CommonUtil.isEmpty(name) && !CommonUtil.isEmpty(content)) {
            SpannableStringBuilder style = new SpannableStringBuilder();
            StyleSpan blueSpan = new StyleSpan(Typeface.BOLD);
            StyleSpan pinkSpan = new StyleSpan(Typeface.BOLD);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    ToastUtils.show(data.getName() + data.getUserId());
                }
            };
            ClickableSpan clickableSpan1 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    ToastUtils.show(data.getParentName() + data.getParentUserId());
                }
            };

            // A reply needs both a parent name and a parent user id; if either is missing, the
            // comment is drawn as a plain comment.
            if (!CommonUtil.isEmpty(parentName) && !CommonUtil.isEmpty(parentUserId)) {
                style.append(name);
                style.append("回复");
                style.append(parentName);
                style.append("：");
                style.append(content);
                // Bold ranges: with name "AB" and parent "CDE" the text is "AB回复CDE：…"; the first
                // span covers 0–2 and the second 4–7, skipping the two characters of 回复.
                style.setSpan(blueSpan, 0, name.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                style.setSpan(pinkSpan, name.length() + 2, name.length() + 2 + parentName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } else {
                style.append(name);
                style.append("：");
                style.append(content);
                // Without a parent, the bold span also covers the full-width colon, e.g. 0–3 for
                // "AB：…".
                style.setSpan(blueSpan, 0, name.length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }

            UiUtils.setTextSafe((TextView) h.getView(R.id.tv_academic_comment_content), style);
            h.getView(R.id.tv_academic_comment_content).setOnClickListener(v -> this.onContentClick(data, v));
        } else {
            ((TextView) h.getView(R.id.tv_academic_comment_content)).setText("");
            h.getView(R.id.tv_academic_comment_content).setOnClickListener(null);
        }
    }


    /**
     * 点击content
     *
     * @param data
     */
    private void onContentClick(AcademicCommentBean data, View v) {
        showReplyBox(data);
    }

    /**
     * 回复评论
     *
     * @param data
     */
    private void showReplyBox(AcademicCommentBean data) {
        // Tapping one's own comment does nothing.
        if (data.getUserId().equals(UserSession.getUserId())) {
            return;
        }
        if (commentLayout.getVisibility() != View.VISIBLE) {
            if (View.GONE == commentLayout.getVisibility()) {
                commentLayout.setVisibility(View.VISIBLE);
            }
        }
        //获取底部评论EditText
        EditText commentET = commentLayout.findViewById(R.id.et_academic_comment);
        if(null!= commentET) {
            showKeyboard(commentET);
            // The hint names the comment's author, e.g. "回复AB：".
            commentET.setHint(new StringBuilder().append("回复").append(data.getName()).append("：").toString());
            //底部评论面板中的发送按钮
            TextView sendComment = commentLayout.findViewById(R.id.tv_send_academic_comment);
            sendComment.setOnClickListener(v -> sendReply(data, v));
        }
    }

    /**
     * 发送回复
     *
     * @param data
     * @param v
     */
    private void sendReply(AcademicCommentBean data, View v) {
        submitReply(data);
    }

    /**
     * 提交回复请求
     *
     * @param data
     */
    private void submitReply(AcademicCommentBean data) {
        EditText et = commentLayout.findViewById(R.id.et_academic_comment);
        if (null == et) {
            ToastUtils.show("评论不能为空");
            return;
        }
        String content = et.getText().toString();
        if (CommonUtil.isEmpty(content)) {
            ToastUtils.show("评论不能为空");
            return;
        }

        AcademicCommentBean acb = new AcademicCommentBean();
        // The reply belongs to the same post as the comment it answers and records that comment's
        // author as its parent, which bindView uses to draw the 回复 form.
        acb.setAcademicId(data.getAcademicId());
        acb.setName(UserSession.getUserName());
        acb.setUserId(UserSession.getUserId());
        acb.setContent(content);
        acb.setParentName(data.getName());
        acb.setParentUserId(data.getUserId());


        AcademicManager.getInstance().publishComment(acb, new ResponseCallBack() {
            @Override
            public void successCallBack(Object data) {
                // The reply is appended to this adapter's own data list, then notifyDataSetChanged
                // redraws the lines.
                AcademicCommentAdapter.this.data.add(acb);
                notifyDataSetChanged();
                //清空评论
                UiUtils.setEditText(et, "");
                //隐藏评论编辑
                commentLayout.setVisibility(View.GONE);
                hideKeyboard(et);
            }

            @Override
            public void failCallBack(String errmsg) {
                // On failure the text and the panel are left as they are.
                LogUtils.logMessage(errmsg);
                ToastUtils.show(errmsg);
            }
        });
    }

    /**
     * 显示键盘(直接在rootView中添加EditText获得焦点来显示键盘)
     *
     * @param et EditText
     */
    private void showKeyboard(EditText et) {
        if (et.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }
            imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 隐藏键盘
     *
     * @param et EditText
     */
    private void hideKeyboard(EditText et) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        }
        et.clearFocus();
    }
}

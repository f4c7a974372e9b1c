/*
 * Renders each remote-rounds opinion as a list row with name, time and text, plus its attachments
 * split into a voice list, an image grid and one handwritten signature image. On every bind,
 * convert converts the bean's attachments, filters them by type, builds fresh child adapters for
 * the voice list and image grid, and starts a download pass that refreshes whichever child adapter
 * holds each finished attachment. Image taps open the full-screen viewer, and a long press asks
 * the hosting RemoteRoundsActivity to delete the opinion, so the adapter works only inside that
 * activity.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.ChatBigImgActivity;
import com.elviro.annetconsultation.activity.LoadPhotoAdapter;
import com.elviro.annetconsultation.activity.remoterounds.RemoteRoundsActivity;
import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.RemoteRoundAttachment;
import com.elviro.annetconsultation.bean.RemoteRoundBean;
import com.elviro.annetconsultation.tools.AttachmentTool;
import com.elviro.annetconsultation.tools.ListViewTool;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class RemoteRoundAdapter extends CommonAdapter<RemoteRoundBean> {
    private final RemoteRoundsActivity mContext;

    public RemoteRoundAdapter(Context context, List<RemoteRoundBean> datas, int layoutId) {
        super(context, datas, layoutId);
        // The cast throws ClassCastException for any other context; the activity is needed to
        // start the image viewer and to call deleteRemoteRound.
        this.mContext = (RemoteRoundsActivity) context;
    }

    @Override
    public void convert(CommonViewHolder holder, RemoteRoundBean bean) {
        // A missing or empty name is written as an empty string explicitly, so a recycled row does
        // not keep an earlier opinion's name.
        if (!StringUtil.StringisEmpty(bean.getName())) {
            holder.setText(R.id.tv_opinion_name, bean.getName());
        } else {
            holder.setText(R.id.tv_opinion_name, "");
        }
        holder.setText(R.id.tv_opinion_time, bean.getCreateDate());
        holder.setText(R.id.tv_opinion_context, bean.getContent());

        ListView lv_opinion_voice = holder.getView(R.id.lv_opinion_voice);//语音listview
        GridView gv_opinion_image = holder.getView(R.id.gv_opinion_image);//图片gridview
        ImageView iv_opinion_handwritten_image = holder.getView(R.id.iv_opinion_handwritten_image);//手写签名图片

        List<RemoteRoundAttachment> remoteAttachments = bean.getRemoteRoundAttachments();
        ArrayList<Attachment> attachments = AttachmentTool.remoteRoundAttachment2Attachment(remoteAttachments);
        AttachmentTool amt = new AttachmentTool();

        //根据提交的类型 分别判断对应的集合 type 0语音 1图片 3手写签名
        ArrayList<Attachment> voiceAttachments = AttachmentTool.getClassificationAttachment(attachments, 0);//筛选语音
        ArrayList<Attachment> imageAttachments = AttachmentTool.getClassificationAttachment(attachments, 1);//筛选图片
        // Signatures are filtered with getHandAttachment rather than getClassificationAttachment,
        // and only the first match is displayed.
        ArrayList<Attachment> handWrittenAttachments = AttachmentTool.getHandAttachment(attachments, 3);//筛选签名

        //处理语音item
        AttachmentVoiceAdapter mAttachmentVoiceAdapter = new AttachmentVoiceAdapter(voiceAttachments);
        lv_opinion_voice.setAdapter(mAttachmentVoiceAdapter);
        lv_opinion_voice.setOnItemClickListener(mAttachmentVoiceAdapter);
        ListViewTool.setListViewHeightBasedOnChildren(lv_opinion_voice);
        // The voice list is set to GONE when there are no voice attachments, so an empty list
        // takes no space in the row.
        if (voiceAttachments.size() == 0) {
            lv_opinion_voice.setVisibility(View.GONE);
        } else {
            lv_opinion_voice.setVisibility(View.VISIBLE);
        }

        //处理图片model
        final LoadPhotoAdapter loadPhotoAdapter = new LoadPhotoAdapter(mContext, imageAttachments, R.layout.item_authorize_record_add_photo,
                "1");
        gv_opinion_image.setAdapter(loadPhotoAdapter);
        // The viewer receives the URLs of all images in this opinion under "imgUrl" and the tapped
        // index under "position", e.g. tapping the second of three images passes position 1.
        gv_opinion_image.setOnItemClickListener((parent, view, position, id) -> {
            ArrayList<String> urls = new ArrayList<>();
            for (Attachment attachment : imageAttachments) {
                urls.add(attachment.getAttachmentUrl());
            }
            Intent intent = new Intent(mContext, ChatBigImgActivity.class);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("imgUrl", urls);
            bundle.putInt("position", position);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        });
        ListViewTool.setListViewHeightBasedOnChildren(gv_opinion_image, imageAttachments.size());

        if (imageAttachments.size() == 0) {
            gv_opinion_image.setVisibility(View.GONE);
        } else {
            gv_opinion_image.setVisibility(View.VISIBLE);
        }

        //处理签名图片
        if (handWrittenAttachments.size() != 0) {
            Attachment handWrittenAttachment = handWrittenAttachments.get(0);
            ViewTools.showImage(handWrittenAttachment.getAttachmentUrl(), iv_opinion_handwritten_image);
        } else {
            // Cleared explicitly so a recycled row does not show another opinion's signature.
            iv_opinion_handwritten_image.setImageDrawable(null);
        }
        // Each downloaded attachment is matched back by indexOf, which uses equals, to the voice
        // or image list built above, and only the list that holds it is refreshed; the voice
        // refresh is posted to the list view's queue rather than run inline.
        amt.downLoadAttachMent(attachments, 0, attachment -> {
            int attachmentType = AttachmentTool.getAttachmentType(attachment);
            if (attachmentType == 0) {
                int isExcute = voiceAttachments.indexOf(attachment);
                if (isExcute != -1) {
                    lv_opinion_voice.post(mAttachmentVoiceAdapter::notifyDataSetChanged);
                }
            } else if (attachmentType == 1) {
                int isExcute = imageAttachments.indexOf(attachment);
                if (isExcute != -1) {
                    loadPhotoAdapter.notifyDataSetChanged();
                }
            }
        });
        holder.getConvertView().setOnLongClickListener(v -> {
            mContext.deleteRemoteRound(bean, new ResponseCallBack() {
                @Override
                public void successCallBack(Object object) {
                }

                @Override
                public void failCallBack(String errInfo) {
                }
            });
            // Returning false leaves the long click unconsumed; both deletion callbacks are empty,
            // so nothing in this row changes here after the delete request.
            return false;
        });

    }

}

/*
 * Fills one consultation-opinion row from a ConsultationMember: name, organisation, time and
 * opinion text, then optional sections for doctor's advice, a PACS exam report, voice clips, a
 * video, images and a handwritten image. Each optional section is shown or hidden depending on
 * whether the member carries data for it. The voice list and image grid get their own adapters,
 * and clicks open the video player or a full-screen image viewer. After binding, all of the
 * member's attachments are handed to AttachmentTool for download, and its callback refreshes the
 * voice list, the image grid or the video thumbnail as each one arrives. The video ImageView is
 * tagged with the bean so a late callback can tell whether that view still shows the same member.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.ChatBigImgActivity;
import com.elviro.annetconsultation.activity.LoadPhotoAdapter;
import com.elviro.annetconsultation.activity.player.PlayerActivity;
import com.elviro.annetconsultation.bean.AdviceBean;
import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.bean.ConsultationMember;
import com.elviro.annetconsultation.tools.AttachmentTool;
import com.elviro.annetconsultation.tools.ListViewTool;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 会诊处理意见适配器
 */
public class OpinionAdapter extends CommonAdapter<ConsultationMember> {
    /**
     * Kept for building the nested advice and photo adapters and for starting activities from the
     * click handlers.
     */
    private final Context mContext;
    public OpinionAdapter(Context context, List<ConsultationMember> datas, int layoutId) {
        super(context, datas, layoutId);
        this.mContext = context;
    }

    @Override
    public void convert(CommonViewHolder holder, ConsultationMember bean) {
        // The name falls back to the user id, then to an empty string: a member with no name and
        // user id "u1" shows "u1", and a member with neither gets an empty name field.
        if (!StringUtil.StringisEmpty(bean.getName())){
            holder.setText(R.id.tv_opinion_name, bean.getName());
        }else {
            if(!StringUtil.StringisEmpty(bean.getUserId())){
                holder.setText(R.id.tv_opinion_name, bean.getUserId());
            }else {
                holder.setText(R.id.tv_opinion_name, "");
            }
        }
        holder.setText(R.id.tv_opinion_orgname, bean.getOrgName() + " " + bean.getDepartmentName());
        holder.setText(R.id.tv_opinion_time, StringUtil.Str2FormatStr(bean.getOpinionTime()));
        holder.setText(R.id.tv_opinion_context, bean.getConsultationOpinion());

        ListView lv_opinion_voice = (ListView) holder.getView(R.id.lv_opinion_voice);
        GridView gv_opinion_image = (GridView) holder.getView(R.id.gv_opinion_image);
        View rl_opinion_video   = holder.getView(R.id.rl_opinion_video);
        final ImageView videoImage = (ImageView) holder.getView(R.id.iv_opinion_video_image);
        // Tagged with the bean under the view's own id so the download callback below can compare
        // identities and skip a view that now shows another member.
        videoImage.setTag(R.id.iv_opinion_video_image, bean);
        /**
         * 医嘱
         * */
        LinearLayout ll_include_advices = (LinearLayout) holder.getView(R.id.ll_include_advices);
        ListView lv_doctors_advice = (ListView) holder.getView(R.id.lv_doctors_advice);
        List<AdviceBean> doctorAdvice = bean.getDoctorAdvice();
        // The advice container and its list show only for a non-null, non-empty advice list; a new
        // DoctorAdviceAdapter is built on every bind.
        if (doctorAdvice != null && doctorAdvice.size() > 0) {
            lv_doctors_advice.setVisibility(View.VISIBLE);
            ll_include_advices.setVisibility(View.VISIBLE);
            DoctorAdviceAdapter doctorAdviceAdapter = new DoctorAdviceAdapter(mContext, doctorAdvice, R.layout.advice_item);
            lv_doctors_advice.setAdapter(doctorAdviceAdapter);
        } else {
            lv_doctors_advice.setVisibility(View.GONE);
            ll_include_advices.setVisibility(View.GONE);
        }




        /**
         * PACS影像报告模块
         * */
        View ll_pacs_mode = holder.getView(R.id.ll_pacs_mode);
        TextView tv_pacs_conclusion = (TextView) holder.getView(R.id.tv_pacs_conclusion);
        TextView tv_pacs_report = (TextView) holder.getView(R.id.tv_pacs_report);
        String examConclusion = bean.getExamConclusion();
        String examSight = bean.getExamSight();
        // The PACS block needs both the conclusion and the exam sight; if either is empty the
        // whole block is hidden.
        if(!StringUtil.StringisEmpty(examConclusion) && !StringUtil.StringisEmpty(examSight)){
            ll_pacs_mode.setVisibility(View.VISIBLE);
            tv_pacs_conclusion.setText(examConclusion);
            tv_pacs_report.setText(examSight);

        }else {
            ll_pacs_mode.setVisibility(View.GONE);
        }



        /**
         * 会诊手写
         * */
        final ImageView iv_opinion_handwritten_image = (ImageView) holder.getView(R.id.iv_opinion_handwritten_image);

        final ArrayList<Attachment> imageAttachments    = bean.getImageAttachments();   //图片
        final ArrayList<Attachment> voiceAttachments  = bean.getVoiceAttachments(); //语音
        final Attachment videoAttachment                = bean.getVideoAttachment();    //视频
        // This full list is what gets downloaded below; in the callback the per-kind lists only
        // decide which view to refresh.
        final ArrayList<Attachment> attachments = bean.getAttachments();

        // The voice adapter serves as both the list's data source and its item-click handler.
        final AttachmentVoiceAdapter mAttachmentVoiceAdapter = new AttachmentVoiceAdapter(voiceAttachments);
        lv_opinion_voice.setAdapter(mAttachmentVoiceAdapter);
        lv_opinion_voice.setOnItemClickListener(mAttachmentVoiceAdapter);

        // Runs after setAdapter so the list is sized with the voice adapter just attached.
        ListViewTool.setListViewHeightBasedOnChildren(lv_opinion_voice);
        if(voiceAttachments.size() == 0){
            lv_opinion_voice.setVisibility(View.GONE);
        }else{
            lv_opinion_voice.setVisibility(View.VISIBLE);
        }

        //处理视频
        if(videoAttachment != null){
            rl_opinion_video.setVisibility(View.VISIBLE);
            String videoPath = videoAttachment.getAttachmentLocal();
            if (!StringUtil.StringisEmpty(videoPath)) {
                Bitmap thumb = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
                videoImage.setImageBitmap(thumb);
            }
            videoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The local path is read again at click time, so a video that finished
                    // downloading after binding can still be played; with no local path the click
                    // does nothing.
                    if(!StringUtil.StringisEmpty(videoAttachment.getAttachmentLocal())){
                        String path = videoAttachment.getAttachmentLocal();
                        PlayerActivity.startPlayer(mContext, path);
                    }
                }
            });
        }else{
            rl_opinion_video.setVisibility(View.GONE);
        }

        //处理图片
        final LoadPhotoAdapter loadPhotoAdapter = new LoadPhotoAdapter(mContext, imageAttachments, R.layout.item_authorize_record_add_photo, "1");
        gv_opinion_image.setAdapter(loadPhotoAdapter);
        // URLs are rebuilt on each click in list order, so grid position i points at the same
        // image in the viewer's list; tapping the third cell sends position 2 along with every
        // image URL.
        gv_opinion_image.setOnItemClickListener((adapterView, view, i, l) -> {
            ArrayList<String> urls = new ArrayList<>();
            for (Attachment attachment : imageAttachments) {
                urls.add(attachment.getAttachmentUrl());
            }
            Intent intent_img;
            intent_img = new Intent(mContext, ChatBigImgActivity.class);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("imgUrl", urls);
            bundle.putInt("position", i);
            intent_img.putExtras(bundle);
            mContext.startActivity(intent_img);
        });
        // The image count is passed with the grid so the helper can size it for that many cells.
        ListViewTool.setListViewHeightBasedOnChildren(gv_opinion_image, imageAttachments.size());
        if(imageAttachments.size() == 0){
            gv_opinion_image.setVisibility(View.GONE);
        }else{
            gv_opinion_image.setVisibility(View.VISIBLE);
        }
        // Without a handwritten attachment the drawable is cleared so the row shows no handwritten
        // image.
        if(bean.getHandWrittenAttachment() != null){
            Attachment handWrittenAttachment = bean.getHandWrittenAttachment();
            ViewTools.showImage(handWrittenAttachment.getAttachmentUrl(), iv_opinion_handwritten_image);
        }else{
            iv_opinion_handwritten_image.setImageDrawable(null);
        }
        AttachmentTool amt = new AttachmentTool();
        // The callback receives each finished attachment and branches on its type: 0 refreshes the
        // voice list, 1 the image grid and 2 the video thumbnail.
        amt.downLoadAttachMent(attachments, 0, new AttachmentTool.DownloadCallBack() {
            @Override
            public void downloadSuccess(Attachment attachment) {
                int type = AttachmentTool.getAttachmentType(attachment);
                if(type == 0){
                    // indexOf confirms the attachment belongs to this row's voice list; the
                    // refresh is then posted so it runs on the UI thread through View.post.
                    int index = voiceAttachments.indexOf(attachment);
                    if(index != -1){
                        lv_opinion_voice.post(new Runnable() {
                            @Override
                            public void run() {
                                mAttachmentVoiceAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }else if(type == 1){
                    int index = imageAttachments.indexOf(attachment);
                    if(index != -1){
                        loadPhotoAdapter.notifyDataSetChanged();
                    }
                }else if(type == 2){
                    final String videoPath = attachment.getAttachmentLocal();
                    if (!StringUtil.StringisEmpty(videoPath)) {
                        // The thumbnail is decoded inside the callback, and only applying it to
                        // the view is posted.
                        final Bitmap thumb = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
                        videoImage.post(new Runnable() {
                            @Override
                            public void run() {
                                // Returns early when the view's tag is no longer this bean, which
                                // happens if the view was bound to another member before the
                                // download finished.
                                if (videoImage.getTag(R.id.iv_opinion_video_image) != bean) {
                                    return;
                                }
                                BitmapDrawable bd = new BitmapDrawable(thumb);
                                videoImage.setBackgroundDrawable(bd);
                            }
                        });
                    }
                }
            }
        });
    }
}

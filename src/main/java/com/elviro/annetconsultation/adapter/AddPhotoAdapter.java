/*
 * Binds a grid of attachment images and uploads each one through ALiYunTools, showing percentage
 * progress and a shadow cover until the upload succeeds. convert decides for each row whether to
 * start an upload: a non-null isMyVoice value marks the item as pending, and the marker is cleared
 * before the upload begins. Upload callbacks write updateSuccess on the shared Attachment, then
 * post view changes and notifyDataSetChanged to the UI thread, which rebinds rows through convert.
 * Tapping any cover re-marks the failed items, and the refresh that follows restarts their
 * uploads.
 */
package com.elviro.annetconsultation.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.tools.ALiYunTools;
import com.elviro.annetconsultation.tools.ListViewTool;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.utils.ToastUtil;

import java.util.List;

public class AddPhotoAdapter extends CommonAdapter<Attachment> {
	private final Activity mContext;
	private final AddPhotoAdapterCallBack addPhotoAdapterCallBack;

	public AddPhotoAdapter(Activity context, List<Attachment> datas, int layoutId, AddPhotoAdapterCallBack addPhotoAdapterCallBack) {
		super(context, datas, layoutId);
		mContext = context;
		this.addPhotoAdapterCallBack = addPhotoAdapterCallBack;
	}

	@Override
	public void convert(CommonViewHolder holder, Attachment bean) {
		View fl = holder.getView(R.id.fl_image);
		ListViewTool.setListwidthByCount(mContext, fl, 3);

		ImageView iv = holder.getView(R.id.iv_item_record_add_photo);
		View cover = holder.getView(R.id.fl_item_record_add_photo_shadow);
		TextView tv = holder.getView(R.id.tv_item_record_add_photo_progress);
		View delete = holder.getView(R.id.iv_item_record_add_photo_delete);

		// A tap on any cover retries every failed item, not only the tapped one.
		cover.setOnClickListener(view -> {
			updateUploadFailed();
		});
		// Removes the item at the holder's bound position, lets the owner react through onRemove,
		// then redraws the grid.
		delete.setOnClickListener(v -> {
			mDatas.remove(holder.getmPosition());
			addPhotoAdapterCallBack.onRemove();
			notifyDataSetChanged();
		});

		ViewTools.showImage(bean.getAttachmentLocal(), iv);
		//isMyVoice 不为空时表示需要上传，上传前先清空该标记
		if (bean.getIsMyVoice() == null) {
			//判断图片是否已上传成功
			if (bean.getUpdateSuccess()) {
				cover.setVisibility(View.INVISIBLE);
			} else {
				cover.setVisibility(View.VISIBLE);
			}
		} else {
			// The marker is cleared before uploading so that the refresh fired on success or
			// failure rebinds this row without starting a second upload.
			bean.setIsMyVoice(null);
			uploadAttachment(tv, cover, bean);
		}
	}

	/**
	 * 更新上传失败的对象，标记为需要重新上传
	 */
	private void updateUploadFailed() {
		for (Attachment mData : mDatas) {
			// Items that still carry the marker already have an upload pending and successful ones
			// need none, so only idle failed items are re-marked.
			if (mData.getIsMyVoice() == null && !mData.getUpdateSuccess()) {
				mData.setIsMyVoice("需要重新上传");
			}
		}
		// 更新数据
		notifyDataChanged(mDatas);
	}

	/**
	 * 上传文件
	 *
	 * @param tv_progress 显示文件上传的进度
	 * @param v_mark      显示文件上传状态，只有文件未上传成功时，显示
	 * @param bean        文件具体内容
	 */
	private void uploadAttachment(final TextView tv_progress, final View v_mark, final Attachment bean) {
		if (bean == null) {
			return;
		}
		ViewTools.setTextViewText(tv_progress, "0%");

		// An item that is already uploaded keeps the 0% text and starts no new request.
		if (bean.getUpdateSuccess()) {
			return;
		}
		v_mark.setVisibility(View.VISIBLE);
		ALiYunTools.uploadAliyunWithCallback(bean.getAttachmentUrl(), bean.getAttachmentLocal(),
				(request, currentSize, totalSize) -> {
					int progress = StringUtil.getProgress(currentSize, totalSize);
					// Only multiples of ten reach the UI: 37 is skipped and 40 is shown as "40%",
					// which limits how often work is posted with runOnUiThread.
					if (progress % 10 == 0) {//显示进度
						mContext.runOnUiThread(() -> ViewTools.setTextViewText(tv_progress, progress + "%"));
					}
				}, new OSSCompletedCallback<OSSRequest, OSSResult>() {
					@Override
					public void onSuccess(OSSRequest request, OSSResult result) {
						LogUtil.info(StringUtil.getResourcesStr(R.string.upload_success) + bean.getAttachmentUrl());
						// The flag is set before the refresh, so the rebind in convert hides the
						// cover instead of uploading again.
						bean.setUpdateSuccess(true);
						mContext.runOnUiThread(() -> {
							v_mark.setVisibility(View.INVISIBLE);
							notifyDataSetChanged();
						});
					}

					@Override
					public void onFailure(OSSRequest request, ClientException clientEx, ServiceException serviceEx) {
						LogUtil.info(StringUtil.getResourcesStr(R.string.upload_fail) + bean.getAttachmentUrl()
								+ (clientEx == null ? "" : clientEx.getMessage())
								+ (serviceEx == null ? "" : serviceEx.getMessage()));
						// The marker is already null and updateSuccess is false, so the rebind
						// leaves the cover visible, and a tap on it goes through
						// updateUploadFailed to retry.
						bean.setUpdateSuccess(false);
						mContext.runOnUiThread(() -> {
							ViewTools.setTextViewText(tv_progress, StringUtil.getResourcesStr(R.string.upload_fail));
							ToastUtil.showMessage("上传失败，点击图片重新上传");
							notifyDataSetChanged();
						});
					}
				});
	}

	/**
	 * Lets the owner react after the delete button removes an item from mDatas.
	 */
	public interface AddPhotoAdapterCallBack {
		void onRemove();
	}
}

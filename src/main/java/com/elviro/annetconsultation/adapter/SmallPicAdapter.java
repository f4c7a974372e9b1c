/*
 * Supplies thumbnail rows for a PACS image strip where position 0 is a fixed report entry and each
 * later position shows the image at list index position minus one. Image rows show series, image
 * number, description, and play and AI markers. For TCP images they load the thumbnail from the
 * local file if it exists, otherwise after a background download. The image view's tag holds the
 * local path the row currently expects, and load callbacks check it so a recycled row never shows
 * another row's picture. The selected position, counted with the report row included, tints that
 * row's line.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.PACSSmallPicBean;
import com.elviro.annetconsultation.data.CachePatientData;
import com.elviro.annetconsultation.data.GetCDRData;
import com.elviro.annetconsultation.tools.CleanImgCache;
import com.elviro.annetconsultation.tools.NativeImageLoader;
import com.elviro.annetconsultation.utils.StringUtil;

import java.io.File;
import java.util.List;

public class SmallPicAdapter extends BaseAdapter {
	/**
	 * Adapter position of the selection: 0 is the report row, and list image i is at position i +
	 * 1.
	 */
	private int mSelectPos = 0;
	private int mViewItemWidth = 0;
	private final LayoutInflater mInflater;
	private List<PACSSmallPicBean> mPacsSmallPicBeans;
	private final Context mContext;
	/**
	 * Patient serial read once at construction and used to build the cache key after a download.
	 */
	private final String mstrSno;

	class ViewHolder {
		ImageView iv_img_iscanplay;//是否能作为影像播放
		ImageView iv_img_is_ai;//是否分割
		View v_pacs_smallpic_line;//分割线
		TextView tv_smallpic_SerieNo;
		TextView tv_smallpic_ImageNo;
		TextView tv_smallpic_Imagedesc;
		ImageView iv_small_pic;
		TextView tv_smallpic_progress;
		View ll_root_view;
	}

	public SmallPicAdapter(List<PACSSmallPicBean> pacsSmallPicBeans, Context pContext, int pSelection) {
		mInflater = LayoutInflater.from(pContext);
		mPacsSmallPicBeans = pacsSmallPicBeans;
		mContext = pContext;
		mSelectPos = pSelection;
		mstrSno = CachePatientData.getPatientSno();
	}

	public int getItemWidth() {
		return mViewItemWidth;
	}

	public void setData(List<PACSSmallPicBean> pacsSmallPicBeans) {
		this.mPacsSmallPicBeans = pacsSmallPicBeans;
		notifyDataSetChanged();
	}

	public void setSelectedIndex(int pPosition) {
		this.mSelectPos = pPosition;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// One extra row for the report entry, so an empty or null list still gives one row.
		return (mPacsSmallPicBeans == null ? 0 : mPacsSmallPicBeans.size()) + 1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 has no bean, and position 3 maps to list index 2.
		return position == 0 ? null : mPacsSmallPicBeans.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {

		ViewHolder viewHolder = null;
		if (pConvertView == null) {
			viewHolder = new ViewHolder();
			pConvertView = mInflater.inflate(R.layout.item_pacs_smallpic, pParent, false);
			viewHolder.iv_img_iscanplay = (ImageView) pConvertView.findViewById(R.id.iv_img_iscanplay);
			viewHolder.iv_img_is_ai = (ImageView) pConvertView.findViewById(R.id.iv_img_is_ai);
			viewHolder.v_pacs_smallpic_line = pConvertView.findViewById(R.id.v_pacs_smallpic_line);
			viewHolder.tv_smallpic_SerieNo = (TextView) pConvertView.findViewById(R.id.tv_smallpic_SerieNo);
			viewHolder.tv_smallpic_ImageNo = (TextView) pConvertView.findViewById(R.id.tv_smallpic_ImageNo);
			viewHolder.tv_smallpic_Imagedesc = (TextView) pConvertView.findViewById(R.id.tv_smallpic_Imagedesc);
			viewHolder.iv_small_pic = (ImageView) pConvertView.findViewById(R.id.iv_small_pic);
			viewHolder.tv_smallpic_progress = (TextView) pConvertView.findViewById(R.id.tv_smallpic_progress);
			viewHolder.ll_root_view = pConvertView.findViewById(R.id.ll_root_view);
			pConvertView.setTag(viewHolder);// 通过setTag将ViewHodler与View绑定一起
		} else {
			viewHolder = (ViewHolder) pConvertView.getTag();// 从View中通过getTag将ViewHolder重新取出。
		}
		// Reset on every call because a recycled image row may still have FIT_XY; image rows set
		// it again below.
		viewHolder.iv_small_pic.setScaleType(ImageView.ScaleType.CENTER);
		if (pPosition == 0) {// 第一个item放影像报告。
			viewHolder.iv_small_pic.setImageResource(R.drawable.report);
			// Clearing the tag makes any pending load from this view's previous image row skip it.
			viewHolder.iv_small_pic.setTag(null);
			// When the app key matches one particular value, a fixed label is used instead of the
			// string resource.
			if (CCPApplication.getAppKey().equals("肺癌筛查")) {
				viewHolder.tv_smallpic_SerieNo.setText("写影像报告");
			} else {
				viewHolder.tv_smallpic_SerieNo.setText(StringUtil.getResourcesStr(R.string.pacs_report_str));
			}
			viewHolder.iv_img_iscanplay.setVisibility(View.GONE);
			viewHolder.iv_img_is_ai.setVisibility(View.GONE);
		} else {
			PACSSmallPicBean pacsSmallPicBean = mPacsSmallPicBeans.get(pPosition - 1);
			// A placeholder is set first so a recycled row does not keep showing its previous
			// image while the thumbnail loads.
			if(pacsSmallPicBean.isPdf()){
				viewHolder.iv_small_pic.setImageResource(R.drawable.pdf_icon);
			}else{
				viewHolder.iv_small_pic.setImageResource(R.drawable.friends_sends_pictures_no);
			}
			String strLocalPATH = pacsSmallPicBean.getLocalPATH();
			viewHolder.iv_small_pic.setTag(strLocalPATH);
			viewHolder.iv_small_pic.setScaleType(ImageView.ScaleType.FIT_XY);
			viewHolder.tv_smallpic_SerieNo.setVisibility(View.VISIBLE);
			viewHolder.tv_smallpic_SerieNo.setText("Se:" + pacsSmallPicBean.getSerieName());

			if (!StringUtil.StringisEmpty(pacsSmallPicBean.getstrSeriedEsc())) {
				viewHolder.tv_smallpic_Imagedesc.setText("" + pacsSmallPicBean.getstrSeriedEsc());
				viewHolder.tv_smallpic_Imagedesc.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tv_smallpic_Imagedesc.setVisibility(View.GONE);
			}
			// The image number is shown only in display mode 2.
			if (pacsSmallPicBean.getDisplayMode() == 2) {
				viewHolder.tv_smallpic_ImageNo.setVisibility(View.VISIBLE);
				viewHolder.tv_smallpic_ImageNo.setText("Im:" + pacsSmallPicBean.getImageNo());
			} else {
				viewHolder.tv_smallpic_ImageNo.setVisibility(View.GONE);
			}
			if (pacsSmallPicBean.isPlay()) {
				viewHolder.iv_img_iscanplay.setVisibility(View.VISIBLE);
				viewHolder.iv_img_iscanplay.setAlpha(0.5f);
			} else {
				viewHolder.iv_img_iscanplay.setVisibility(View.GONE);
			}
			// Only TCP images get a thumbnail load; all other images keep the placeholder.
			if (pacsSmallPicBean.getProtocol().equals("TCP")) {
				final ImageView mImg = viewHolder.iv_small_pic;
				setSmallPicByTCP(pacsSmallPicBean, mImg);
			}

			// Tags the progress text with the adapter position, which includes the report row
			// offset.
			viewHolder.tv_smallpic_progress.setTag(pPosition);// 通过setTag将pPosition与View绑定一起
			// The AI marker shows when the bean has any marks or is flagged as new AI.
			int marklist = pacsSmallPicBean.getMarkList().size();
			viewHolder.iv_img_is_ai.setVisibility(marklist > 0 || pacsSmallPicBean.isNewAI() ? View.VISIBLE : View.GONE);
		}

		// Compared with the adapter position, so a selection of 0 tints the report row.
		if (pPosition == mSelectPos) {
			viewHolder.v_pacs_smallpic_line.setBackgroundColor(mContext.getResources().getColor(R.color.common_bg_gray));
		} else {
			viewHolder.v_pacs_smallpic_line.setBackgroundColor(mContext.getResources().getColor(R.color.black));
		}
		// Measured once from the first row built and cached for getItemWidth.
		if (mViewItemWidth <= 0) {
			pConvertView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			mViewItemWidth = pConvertView.getMeasuredWidth();
		}
		return pConvertView;
	}

	// 获取远程缩略图
	private void setSmallPicByTCP(final PACSSmallPicBean pacsSmallPicBean, final ImageView mImg) {
		String requetID = "" + System.currentTimeMillis();
		final String strStudyID = pacsSmallPicBean.getStudyID();
		final String strSerGUID = pacsSmallPicBean.getSGUIDName();
		final String strLocalPath = pacsSmallPicBean.getLocalPATH();
		final int nInstanceNo = pacsSmallPicBean.getInstanceNo();
		File file = new File(strLocalPath);
		// A file longer than one byte counts as already downloaded and is decoded directly. A
		// missing, empty or one-byte file is downloaded again.
		if (file.exists() && file.length() > 1) {

			NativeImageLoader.getInstance().loadNativeImage(strLocalPath, new NativeImageLoader.NativeImageCallBack() {
				@Override
				public void onImageLoader(Bitmap bitmap, String path) {
					// The tag check drops the bitmap if the view has since been rebound to another
					// path or to the report row.
					if (strLocalPath.equals(mImg.getTag())) {
						mImg.setImageBitmap(bitmap);
					}
				}
			});
		} else {
			// The download runs off the main thread, while onPostExecute runs on the main thread,
			// where the view can be touched.
			new AsyncTask<String, Void, Integer>() {

				@Override
				protected Integer doInBackground(String... params) {
					return GetCDRData.DownLoadSmallFile(strStudyID, strSerGUID, nInstanceNo, strLocalPath);
				}

				@Override
				protected void onPostExecute(Integer result) {
					// Only a result of 0 loads the image and registers the file in the cache; any
					// other result leaves the placeholder.
					if (result == 0) {
						NativeImageLoader.getInstance().loadNativeImage(strLocalPath, new NativeImageLoader.NativeImageCallBack() {
							@Override
							public void onImageLoader(Bitmap bitmap, String path) {
								if (strLocalPath.equals(mImg.getTag())) {
									mImg.setImageBitmap(bitmap);
								}
							}
						});
						// The cache key runs from "<sno>/" up to, but not including, the last
						// separator. For example, ".../S1/exam/1.jpg" with sno S1 gives "S1/exam".
						// It is registered only when the key is found and that separator comes after its start.
						String strExamKey = mstrSno + File.separator;
						int nPos1 = strLocalPath.indexOf(strExamKey);
						int nPos2 = strLocalPath.lastIndexOf(File.separator);
						if (nPos1 >= 0 && nPos2 > nPos1) {
							strExamKey = strLocalPath.substring(nPos1, nPos2);
							CleanImgCache.AddCache(strExamKey, strLocalPath, true, false);
						}
					}
				}
			}.execute("");
		}
		return;
	}
}

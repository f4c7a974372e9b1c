/*
 * Static helpers for Android views: loading images through Glide, setting text on text views,
 * buttons and edit fields from mixed value types, and sizing views. They also scroll a
 * RecyclerView, post a chat notification and thin out drawing points. Every Glide load uses the
 * application-wide instance from CCPApplication, not the caller's activity. Path-based image loads
 * pass the main path through CommonUtil.toFullImageUrl first. Several text helpers route into
 * setTextSafe, so null and non-string values are handled in one place. The short methods at the
 * end only forward to these helpers under other names.
 */
package com.elviro.annetconsultation.util;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.DrawPoint;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.ScreenUtils;
import com.elviro.annetconsultation.receiver.NotificationBroadcastReceiver;
import com.elviro.hospital.szykyy.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class UiUtils {
	/**
	 * 压缩涂鸦点位，只保留与上一个保留点距离超过10的点
	 */
	public static List<DrawPoint> simplifyDrawPoints(List<DrawPoint> points) {
		// The list must be non-empty, since its first point is always kept. Each later point is
		// compared with the last kept point, not the previous input point. A stroke with x steps
		// 0,4,8,12 keeps 0 and 12 (12 > 10), so every third point survives.
		List<DrawPoint> new_points = new ArrayList<DrawPoint>();
		new_points.add(points.get(0));
		for (int c = 0; c < points.size(); c++) {
			DrawPoint drawPoint = points.get(c);
			float x = drawPoint.getX();
			float y = drawPoint.getY();
			DrawPoint new_last_point = new_points.get(new_points.size() - 1);
			// 点是否超过移动临界距离
			if (distance(x, y, new_last_point.getX(), new_last_point.getY()) > 10) {
				new_points.add(drawPoint);
			}
		}
		// The logged ratio is the kept count over the input count; for example, 30 of 120 points
		// gives 0.25.
		LogUtils.logMessage("抽象压缩涂鸦数据点比例为：" + (float) new_points.size() / points.size());
		return new_points;
	}

	/**
	 * 计算两个坐标点的距离
	 */
	private static double distance(double x1, double y1, double x2, double y2) {
		return Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
	}

	/**
	 * 清除ImageView显示图片的资源
	 */
	public static void clearImage(ImageView imageView) {
		Glide.with(CCPApplication.getInstance()).clear(imageView);
	}

	/**
	 * 计算图片宽高比例适应外部画布的缩放比例
	 */
	public static float fitScale(float img_w, float img_h, float screen_w, float screen_h) {
		float scale;
		// Compares aspect ratios to find the limiting side. A 2000x1000 image on a 1080x1920
		// canvas has ratio 2 > 0.5625, so scale = 1080/2000 = 0.54, and the scaled height of 540
		// fits. The result is the largest scale at which the whole image fits.
		if (img_w / img_h > screen_w / screen_h) {
			scale = screen_w / img_w;
		} else {
			scale = screen_h / img_h;
		}

		return scale;
	}

	/***
	 * 图片压缩到100kb以内
	 */
	public static Bitmap compressBitmap(Bitmap bitmap) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// Size is in whole KB by integer division, so anything under 101*1024 bytes passes. The
		// first pass repeats quality 100, then quality drops by 10 each time. If the image is
		// still over the limit at quality 0, the loop stops and keeps the quality 0 result.
		while (baos.toByteArray().length / 1024 > 100 && options >= 0) {
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;
		}
		// The final bytes are decoded into a new Bitmap, so the returned image carries the JPEG
		// quality loss and the input bitmap is left as is.
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		return BitmapFactory.decodeStream(isBm, null, null);
	}

	/**
	 * 获取程序图标
	 */
	public static int getAppIconResId() {
		Application app = CCPApplication.getInstance();
		if (app == null) {
			LogUtils.logMessage("App对象CCPApplication不能为空！");
			return R.drawable.annet_icon;
		}

		PackageManager packageManager = app.getPackageManager();
		if (packageManager == null) {
			LogUtils.logMessage("包管理器packageManager不能为空！");
			return R.drawable.annet_icon;
		}

		String packageName = app.getPackageName();
		if (CommonUtil.isBlank(packageName)) {
			LogUtils.logMessage("包名packageName不能为空！");
			return R.drawable.annet_icon;
		}
		// A null metaData throws inside this try, and like any other failure it falls back to the
		// bundled default icon.
		try {
			ApplicationInfo info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			// The icon id is read from the application's manifest meta-data under the key
			// annet_icon.
			int iconId = info.metaData.getInt("annet_icon");
			LogUtils.logMessage("区分显示程序图标：" + iconId);
			return iconId;
		} catch (Exception e) {
			LogUtils.logExceptionMessage(e);
		}
		return R.drawable.annet_icon;
	}

	/**
	 * 显示APP图标
	 */
	public static void showAppIcon(ImageView imageView) {

		// Same lookup as getAppIconResId, but on any failure it returns without touching the view
		// instead of falling back to a default icon.
		if (imageView == null) {
			LogUtils.logMessage("显示App图标对象不能为空！");
			return;
		}

		Application app = CCPApplication.getInstance();
		if (app == null) {
			LogUtils.logMessage("App对象CCPApplication不能为空！");
			return;
		}

		PackageManager packageManager = app.getPackageManager();
		if (packageManager == null) {
			LogUtils.logMessage("包管理器packageManager不能为空！");
			return;
		}

		String packageName = app.getPackageName();
		if (CommonUtil.isBlank(packageName)) {
			LogUtils.logMessage("包名packageName不能为空！");
			return;
		}
		try {
			ApplicationInfo info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			int iconId = info.metaData.getInt("annet_icon");
			imageView.setImageResource(iconId);
		} catch (Exception e) {
			LogUtils.logExceptionMessage(e);
		}

	}

	/**
	 * 为ImageView设置图片资源
	 */
	public static void loadImageRes(ImageView imageView, int resId) {
		Glide.with(CCPApplication.getInstance()).load(resId).into(imageView);
	}

	/**
	 * 使用Glide为ImageView加载网络或者本地图片
	 * 
	 * @param path      ：图片地址
	 * @param imageView ：ImageView对象
	 */
	public static void loadImage(String path, ImageView imageView) {
		// An empty RequestOptions means no placeholder or error image.
		loadImageWithOptions(path, imageView, new RequestOptions());
	}

	/**
	 * 使用Glide为ImageView加载网络或者本地图片，显示占位图片和错误图片。
	 *
	 * @param path            ：图片地址
	 * @param imageView       ：ImageView对象
	 * @param errorResourceId ：占位及错误图片资源ID
	 */
	public static void loadImageWithPlaceholder(String path, ImageView imageView, int errorResourceId) {
		// One resource serves both as the placeholder while loading and as the image shown on
		// failure.
		RequestOptions options = new RequestOptions().placeholder(errorResourceId).error(errorResourceId);
		loadImageWithOptions(path, imageView, options);
	}

	/**
	 * 使用Glide为ImageView加载网络或者本地图片
	 *
	 * @param path            ：图片地址
	 * @param imageView       ：ImageView对象<br>
	 * @param errorResourceId ：错误图片资源ID<br>
	 * @param callback        :加载图片回调
	 */
	public static void loadImageWithCallback(String path, ImageView imageView, int errorResourceId,
			ResponseCallBack callback) {
		// callback must be non-null because both listener methods call it directly.
		RequestBuilder<Drawable> builder = Glide.with(CCPApplication.getInstance()).load(CommonUtil.toFullImageUrl(path));
		RequestOptions options = new RequestOptions().error(errorResourceId);
		builder.apply(options);
		// Both callbacks return false, so Glide still puts the loaded resource or the error image
		// into the view after the callback runs.
		builder.listener(new RequestListener<Drawable>() {

			@Override
			public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
					boolean isFirstResource) {
				callback.successCallBack(resource);
				return false;
			}

			@Override
			public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
					boolean isFirstResource) {
				// failCallBack runs only when Glide supplies an exception; with a null exception
				// the caller gets no callback.
				if (e != null) {
					LogUtils.logExceptionMessage(e);
					callback.failCallBack(e.getMessage());
				}
				return false;
			}
		});
		builder.into(imageView);
	}

	/**
	 * 使用Glide按指定配置为ImageView加载网络或者本地图片
	 *
	 * @param path
	 *            ：图片地址
	 * @param imageView
	 *            ：ImageView对象<br>
	 */
	public static void loadImageWithOptions(String path, ImageView imageView, RequestOptions options) {

		// A null view makes this a no-op, which also covers loadImage and loadImageWithPlaceholder
		// because they route here.
		if (imageView == null) {
			return;
		}
		RequestBuilder<Drawable> builder = Glide.with(CCPApplication.getInstance()).load(CommonUtil.toFullImageUrl(path));
		builder.apply(options);
		builder.into(imageView);
	}

	/**
	 * 使用Glide为ImageView加载网络或者本地图片，并先显示缩略图
	 *
	 * @param path
	 *            ：图片地址
	 * @param imageView
	 *            ：ImageView对象<br>
	 */
	public static void loadImageWithThumbnail(String path, String thumbnail, ImageView imageView,
			int placeholderImage) {

		if (imageView == null) {
			return;
		}
		RequestOptions options = new RequestOptions().placeholder(placeholderImage).error(placeholderImage);
		// The thumbnail string is loaded as given, while the main path goes through
		// toFullImageUrl. Glide shows the thumbnail until the full image arrives, and the
		// placeholder covers both loading and failure.
		RequestBuilder<Drawable> builderThumbnail = Glide.with(CCPApplication.getInstance()).load(thumbnail);
		RequestBuilder<Drawable> builder = Glide.with(CCPApplication.getInstance()).load(CommonUtil.toFullImageUrl(path));
		builder.apply(options);
		builder.thumbnail(builderThumbnail);
		builder.into(imageView);
	}

	/**
	 * 根据屏幕比例设置高度
	 * 
	 * @param view        显示视图
	 * @param widthRatio  宽度比例
	 * @param heightRatio 高度比例
	 */
	public static void setHeightByRatio(View view, int widthRatio, int heightRatio) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		int screenWidth = ScreenUtils.getScreenWidth(CCPApplication.getInstance().getApplicationContext());
		// Multiplies before dividing to keep integer precision: a 1080 px screen at 16:9 gives
		// 1080*9/16 = 607. widthRatio must not be 0.
		params.height = screenWidth * heightRatio / widthRatio;
		view.setLayoutParams(params);
	}

	/**
	 * 设置文本便于灵活适应改变字段，同时适用String和int<br>
	 * 包括Spanned需要富文本显示
	 * 
	 * @param textView 显示文本控件
	 * @param text    String/int/Spanned
	 */
	public static void setTextSafe(TextView textView, Object text) {
		if (textView != null) {
			// Only null, String, Integer and Spanned are handled; any other type, such as Long,
			// leaves the current text unchanged.
			if (text == null) {
				textView.setText("");
			} else if (text instanceof String) {
				textView.setText(text.toString());
			} else if (text instanceof Integer) {
				textView.setText(text + "");
			} else if (text instanceof Spanned) {
				textView.setText((Spanned) text);
			}
		}
	}

	/**
	 * 设置TextView带后缀的显示
	 * 
	 * @param textView 显示文本控件视图
	 * @param text    前缀文本
	 * @param value   后缀内容，为空不显示
	 */
	public static void setTextWithSuffix(TextView textView, String text, Object value) {
		// INVISIBLE rather than GONE keeps the view's space in the layout when value is null.
		textView.setVisibility(value == null ? View.INVISIBLE : View.VISIBLE);
		setTextSafe(textView, text + value);
	}

	/**
	 * 空文本不显示占位
	 */
	public static void setVisibleText(TextView textView, Object value) {
		textView.setVisibility(value == null ? View.INVISIBLE : View.VISIBLE);
		setTextSafe(textView, value);
	}

	/**
	 * 拼接赋值
	 * 
	 * @param textView 文本控件
	 * @param a_param  a 参数
	 * @param b_param  b 参数
	 */
	public static void setTextConcat(TextView textView, String a_param, String b_param) {
		if (textView != null) {
			String text = "";
			// Blank parts are skipped, so two blank parts set an empty string instead of leaving
			// the old text in place.
			if (!CommonUtil.isBlank(a_param)) {
				text += a_param;
			}
			if (!CommonUtil.isBlank(b_param)) {
				text += b_param;
			}
			textView.setText(text);
		}
	}

	/**
	 * 按资源id设置textColor
	 *
	 * @param colorResourcesId id要设置的色值R.color.***
	 */
	public static void setTextColorRes(TextView textView, int colorResourcesId) {
		if (textView == null) {
			return;
		}
		Resources resource = CCPApplication.getInstance().getResources();
		if (resource == null) {
			return;
		}
		// getColorStateList keeps any state-dependent colors, such as pressed or disabled, that
		// the resource defines.
		textView.setTextColor(resource.getColorStateList(colorResourcesId));
	}

	/**
	 * 按条目数量和单条高度设置listView的高度
	 *
	 * @param listViewHeight 单条高度
	 */
	public static void setListViewHeight(Context cxt, ListView listView, int listViewHeight) {
		if (listView == null) {
			return;
		}
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int itemCount = listAdapter.getCount();
		// Zero items leave the current height untouched instead of collapsing the list.
		if (itemCount < 1) {
			return;
		}
		// Height is the item count times the single-item height from DialogUtil.dpToPxForContext,
		// truncated to int; for example, 5 items at 96 px each give 480.
		int totalHeight = (int) ((float) itemCount * DialogUtil.dpToPxForContext(cxt, listViewHeight));
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		listView.setLayoutParams(params);
	}


	/**
	 * 按条目数量和单条高度设置listView的高度(listview之后还有其他控件)
	 *
	 * @param listViewHeight 单条高度
	 */
	public static void setListViewHeightWithFooter(Context cxt, ListView listView, int listViewHeight) {
		if (listView == null) {
			return;
		}
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int itemCount = listAdapter.getCount();
		if (itemCount < 1) {
			return;
		}
		int totalHeight = (int) ((float) (itemCount + 1) * DialogUtil.dpToPxForContext(cxt, listViewHeight));//+1是添加了footerView
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		listView.setLayoutParams(params);
	}


	/**
	 * 设置Button显示，同时适用String和int
	 */
	public static void setButtonText(Button button, Object text) {
		if (button != null) {
			// Null or any type other than String and Integer leaves the button text unchanged;
			// unlike setTextSafe, null does not clear it.
			if (text instanceof String) {
				button.setText((String) text);
			} else if (text instanceof Integer) {
				button.setText(text.toString());
			}
		}
	}

	/**
	 * 设置EditText显示，同时适用String、int、Spanned
	 *
	 * @param editText
	 *            ：编辑框
	 * @param text
	 *            ：显示内容
	 */
	public static void setEditText(EditText editText, Object text) {
		if (editText != null) {
			// Mirrors setTextSafe for edit fields: null clears the field, and unsupported types
			// leave it unchanged.
			if (text == null) {
				editText.setText("");
			} else if (text instanceof String) {
				editText.setText(((String) text).toString());
			} else if (text instanceof Integer) {
				editText.setText(text + "");
			} else if (text instanceof Spanned) {
				editText.setText((Spanned) text);
			}
		}
	}

	/**
	 * 添加所有的View到LinearLayout<br>
	 * 可以用于View的复用
	 */
	public static void addAllViews(LinearLayout container, Adapter adapter) {
		// Each item view is built fresh with a null convertView and null parent. The container is
		// not cleared first, so a second call appends another copy of every view.
		int count = 0;
		if (adapter != null) {
			count = adapter.getCount();
			for (int i = 0; i < count; i++) {
				View v = adapter.getView(i, null, null);
				container.addView(v);
			}
		}
	}
	/**
	 *
	 * 方法说明: 设置定义通知栏消息
	 */
	public static void showNotification(CCPApplication ccpApplication, String sessionId, String clientID, String content, int messageNum){
		NotificationManager nm = (NotificationManager)ccpApplication.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(ccpApplication);
		// The click and delete intents share request code 0 but differ in action, so they map to
		// two separate PendingIntents. FLAG_UPDATE_CURRENT swaps in the latest sessionId each
		// time, and FLAG_ONE_SHOT lets each one fire only once.
		Intent clickIntent = new Intent(CCPApplication.getInstance(), NotificationBroadcastReceiver.class).setAction("notification_clicked");
		clickIntent.putExtra("sessionId", sessionId);
		// The notificationId extra of 0 matches the fixed id passed to notify below.
		clickIntent.putExtra("notificationId",0);
		PendingIntent clickPendingIntent = PendingIntent.getBroadcast(CCPApplication.getInstance(), 0, clickIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

		Intent cancelIntent = new Intent(CCPApplication.getInstance(), NotificationBroadcastReceiver.class).setAction("notification_cancelled");
		cancelIntent.putExtra("sessionId", sessionId);
		cancelIntent.putExtra("notificationId",0);
		PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(CCPApplication.getInstance(), 0, cancelIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentTitle(clientID)
				.setContentText(content)
				.setSmallIcon(UiUtils.getAppIconResId())
				.setTicker("收到一条新消息")
				.setAutoCancel(true).setWhen(System.currentTimeMillis())
				.setDefaults(Notification.DEFAULT_VIBRATE)
				.setContentIntent(clickPendingIntent)
				.setDeleteIntent(cancelPendingIntent)
				.setNumber(messageNum);
		if(nm != null) {
			// With a fixed id of 0, each new message replaces the previous notification instead of
			// stacking, and messageNum is shown as the count.
			nm.notify(0, builder.build());
		}
	}

	/**
	 * 滚动recyclerView到指定位置
	 */
	public static void scrollRecyclerTo(final RecyclerView recyclerView, final int position) {

		if (recyclerView == null) {
			return;
		}

		// The first and last attached children give the visible range of layout positions, which
		// decides among the three cases below.
		final int firstItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
		final int lastItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));

		if (position < firstItem) {
			// 第一种可能:跳转位置在第一个可见项之前
			recyclerView.scrollToPosition(position);
		} else if (position <= lastItem) {
			// 第二种可能:跳转位置在第一个可见项之后，且已经显示在当前屏幕里
			int moveChildIndex = position - firstItem;
			// Scrolling by the child's top offset moves that child to the top edge; near the end
			// of the list the scroll stops where the content ends.
			if (moveChildIndex >= 0 && moveChildIndex < recyclerView.getChildCount()) {
				int top = recyclerView.getChildAt(moveChildIndex).getTop();
				// 移动到最上面
				recyclerView.scrollBy(0, top);
			}
		} else {
			// 第三种可能:跳转位置在最后可见项之后
			recyclerView.scrollToPosition(position);
			// scrollToPosition only brings the item into view. The posted retry runs after layout,
			// finds the item inside the visible range and scrolls it to the top.
			recyclerView.post(() -> scrollRecyclerTo(recyclerView, position));
		}
	}

	/**
	 * 加载图片时显示进度条，加载结束后隐藏
	 */
	public static void loadImageWithProgress(final ProgressBar progressBar, final ImageView imageView, String imageUrl) {
		// progressBar and imageView must be non-null; the bar is hidden after both success and
		// failure.
		progressBar.setVisibility(View.VISIBLE);
		RequestBuilder<Drawable> builder = Glide.with(CCPApplication.getInstance()).load(CommonUtil.toFullImageUrl(imageUrl));
		builder.listener(new RequestListener<Drawable>() {

			@Override
			public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
				// Because this sets the drawable and then returns false, Glide also sets the same
				// drawable on the view.
				imageView.setImageDrawable(resource);
				progressBar.setVisibility(View.GONE);
				return false;
			}

			@Override
			public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
				progressBar.setVisibility(View.GONE);
				LogUtils.logExceptionMessage(e);
				return false;
			}
		});
		builder.into(imageView);
	}

	/**
	 * 设置患者的床号名称，未带床号名称后缀时补上
	 */
	public static void setPatientBedName(TextView patientBedName, String bedNumber) {
		// Appends the bed suffix string once: "12" becomes "12" plus that suffix, and a value that
		// already contains it is kept. A blank value is passed on as is, and null shows as empty
		// text.
		if (!CommonUtil.isBlank(bedNumber) && !bedNumber.contains(CommonUtil.getStringRes(R.string.patient_bed_name))) {
			// 补上床号名称后缀
			bedNumber += CommonUtil.getStringRes(R.string.patient_bed_name);
		}
		setTextSafe(patientBedName, bedNumber);
	}

	// ---- 调用方使用的其他名称 ----

	public static void setText(TextView textView, Object text) {
		setTextSafe(textView, text);
	}

	public static void setSexText(TextView textView, String sex) {
		setTextSafe(textView, sex);
	}

	public static void setLabelText(TextView textView, String label, String value) {
		setTextConcat(textView, label, value);
	}

	public static void setBedText(TextView textView, String bedNumber) {
		setPatientBedName(textView, bedNumber);
	}

	public static void setBedNoText(TextView textView, String bedNumber) {
		setPatientBedName(textView, bedNumber);
	}

	public static void setBedNumber(TextView textView, String bedNumber) {
		setPatientBedName(textView, bedNumber);
	}

	/**
	 * This overload uses errorResourceId as both the placeholder and the error image.
	 */
	public static void loadImage(String path, ImageView imageView, int errorResourceId) {
		loadImageWithPlaceholder(path, imageView, errorResourceId);
	}

	/**
	 * Loads with no placeholder or error image.
	 */
	public static void displayImage(String path, ImageView imageView) {
		loadImage(path, imageView);
	}

	public static void setImage(ImageView imageView, int resId) {
		loadImageRes(imageView, resId);
	}

	public static void loadDrawable(ImageView imageView, int resId) {
		loadImageRes(imageView, resId);
	}

	public static void loadImageWithThumb(String path, String thumbnail, ImageView imageView, int placeholderImage) {
		loadImageWithThumbnail(path, thumbnail, imageView, placeholderImage);
	}
}

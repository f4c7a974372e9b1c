/*
 * Full-screen paged search dialog for items of type T. A text watcher on the search box updates
 * the right-hand button: non-empty text makes it a search button and stores false in its tag, and
 * empty text makes it a cancel button with tag true. A click on it either runs performSearch with
 * the current text or dismisses, depending on that tag. performSearch sends the current pager page
 * and the key to the PagedSearcher and spins the tip icon until the callback reports success or
 * error.
 */
package com.elviro.annetconsultation.activity.prescribe;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.Interface.ValueCallBack;
import com.elviro.annetconsultation.fragment.dialogfragment.BaseFullScreenDialogFragment;
import com.elviro.hospital.szykyy.R;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * 类名：SearchByPagerFragment.java
 * 功能：分页搜索，泛型 T 表示列表的范型。
 */
public class SearchByPagerFragment <T> extends BaseFullScreenDialogFragment {
    private ImageView ivTip;
    private EditText etSearchContent;
    private TextView tvCancelOrOk;
    private ViewPager vpListPager;
    private View rootView;
    /**
     * Source of results; while null, performSearch returns without animating or searching.
     */
    private PagedSearcher<T> searcher;
    
    /**
     * Created lazily on the first setLoading call and reused for every later search.
     */
    Animation loadingAnimation;
    
    /**
     * 搜索获取数据的过程显示的动画。
     * @param isLoading 是否正在加载。
     */
    private void setLoading(boolean isLoading) {
        if (loadingAnimation == null) {
            // Rotates from 0 to 359 degrees around the icon's center, one turn per 1000 ms at
            // constant speed, repeating until cleared.
            loadingAnimation =
                    new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            loadingAnimation.setInterpolator(new LinearInterpolator());
            loadingAnimation.setDuration(1000);
            loadingAnimation.setRepeatCount(Animation.INFINITE);
            loadingAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The icon changes to the loading image when the rotation starts and back to
                    // the search image when it ends, so the image follows the animation.
                    ivTip.setImageResource(R.drawable.annet_loading_blue);
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    ivTip.setImageResource(R.drawable.icon_search_blue);
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                
                }
            });
        }
        if (isLoading) {
            // Clearing first makes the rotation restart from the beginning if a search is already
            // spinning.
            ivTip.clearAnimation();
            ivTip.startAnimation(loadingAnimation);
        } else {
            ivTip.clearAnimation();
        }
    }
    
    private void initViews(View view) {
        View ivBack = view.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this::onBackClick);
        
        TextView tvTittle = view.findViewById(R.id.tv_tittle);
        ivTip = view.findViewById(R.id.iv_tip);
        etSearchContent = view.findViewById(R.id.et_search_content);
        // Every edit reruns updateButtonState, so the button label, tag and color always match
        // whether the box is empty.
        etSearchContent.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateButtonState(s);
                
            }
        });
        
        tvCancelOrOk = view.findViewById(R.id.tv_cancel_or_ok);
        tvCancelOrOk.setOnClickListener(this::onCancelOrOkButtonClick);
        
        TableLayout tabLayout = view.findViewById(R.id.tl_list_pager);
        vpListPager = view.findViewById(R.id.vp_list_pager);
    
    
    }
    
    @SuppressWarnings("UnusedParameters")
    private void onBackClick(View view) {
        dismiss();
    }
    
    @SuppressWarnings("UnusedParameters")
    private void onCancelOrOkButtonClick(View view) {
        onCancelOrOkClick();
    }
    
    /**
     *  "搜索" / "取消" 按钮点击：标签为 false 时按输入内容搜索，否则退出本片段。
     */
    private void onCancelOrOkClick() {
        Object tag = tvCancelOrOk.getTag();
        
        // The tag is null until the first text change, so before any typing a click dismisses, and
        // tag true (empty box) also dismisses. Only tag false searches. For example, typing "ab"
        // sets tag false and a click searches for "ab"; deleting back to "" sets tag true and the
        // click closes the dialog.
        if (tag != null && !(boolean) (Boolean) tag) {
            performSearch(etSearchContent.getText());
        } else {
            dismiss();
        }
    }
    
    /**
     * 通过搜索器进行搜索。
     */
    private void performSearch(CharSequence key) {
        // An empty key ends quietly. The key is not trimmed, so "  " is still sent to the
        // searcher.
        if (key == null || key.length() == 0) {
            return;
        }
        if (searcher != null) {
            setLoading(true);
            
            // The page argument is the ViewPager's zero-based current position, so the first tab
            // is page 0.
            searcher.search(vpListPager.getCurrentItem(), key.toString(), new ValueCallBack<List<T>>() {
                @Override
                public void onSuccess(List<T> result) {
                    // Both outcomes stop the loading animation, so the spinner ends whether the
                    // search succeeds or fails.
                    setLoading(false);
                }
    
                @SuppressWarnings("UnusedParameters")
                @Override
                public void onError(int code, String message) {
                    setLoading(false);
                }
            });
        }
    }
    
    /**
     * 当输入框文字变化时，更新按钮状态。
     */
    private void updateButtonState(@Nullable Editable text) {
        if (text == null || text.length() == 0) {
            tvCancelOrOk.setText("取消");
            tvCancelOrOk.setTag(true);
            // requireNonNull throws if the text changes while the fragment is detached, because
            // getContext is null then.
            tvCancelOrOk.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getContext()),
                    R.color.common_font_gray));
        } else {
            tvCancelOrOk.setText("搜索");
            tvCancelOrOk.setTag(false);
            tvCancelOrOk.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getContext()),
                    R.color.blue));
        }
    }
    
    @SuppressWarnings("SpellCheckingInspection")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Inflating only when rootView is null means the text watcher and click listener are
        // attached once per instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search_by_pager, container, false);
            initViews(rootView);
        }
        return rootView;
    }
    
    /**
     * 分页搜索接口。
     */
    public interface PagedSearcher <T> extends Serializable {
        /**
         * 搜索方法。
         * @param page 第几页。
         * @param key 搜索关键字。
         * @param callBack 异步回调函数。
         */
        void search(int page, @NonNull String key, @NonNull ValueCallBack<List<T>> callBack);
    }
}

/*
 * Shows a centred popup with two tabs, each listing (series, dcm) rows taken from one source: an
 * AIDicom mark list for tab one and an ImageParseBean slice list for tab two. Each setter parses
 * its source into a cached, de-duplicated and sorted list. The rows for the active tab are copied
 * into one list shared with the adapter. Switching tabs swaps that list's contents, and the
 * confirm button dismisses the popup and hands the active tab's raw source object to the
 * OnAiConfirmSelect callback. Showing the popup dims the activity window, and dismiss restores it.
 */
package com.elviro.annetconsultation.view.ai;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.AIDicom;
import com.elviro.annetconsultation.bean.image.ImageNodeUtil;
import com.elviro.annetconsultation.bean.image.ImageParseBean;
import com.elviro.annetconsultation.bean.image.Node;
import com.elviro.annetconsultation.bean.image.SlicesBean;
import com.elviro.annetconsultation.tools.CommandTools;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AiAnalyzePopupWindow extends PopupWindow {
    private final Activity mActivity;
    private final View mContentView;
    private TextView tv_select_ai_analyze_one;
    private TextView tv_select_ai_analyze_two;
    private TextView tv_ai_content;
    private Button btn_view_ai_flags;
    private RecyclerView rv_ai_analyze;
    private AiAnalyzeAdapter aiAnalyzeAdapter;
    /**
     * The adapter holds this exact object, so it is only cleared and refilled and never
     * reassigned, or the adapter would keep showing the old list.
     */
    private final ArrayList<AiAnalyzeBean> aiAnalyzeBeanList = new ArrayList<>();
    /**
     * True while tab one (the AIDicom result) is active; tab one starts selected.
     */
    private boolean isSelectOne = true;
    private OnAiConfirmSelect aiConfirmSelect;
    /**
     * Both cached results are replaced by new lists from sortAndSingle, so their rows are copied
     * into aiAnalyzeBeanList rather than handed to the adapter.
     */
    private ArrayList<AiAnalyzeBean> aiAnalyzeResult1 = new ArrayList<>();
    private ArrayList<AiAnalyzeBean> aiAnalyzeResult2 = new ArrayList<>();
    private AIDicom aiDicom;
    private ImageParseBean imageParseBean;

    public AiAnalyzePopupWindow(Activity activity) {
        super(activity);
        mActivity = activity;
        mContentView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_ai_analyze, null);
        initView(mContentView);
        setContentView(mContentView);
        initPopupWindow();
    }

    /**
     * 初始化提示框
     */
    private void initPopupWindow() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Leaves a 32dp margin in total across the screen width; the height is a fixed 400dp, both
        // converted to pixels by CommandTools.dip2px.
        int width = displaymetrics.widthPixels - CommandTools.dip2px(32);
        setWidth(width);
        setHeight(CommandTools.dip2px(400));
        setFocusable(true);//设置获取焦点
        setOutsideTouchable(false);//设置独占，即不会影响页面控件的点击
        //需设置一个背景，标识是否独占
        setBackgroundDrawable(new ColorDrawable());
        setOutsideTouchable(false);
        // While outside touches are off, every touch is forwarded to the content view, and because
        // the popup is also focusable the interceptor returns true and consumes the event itself.
        setTouchInterceptor((v, event) -> {
            // 外部不可点击时，把事件交给内容视图处理
            if (!isOutsideTouchable()) {
                View mView = getContentView();
                if (mView != null) {
                    mView.dispatchTouchEvent(event);
                }
            }
            // 获取焦点且外部不可点击时，拦截事件
            return isFocusable() && !isOutsideTouchable();
        });
    }

    /**
     * 初始化控件
     *
     * @param mContentView
     */
    private void initView(View mContentView) {
        tv_select_ai_analyze_one = (TextView) mContentView.findViewById(R.id.tv_select_ai_analyze_one);
        tv_select_ai_analyze_one.setOnClickListener(v -> changeSelect(true));
        tv_select_ai_analyze_two = (TextView) mContentView.findViewById(R.id.tv_select_ai_analyze_two);
        tv_select_ai_analyze_two.setOnClickListener(v -> changeSelect(false));
        tv_ai_content = (TextView) mContentView.findViewById(R.id.tv_ai_content);
        // Hidden until setContextText receives non-empty text.
        tv_ai_content.setVisibility(View.GONE);
        btn_view_ai_flags = (Button) mContentView.findViewById(R.id.btn_view_ai_flags);
        btn_view_ai_flags.setOnClickListener(v -> confirmAi());
        rv_ai_analyze = (RecyclerView) mContentView.findViewById(R.id.rv_ai_analyze);
        aiAnalyzeAdapter = new AiAnalyzeAdapter(aiAnalyzeBeanList);
        rv_ai_analyze.setAdapter(aiAnalyzeAdapter);
        rv_ai_analyze.setLayoutManager(new LinearLayoutManager(mActivity));
    }

    /**
     * 改变切换
     *
     * @param isOne
     */
    private void changeSelect(boolean isOne) {
        // Tapping the tab that is already active returns early, so the list is not rebuilt. The
        // else branch mirrors this for tab two.
        if (isOne) {
            if (isSelectOne) {
                return;
            }
            isSelectOne = true;
            changeSelectAiAnalyzeState(tv_select_ai_analyze_one, isSelectOne);
            // The negated flag styles the other tab, so exactly one tab is highlighted at a time.
            changeSelectAiAnalyzeState(tv_select_ai_analyze_two, !isSelectOne);
            // The contents are replaced in place so the adapter's reference stays valid.
            aiAnalyzeBeanList.clear();
            aiAnalyzeBeanList.addAll(aiAnalyzeResult1);
            aiAnalyzeAdapter.notifyDataSetChanged();
        } else {
            if (!isSelectOne) {
                return;
            }
            isSelectOne = false;
            changeSelectAiAnalyzeState(tv_select_ai_analyze_one, isSelectOne);
            changeSelectAiAnalyzeState(tv_select_ai_analyze_two, !isSelectOne);
            aiAnalyzeBeanList.clear();
            aiAnalyzeBeanList.addAll(aiAnalyzeResult2);
            aiAnalyzeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 改变状态
     *
     * @param textView
     * @param isSelect
     */
    private void changeSelectAiAnalyzeState(TextView textView, boolean isSelect) {
        if (isSelect) {
            textView.setTextColor(ContextCompat.getColor(mActivity, R.color.blue));
            Drawable drawable = ContextCompat.getDrawable(mActivity, R.drawable.shape_ai_divider);
            // setCompoundDrawables does not size the drawable itself, so bounds from its minimum
            // size are needed or the underline would not be drawn.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(null, null, null, drawable);
        } else {
            textView.setTextColor(ContextCompat.getColor(mActivity, R.color.common_font_dark_gray));
            textView.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * 选择view ai
     */
    private void confirmAi() {
        // Dismissing first restores the window alpha before the callback runs.
        dismiss();
        if (aiConfirmSelect != null) {
            // Passes aiDicom for tab one and imageParseBean for tab two; either is null if its
            // setter was never called.
            aiConfirmSelect.onSelect(isSelectOne, isSelectOne ? aiDicom : imageParseBean);
        }
    }

    /**
     * 设置提示语
     *
     * @param s
     */
    public void setContextText(String s) {
        // Visibility is changed only when it differs from the target; an empty string hides the
        // line instead of showing blank text.
        if (StringUtil.StringisEmpty(s)) {
            if (tv_ai_content.getVisibility() != View.GONE) {
                tv_ai_content.setVisibility(View.GONE);
            }
        } else {
            if (tv_ai_content.getVisibility() != View.VISIBLE) {
                tv_ai_content.setVisibility(View.VISIBLE);
            }
            tv_ai_content.setText(s);
        }

    }

    public void setAiConfirmSelect(OnAiConfirmSelect aiConfirmSelect) {
        this.aiConfirmSelect = aiConfirmSelect;
    }

    /**
     * 显示
     */
    public void show() {
        // Anchored to the decor view so the popup centres on the whole window.
        showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        // Dims the activity behind the popup; the dismiss override sets it back to 1.
        lp.alpha = 0.3f;
        mActivity.getWindow().setAttributes(lp);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        //添加pop窗口关闭事件，主要是实现背景色变
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = 1f;
        mActivity.getWindow().setAttributes(lp);
    }

    /**
     * 回调
     */
    public interface OnAiConfirmSelect {
        //默认选择什么，选择的谁的结果
        void onSelect(boolean isSelectAi, Object aiResult);
    }

    /**
     * ===================对外设置两中结果==================
     *
     * @param aiDicom
     */
    public void setAiDicom(AIDicom aiDicom) {
        // The visible list is refreshed only when tab one is active; otherwise the parsed rows
        // wait in aiAnalyzeResult1 until the user switches tabs.
        this.aiDicom = aiDicom;
        //将结果转义
        //markList转义:1.序列2切片
        parseResult1(aiDicom);
        if (isSelectOne) {
            aiAnalyzeBeanList.clear();
            aiAnalyzeBeanList.addAll(aiAnalyzeResult1);
            aiAnalyzeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 结果2
     *
     * @param imageParseBean
     */
    public void setImageParseBean(ImageParseBean imageParseBean) {
        // The field must be assigned before parseResult2, because parseResult2 reads
        // this.imageParseBean rather than its argument.
        this.imageParseBean = imageParseBean;
        //将结果转义
        // nodes转义:1.序列:3 2.切片里面取出index,dcmNo就写切片index
        parseResult2(imageParseBean);
        if (!isSelectOne) {
            aiAnalyzeBeanList.clear();
            aiAnalyzeBeanList.addAll(aiAnalyzeResult2);
            aiAnalyzeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 结果1
     *
     * @param aiDicom
     */
    private void parseResult1(AIDicom aiDicom) {
        // Cleared first so that a null or empty mark list leaves tab one with no rows.
        aiAnalyzeResult1.clear();
        if (aiDicom == null || aiDicom.getMarkList() == null || aiDicom.getMarkList().size() <= 0) {
            return;
        }
        List<AIDicom.MarkList> markList = aiDicom.getMarkList();
        for (AIDicom.MarkList list : markList) {
            ArrayList<String> dcmNoList = list.getDcmNoList();
            // Each dcm number becomes its own row under the mark's series, e.g. series 2 with
            // ["5", "12"] gives (2, "5") and (2, "12").
            for (String s : dcmNoList) {
                aiAnalyzeResult1.add(new AiAnalyzeBean(list.getSeriesNo(), s));
            }
        }
        aiAnalyzeResult1 = sortAndSingle(aiAnalyzeResult1);
    }

    /**
     * 结果2
     *
     * @param imageParseBean
     */
    private void parseResult2(ImageParseBean imageParseBean) {
        aiAnalyzeResult2.clear();
        if (imageParseBean == null) {
            return;
        }
        // Uses the field set by setImageParseBean; at this point it is the same object as the
        // argument.
        SlicesBean slicesBean = ImageNodeUtil.parseImageParseBean(this.imageParseBean);
        List<Node> nodeList = slicesBean.getNodeList();
        for (Node node : nodeList) {
            // Every row gets series 3, and the node's slice index is written as text in the dcm
            // field.
            aiAnalyzeResult2.add(new AiAnalyzeBean(3, String.valueOf(node.getSliceIndex())));
        }
        aiAnalyzeResult2 = sortAndSingle(aiAnalyzeResult2);
    }

    /**
     * 去重并排序
     *
     * @param aiAnalyzeResult1
     * @return
     */
    private ArrayList<AiAnalyzeBean> sortAndSingle(ArrayList<AiAnalyzeBean> aiAnalyzeResult1) {
        // Linear-scan de-duplication: a row is added only if no kept row has the same series and
        // an equal dcmNo, so the first occurrence wins.
        ArrayList<AiAnalyzeBean> analyzeBeans = new ArrayList<>();
        for (AiAnalyzeBean aiAnalyzeBean : aiAnalyzeResult1) {
            int i = 0;
            for (i = 0; i < analyzeBeans.size(); i++) {
                AiAnalyzeBean aiAnalyzeBean1 = analyzeBeans.get(i);
                if (aiAnalyzeBean1.getSeriesNo() == aiAnalyzeBean.getSeriesNo() && aiAnalyzeBean1.getDcmNo().equals(aiAnalyzeBean.getDcmNo())) {
                    break;
                }
            }
            // The inner loop ran to the end without a break, meaning no duplicate was found.
            if (i >= analyzeBeans.size()) {
                analyzeBeans.add(aiAnalyzeBean);
            }
        }
        //排序：先按dcmNo长度，长度相同再按字典序
        Collections.sort(analyzeBeans, (o1, o2) -> {
            String dcmNo = o1.getDcmNo();
            String dcmNo2 = o2.getDcmNo();
            if (dcmNo.length() == dcmNo2.length()) {
                return dcmNo.compareTo(dcmNo2);
            }
            return dcmNo.length() - dcmNo2.length();
        });
        return analyzeBeans;
    }

    public void setAnalyzeTwo(int visibility) {
        // Takes a View visibility constant, e.g. View.GONE to hide the second tab when there is no
        // second result.
        tv_select_ai_analyze_two.setVisibility(visibility);
    }
}

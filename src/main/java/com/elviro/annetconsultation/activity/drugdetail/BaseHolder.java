/*
 * Base for holders that each build one item-detail screen inside a given Activity. The constructor
 * only stores the activity, layout, data and title. initActivityLayout then sets the layout, wires
 * the close button to finish the activity and the add button to commit, and shows the title. It
 * calls the subclass's initView last, so a subclass can rely on the layout already being set.
 * onSelectString and onActivityResult do nothing here and are hooks for subclasses that take list
 * choices or activity results.
 */
package com.elviro.annetconsultation.activity.drugdetail;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.tools.ViewTools;

abstract class BaseHolder<T> {
    private final Activity mActivity;

    private final int layoutResID;
    private final String title;

    protected T mData;

    protected TextView tv_title;
    protected TextView tv_add;
    protected ImageView iv_close;

    BaseHolder(Activity mActivity, final int layoutResID, T mData, final String title) {
        this.mActivity = mActivity;
        this.mData = mData;
        this.layoutResID = layoutResID;
        this.title = title;
    }

    void initActivityLayout() {
        // 设置布局
        mActivity.setContentView(layoutResID);

        //1.关闭
        iv_close = (ImageView) mActivity.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(v -> mActivity.finish());

        //2.标题
        tv_title = (TextView) mActivity.findViewById(R.id.tv_title);
        // The title is shown only when data was supplied; with null data the title view keeps the
        // text from the layout.
        if (mData != null) {
            ViewTools.setTextViewText(tv_title, title);
        }

        //3.添加医嘱
        tv_add = (TextView) mActivity.findViewById(R.id.tv_add);
        tv_add.setOnClickListener(v -> commit());

        //4.初始化不同项目的布局控件
        initView();
    }

    /**
     * 根据项目类型初始化布局和数据
     */
    protected abstract void initView();

    /**
     * 提交数据
     */
    protected abstract void commit();

    /**
     * 更新状态
     */
    public void onSelectString(int position, String data, int requestCode) {
        //具体的view填充后重写
    }

    protected void onActivityResult(int requestCode, Intent data) {
        //具体的view填充后重写
    }

    public T getMData() {
        return mData;
    }

    public void setMData(T mData) {
        this.mData = mData;
    }
}

/*
 * Base for the item forms shown inside DrugDetailActivity. setupViews sets the layout given to the
 * constructor, wires the close button to finish the activity and the add button to submit, shows
 * the title when data is present, then calls initViews so the subclass can find its own views.
 * Subclasses may also override the selection and activity-result hooks, which do nothing here.
 */
package com.elviro.annetconsultation.activity.drugdetail;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.hospital.szykyy.R;

abstract class DrugDetailHandler<T> {
    protected T data;
    protected ImageView closeButton;
    protected TextView titleView;
    protected TextView addButton;
    private final int layoutId;
    private final Activity activity;
    private final String title;

    /**
     * The activity is annotated nullable, but setupViews and the close button both use it, so it
     * must be set before those run.
     */
    DrugDetailHandler(@Nullable Activity activity, @LayoutRes int layoutId, T data, String title) {
        this.activity = activity;
        this.data = data;
        this.layoutId = layoutId;
        this.title = title;
    }

    private void onCloseClicked(View view) {
        activity.finish();
    }

    private void onAddClicked(View view) {
        submit();
    }

    /**
     * Must be called once after construction; initViews runs last so subclasses can rely on the
     * common views being bound.
     */
    void setupViews() {
        activity.setContentView(layoutId);

        closeButton = activity.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this::onCloseClicked);

        titleView = activity.findViewById(R.id.tv_title);
        // The title is shown only when the item data is non-null.
        if (data != null) {
            UiUtils.setTextSafe(titleView, title);
        }

        addButton = activity.findViewById(R.id.tv_add);
        addButton.setOnClickListener(this::onAddClicked);

        initViews();
    }

    protected abstract void submit();
    protected abstract void initViews();

    /**
     * Empty defaults, so a form that ignores dialog selections or activity results need not
     * override them.
     */
    public void onItemSelected(int position, String text, int requestCode) {}
    protected void onActivityResult(int resultCode, Intent data) {}
}

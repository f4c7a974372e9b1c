/*
 * Shows a full-screen search dialog in which a text field filters a fixed list and the matches
 * appear as a grid of text cells, three columns by default. allItems holds the full list given to
 * setItems, and filteredItems holds the visible subset. Each text change replaces filteredItems
 * with what the SearchCallback's filter returns for the whole list. The callback also fills each
 * cell and receives the tapped item, after which the dialog closes. Views are built once in
 * onCreateView and then reused.
 */
package com.elviro.annetconsultation.fragment.dialogfragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment<T> extends BaseFullScreenDialogFragment {

    private View rootView;
    private RotateAnimation loadingAnimation;
    private ImageView searchTipView;
    private RecyclerView.Adapter adapter;
    private SearchCallback<T> callback;
    /**
     * Kept so that setSpanCount can be called before the view exists; initViews reads it when it
     * creates the layout manager.
     */
    private int spanCount = 3;
    private GridLayoutManager layoutManager;
    private List<T> allItems = new ArrayList<>();
    /**
     * Always the list the adapter shows. It is only cleared and refilled, so the adapter's
     * reference to it never changes.
     */
    private final List<T> filteredItems = new ArrayList<>();

    private void initAnimation() {
        // Spins from 360 to 0 degrees, which is counter-clockwise, about the view's centre. It
        // makes one turn per second, repeats without end and runs at constant speed.
        loadingAnimation = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        loadingAnimation.setDuration(1000);
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        //不断重复
        loadingAnimation.setInterpolator(new LinearInterpolator());
        //匀速
        loadingAnimation.setAnimationListener(new Animation.AnimationListener() {
            // The search icon is swapped for a loading image while the animation runs and is
            // restored when it ends.
            @Override
            public void onAnimationStart(Animation animation) {
                searchTipView.setImageResource(R.drawable.annet_loading_blue);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                searchTipView.setImageResource(R.drawable.annet_nav_search_lightgrey);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    private void initViews(View root) {
        searchTipView = root.findViewById(R.id.iv_search_tip);
        EditText inputEditor = root.findViewById(R.id.et_search);
        inputEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Without a callback, typing changes nothing. Each change filters allItems afresh
                // rather than the previous result, so deleting characters widens the matches
                // again.
                if (callback != null) {
                    filteredItems.clear();
                    filteredItems.addAll(callback.filter(allItems, s.toString()));
                    adapter.notifyDataSetChanged();
                }
            }
        });

        root.findViewById(R.id.tv_cancel).setOnClickListener(this::closeDialog);
        RecyclerView rvSearch = root.findViewById(R.id.rv_search);
        layoutManager = new GridLayoutManager(getContext(), spanCount);
        rvSearch.setLayoutManager(layoutManager);
        rvSearch.addItemDecoration(new GridDividerDecoration());
        adapter = new RecyclerView.Adapter<SearchItemHolder>() {
            @Override
            public void onBindViewHolder(@NonNull SearchItemHolder holder, int position) {
                // setCallback must be called before any items are shown, because every cell is
                // filled through callback.bind.
                callback.bind(holder.textView, filteredItems.get(position));
            }

            @NonNull
            @Override
            public SearchItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView textView = new TextView(parent.getContext());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setGravity(Gravity.CENTER);
                // The 16 dp padding on all sides sets the cell size; no fixed row height is set
                // here.
                int padding = DialogUtil.dpToPx(16.0F);
                textView.setPadding(padding, padding, padding, padding);
                return new SearchItemHolder(textView);
            }

            @Override
            public int getItemCount() {
                return filteredItems == null ? 0 : filteredItems.size();
            }
        };
        rvSearch.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void closeDialog(View view) {
        this.dismiss();
    }


    public void setCallback(SearchCallback<T> callback) {
        this.callback = callback;
    }


    private class SearchItemHolder extends RecyclerView.ViewHolder {

        private final TextView textView;

        SearchItemHolder(TextView itemView) {
            super(itemView);
            textView = itemView;
            itemView.setOnClickListener(this::onItemClicked);
        }

        private void onItemClicked(View view) {
            // The adapter returns NO_POSITION while a removed or changed row has not been laid out
            // again; such taps are dropped.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Looks up filteredItems because adapter positions index the visible subset, not
            // allItems.
            callback.onSelected(filteredItems.get(position));
            dismiss();
        }

    }

    public void setSpanCount(int spanCount) {
        // The value is stored first so that a call made before onCreateView still takes effect;
        // once the layout exists, it is updated and the grid rebound.
        this.spanCount = spanCount;
        if (layoutManager != null) {
            layoutManager.setSpanCount(spanCount);
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void setItems(List<T> items) {
        // allItems keeps the caller's list by reference, while filteredItems gets its own copy of
        // the elements, so clearing and refilling the visible list leaves the caller's list
        // untouched. If the adapter does not exist yet, initViews shows the copy later.
        this.allItems = items;
        filteredItems.clear();
        filteredItems.addAll(items);
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_search_surgery,
                    container, false);
            initViews(rootView);
            // Runs after initViews because the animation listener sets images on searchTipView,
            // which initViews looks up.
            initAnimation();
        }

        return rootView;
    }

    public interface SearchCallback<T> {
        void onSelected(T item);

        /**
         * Receives the full list and the current text on every edit and returns the items to show;
         * the result is copied into filteredItems.
         */
        List<T> filter(List<T> items, String keyword);

        void bind(TextView tv, T item);
    }
}

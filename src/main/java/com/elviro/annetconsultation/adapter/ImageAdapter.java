/*
 * Shows images whose loading depends on whether the list is scrolling. While idle, each bound row
 * loads its URL with a progress bar; while scrolling, only rows loaded before are fetched again,
 * and the rest show a placeholder. setScrolling flips the mode but does not rebind, so callers
 * refresh rows themselves when scrolling stops. Taps report the position stored in the row's tag
 * at bind time.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.ImageBean;
import com.elviro.annetconsultation.tools.ViewTools;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 图片  显示适配器
 */

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {
    private final Context context;

    private boolean isScrolling = false;
    private List<ImageBean> urlList;
    /**
     * Positions that have started a full load. The set is never cleared, including by setUrlList,
     * so a position loaded for an earlier list still skips the placeholder for a new one.
     */
    private final Set<Integer> flag = new HashSet<>();

    public ImageAdapter(Context context, List<ImageBean> urlList) {
        this.urlList = urlList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_image_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A missing list or an out-of-range position leaves the row untouched.
        if (urlList == null || urlList.size() <= position) {
            return;
        }
        // Set before the null-bean check, so even a row with no image reports its position when
        // tapped.
        holder.itemView.setTag(position);
        ProgressBar progress = holder.progress;
        ImageView pv_image = holder.pv_image;
        ImageBean imageBean = urlList.get(position);
        if (imageBean == null) {
            return;
        }
        String url = imageBean.getUrl();
        // Example: binding position 3 while idle adds it to flag, so a later bind of 3 during a
        // scroll loads the URL without the progress bar instead of showing the placeholder.
        if (!isScrolling) {
            imageBean.setLoading(true);
            ViewTools.showImageViewProgress(progress, pv_image, url);
            flag.add(position);
        } else {
            if (flag.contains(position)) {
                //如果加载过，不显示load
                ViewTools.showImage(url, pv_image);
            } else {
                pv_image.setImageResource(R.drawable.annet_homepage_image);
            }
        }
    }

    @Override
    public int getItemCount() {
        return urlList != null ? urlList.size() : 0;
    }

    public void setScrolling(boolean scrolling) {
        isScrolling = scrolling;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private OnItemClickListener onItemClickListener;

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView pv_image;
        ProgressBar progress;

        ViewHolder(View itemView) {
            super(itemView);
            pv_image = itemView.findViewById(R.id.pv_image);
            progress = itemView.findViewById(R.id.progress);
            itemView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick((Integer) v.getTag());
                }
            });
        }
    }

    /**
     * Glide listener that records on the bean whether its image finished loading and asks the
     * adapter to redraw that position. Returning false from both callbacks lets Glide go on to
     * update the target as usual.
     */
    class ImageRequest implements RequestListener<Drawable> {
        private final int position;
        private final ImageBean imageBean;
        private final ImageView imageView;

        ImageRequest(ImageBean imageBean, int position, ImageView imageView) {
            this.imageBean = imageBean;
            this.position = position;
            this.imageView = imageView;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            imageBean.setLoading(true);
            // Posting to the view's queue runs notifyItemChanged after the Glide callback returns
            // rather than inside it.
            imageView.post(() -> ImageAdapter.this.notifyItemChanged(position));
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                       DataSource dataSource, boolean isFirstResource) {
            imageBean.setLoading(false);
            imageView.post(() -> ImageAdapter.this.notifyItemChanged(position));
            return false;
        }
    }

    /**
     * Replaces the list without notifying, and flag keeps its old positions.
     */
    public void setUrlList(List<ImageBean> urlList) {
        this.urlList = urlList;
    }
}

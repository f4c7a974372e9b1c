/*
 * Supplies the tkrefreshlayout pull-to-refresh header: a circular progress drawable shown in a
 * full-size ImageView, both built once and shared by all callbacks. Pulling and releasing trim the
 * arc by the pull fraction, startAnim spins a fixed arc, and onFinish stops it.
 */
package com.elviro.annetconsultation.view.refresh;

import android.content.Context;
import android.support.v4.widget.CircularProgressDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lcodecore.tkrefreshlayout.IHeaderView;
import com.lcodecore.tkrefreshlayout.OnAnimEndListener;

public class RefreshHeaderView implements IHeaderView {

    CircularProgressDrawable mProgress;
    ImageView imageView;

    public RefreshHeaderView(Context context) {
        imageView = new ImageView(context);
        mProgress = new CircularProgressDrawable(context);
        mProgress.setStyle(CircularProgressDrawable.DEFAULT);
        mProgress.setArrowEnabled(true);
        imageView.setImageDrawable(mProgress);
        // -1 is MATCH_PARENT, so the spinner fills the header's given size.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
    }

    @Override
    public View getView() {
        return imageView;
    }

    @Override
    public void onPullingDown(float fraction, float maxHeadHeight, float headHeight) {
        mProgress.setArrowEnabled(true);
        // Start stays 0 until the pull passes full height; fraction 1.25 gives start 0.25, end
        // 1.0.
        float strokeStart = fraction > 1 ? fraction - 1 : 0f;
        mProgress.setStartEndTrim(strokeStart, fraction * 0.8f);
    }

    @Override
    public void onPullReleasing(float fraction, float maxHeadHeight, float headHeight) {
        float strokeStart = fraction > 1 ? fraction - 1 : 0f;
        mProgress.setStartEndTrim(strokeStart, fraction * 0.8f);
    }

    @Override
    public void startAnim(float maxHeadHeight, float headHeight) {
        mProgress.setStartEndTrim(0f, 0.8f);
        mProgress.start();
    }

    @Override
    public void onFinish(OnAnimEndListener animEndListener) {
        mProgress.stop();
        // Signals the end at once, with no finish animation after stopping.
        animEndListener.onAnimEnd();
    }

    @Override
    public void reset() {
        mProgress.setArrowEnabled(true);
    }
}

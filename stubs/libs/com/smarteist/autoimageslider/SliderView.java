// Stand-in for the autoimageslider library (not served by any registry here): a FrameLayout that
// holds one child per adapter page, shows one at a time and moves to the next every few seconds,
// wrapping around, while it is attached to a window.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;

public class SliderView extends FrameLayout {
    static final long DELAY_MS = 4000;

    private int current;
    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            show((current + 1) % getChildCount());
            schedule();
        }
    };

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSliderAdapter(SliderViewAdapter<?> adapter) {
        removeCallbacks(advance);
        removeAllViews();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                addView(page(adapter, i));
            }
        }
        show(0);
        schedule();
    }

    private <VH extends SliderViewAdapter.ViewHolder> View page(SliderViewAdapter<VH> adapter, int position) {
        VH holder = adapter.onCreateViewHolder(this);
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    private void show(int position) {
        current = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == position ? VISIBLE : GONE);
        }
    }

    private void schedule() {
        removeCallbacks(advance);
        if (isAttachedToWindow() && getChildCount() > 1) {
            postDelayed(advance, DELAY_MS);
        }
    }

    // Pages switch without an indicator or a transition here, so these styles have no effect.
    public void setIndicatorAnimation(IndicatorAnimationType type) {
    }

    public void setSliderTransformAnimation(SliderAnimations animation) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(advance);
        super.onDetachedFromWindow();
    }
}

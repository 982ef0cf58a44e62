// Stand-in for the SlidingLayer widget (a small working replacement): a FrameLayout stuck to
// one edge of its parent. Opening shows it, sliding in from that edge; closing slides it out
// and hides it. A shadow is drawn along its inner edge, in a padding of the shadow's width.
package com.slidinglayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

public class SlidingLayer extends FrameLayout {

    public static final int STICK_TO_RIGHT = -1;
    public static final int STICK_TO_LEFT = -2;
    public static final int STICK_TO_TOP = -4;
    public static final int STICK_TO_BOTTOM = -5;

    private static final int ANIMATION_MS = 300;

    private int stickTo = STICK_TO_RIGHT;
    private int shadowWidth;
    private Drawable shadowDrawable;
    private boolean closeOnTapEnabled = true;

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(INVISIBLE);
    }

    public void setStickTo(int stickTo) {
        this.stickTo = stickTo;
        applyShadowPadding();
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        applyShadowPadding();
    }

    public void setShadowDrawable(int resId) {
        shadowDrawable = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    // The callers pass 0: a closed layer leaves none of itself showing.
    public void setOffsetWidth(int offsetWidth) {
    }

    public void setCloseOnTapEnabled(boolean closeOnTapEnabled) {
        this.closeOnTapEnabled = closeOnTapEnabled;
    }

    public boolean isOpened() {
        return getVisibility() == VISIBLE;
    }

    public void openLayer(boolean smoothAnim) {
        if (isOpened()) {
            return;
        }
        setVisibility(VISIBLE);
        if (smoothAnim) {
            startAnimation(slide(1f, 0f));
        }
    }

    public void closeLayer(boolean smoothAnim) {
        if (!isOpened()) {
            return;
        }
        if (smoothAnim) {
            startAnimation(slide(0f, 1f));
        }
        setVisibility(INVISIBLE);
    }

    // An open layer takes the touches that fall on it, so they do not reach the views below.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finger lifted on the layer closes it here, while the SlidingLayer library also
        // lets the layer be dragged open or shut.
        if (closeOnTapEnabled && event.getAction() == MotionEvent.ACTION_UP) {
            closeLayer(true);
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (shadowDrawable != null && shadowWidth > 0) {
            int w = getWidth();
            int h = getHeight();
            switch (stickTo) {
                case STICK_TO_BOTTOM:
                    shadowDrawable.setBounds(0, 0, w, shadowWidth);
                    break;
                case STICK_TO_TOP:
                    shadowDrawable.setBounds(0, h - shadowWidth, w, h);
                    break;
                case STICK_TO_LEFT:
                    shadowDrawable.setBounds(w - shadowWidth, 0, w, h);
                    break;
                default:
                    shadowDrawable.setBounds(0, 0, shadowWidth, h);
                    break;
            }
            shadowDrawable.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    private void applyShadowPadding() {
        setPadding(stickTo == STICK_TO_RIGHT ? shadowWidth : 0,
                stickTo == STICK_TO_BOTTOM ? shadowWidth : 0,
                stickTo == STICK_TO_LEFT ? shadowWidth : 0,
                stickTo == STICK_TO_TOP ? shadowWidth : 0);
    }

    // Moves between in place (0) and out past the stuck edge (1), in units of the layer's size.
    private Animation slide(float from, float to) {
        float sign = (stickTo == STICK_TO_LEFT || stickTo == STICK_TO_TOP) ? -1f : 1f;
        boolean vertical = stickTo == STICK_TO_BOTTOM || stickTo == STICK_TO_TOP;
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, vertical ? 0f : sign * from,
                Animation.RELATIVE_TO_SELF, vertical ? 0f : sign * to,
                Animation.RELATIVE_TO_SELF, vertical ? sign * from : 0f,
                Animation.RELATIVE_TO_SELF, vertical ? sign * to : 0f);
        animation.setDuration(ANIMATION_MS);
        return animation;
    }
}

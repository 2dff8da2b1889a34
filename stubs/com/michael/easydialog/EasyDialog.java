// Stand-in for EasyDialog (com.michael.easydialog): a framework Dialog that shows a layout on a coloured background next to an anchor view, sliding in and out with the given translation animations.
package com.michael.easydialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class EasyDialog {
    private final Activity mActivity;
    private final FrameLayout mContent;
    private final PopupDialog mDialog;
    private final List<Animator> mShowAnimators = new ArrayList<>();
    private final List<Animator> mDismissAnimators = new ArrayList<>();
    private View mAttachedView;
    private int mGravity = 1;
    private boolean mMatchParent = true;

    public EasyDialog(Activity activity) {
        mActivity = activity;
        mContent = new FrameLayout(activity);
        mDialog = new PopupDialog(activity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(mContent);
    }

    public EasyDialog setLayout(View layout) {
        mContent.removeAllViews();
        mContent.addView(layout);
        return this;
    }

    /**
     * Only the content box takes this colour; there is no pointer to tint.
     */
    public EasyDialog setBackgroundColor(int color) {
        mContent.setBackgroundColor(color);
        return this;
    }

    public EasyDialog setLocationByAttachedView(View attachedView) {
        mAttachedView = attachedView;
        return this;
    }

    /** 0 above the attached view, 1 below it, 2 to its left, 3 to its right. */
    public EasyDialog setGravity(int gravity) {
        mGravity = gravity;
        return this;
    }

    /** direction 0 slides along x, 1 along y, through the given offsets. */
    public EasyDialog setAnimationTranslationShow(int direction, int duration, float... values) {
        mShowAnimators.add(translation(direction, duration, values));
        return this;
    }

    public EasyDialog setAnimationTranslationDismiss(int direction, int duration, float... values) {
        mDismissAnimators.add(translation(direction, duration, values));
        return this;
    }

    public EasyDialog setTouchOutsideDismiss(boolean touchOutsideDismiss) {
        mDialog.setCanceledOnTouchOutside(touchOutsideDismiss);
        return this;
    }

    public EasyDialog setMatchParent(boolean matchParent) {
        mMatchParent = matchParent;
        return this;
    }

    public EasyDialog show() {
        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int width = mMatchParent ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (mAttachedView != null) {
            int[] location = new int[2];
            mAttachedView.getLocationOnScreen(location);
            int screenWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
            mContent.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, mMatchParent ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int w = mContent.getMeasuredWidth();
            int h = mContent.getMeasuredHeight();
            int centreX = location[0] + mAttachedView.getWidth() / 2 - w / 2;
            int centreY = location[1] + mAttachedView.getHeight() / 2 - h / 2;
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.TOP | Gravity.START;
            switch (mGravity) {
                case 0:
                    params.x = centreX;
                    params.y = location[1] - h;
                    break;
                case 2:
                    params.x = location[0] - w;
                    params.y = centreY;
                    break;
                case 3:
                    params.x = location[0] + mAttachedView.getWidth();
                    params.y = centreY;
                    break;
                default:
                    params.x = centreX;
                    params.y = location[1] + mAttachedView.getHeight();
                    break;
            }
            params.x = Math.max(0, params.x);
            params.y = Math.max(0, params.y);
            window.setAttributes(params);
        }
        // Unlike the library, this stub draws no triangle arrow pointing at the attached view. The
        // library draws that arrow in the background colour, while here only the content box is
        // placed beside the view.
        mDialog.show();
        play(mShowAnimators, null);
        return this;
    }

    private Animator translation(int direction, int duration, float... values) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(mContent, direction == 0 ? "translationX" : "translationY", values);
        animator.setDuration(duration);
        return animator;
    }

    private static void play(List<Animator> animators, Animator.AnimatorListener listener) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        if (listener != null) {
            set.addListener(listener);
        }
        set.start();
    }

    /** Plays the dismiss animations before the window goes away. */
    private class PopupDialog extends Dialog {
        private boolean mDismissing;

        PopupDialog(Context context) {
            super(context);
        }

        @Override
        public void dismiss() {
            if (mDismissing || mDismissAnimators.isEmpty() || !isShowing()) {
                super.dismiss();
                return;
            }
            mDismissing = true;
            play(mDismissAnimators, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mDismissing = false;
                    PopupDialog.super.dismiss();
                }
            });
        }
    }
}

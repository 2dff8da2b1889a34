// Stand-in for AndroidViewAnimations (com.daimajia.androidanimations): the effects the app plays, each made of framework property animators on the target view.
package com.daimajia.androidanimations.library;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

public enum Techniques {
    FadeIn {
        @Override
        ValueAnimator[] animators(View target) {
            return new ValueAnimator[]{ObjectAnimator.ofFloat(target, "alpha", 0f, 1f)};
        }
    },
    Pulse {
        @Override
        ValueAnimator[] animators(View target) {
            return new ValueAnimator[]{
                    ObjectAnimator.ofFloat(target, "scaleX", 1f, 1.1f, 1f),
                    ObjectAnimator.ofFloat(target, "scaleY", 1f, 1.1f, 1f)};
        }
    },
    Wobble {
        @Override
        ValueAnimator[] animators(View target) {
            float w = target.getWidth();
            return new ValueAnimator[]{
                    ObjectAnimator.ofFloat(target, "translationX", 0, -0.25f * w, 0.2f * w, -0.15f * w, 0.1f * w, -0.05f * w, 0),
                    ObjectAnimator.ofFloat(target, "rotation", 0, -5, 3, -3, 2, -1, 0)};
        }
    },
    StandUp {
        @Override
        ValueAnimator[] animators(final View target) {
            // Tips up about the bottom edge; the pivot is read each frame, as the view may not be laid out yet.
            ValueAnimator tilt = ValueAnimator.ofFloat(55, -30, 15, -15, 0);
            tilt.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    target.setPivotX(target.getWidth() / 2f);
                    target.setPivotY(target.getHeight());
                    target.setRotationX((Float) animation.getAnimatedValue());
                }
            });
            return new ValueAnimator[]{tilt};
        }
    };

    abstract ValueAnimator[] animators(View target);
}

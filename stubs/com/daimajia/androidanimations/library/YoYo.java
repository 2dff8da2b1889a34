// Stand-in for AndroidViewAnimations (com.daimajia.androidanimations): plays a Techniques effect on a view with a framework AnimatorSet, for the given duration and number of repeats.
package com.daimajia.androidanimations.library;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;

public class YoYo {

    public static AnimationComposer with(Techniques technique) {
        return new AnimationComposer(technique);
    }

    public static final class AnimationComposer {
        private final Techniques mTechnique;
        private long mDuration = 1000;
        private int mRepeat;

        private AnimationComposer(Techniques technique) {
            mTechnique = technique;
        }

        public AnimationComposer duration(long duration) {
            mDuration = duration;
            return this;
        }

        public AnimationComposer repeat(int times) {
            mRepeat = times;
            return this;
        }

        /**
         * Returns nothing, unlike the library's playOn, which returns a handle that can stop the
         * effect, so here a started effect can't be stopped through this class.
         */
        public void playOn(View target) {
            AnimatorSet set = new AnimatorSet();
            ValueAnimator[] animators = mTechnique.animators(target);
            for (ValueAnimator animator : animators) {
                animator.setDuration(mDuration);
                animator.setRepeatCount(mRepeat);
            }
            set.playTogether(animators);
            set.start();
        }
    }
}

/*
 * Maps an animation type to the enter and exit animation resources for opening and closing a
 * screen; each call returns a new pair.
 */
package com.elnoren.core;

import com.elnoren.mobile.R;

/**
 * The transitions an activity is started and finished with, by the Intent extra "animType".
 */
public class AnimationConfig {
    /** A page pushed from the right, the default. */
    public static final int ANIM_PUSH = 2;

    public static class AnimPair {
        public final int enterAnim;
        public final int exitAnim;

        AnimPair(int enterAnim, int exitAnim) {
            this.enterAnim = enterAnim;
            this.exitAnim = exitAnim;
        }
    }

    private AnimationConfig() {
    }

    /** @return the transition for starting with {@code animType}, or null for none */
    public static AnimPair getStartAnim(int animType) {
        // On entering, the new screen slides in from the right while the old screen scales out to
        // the left; any other type gives null.
        return animType == ANIM_PUSH ? new AnimPair(R.anim.slide_in_right, R.anim.scale_out_left) : null;
    }

    /** @return the transition for finishing what was started with {@code animType}, or null for none */
    public static AnimPair getFinishAnim(int animType) {
        // Mirrors the start pair: the old screen scales back in from the left as this one slides
        // out to the right.
        return animType == ANIM_PUSH ? new AnimPair(R.anim.scale_in_left, R.anim.slide_out_right) : null;
    }
}

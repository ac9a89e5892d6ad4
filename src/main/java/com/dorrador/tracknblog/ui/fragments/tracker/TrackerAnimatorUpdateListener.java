/*
 * Lets one update-listener class drive list-height animations for two different fragments. The
 * constructor that is chosen fixes both the target and a matching action code, and each animation
 * frame is forwarded to that target.
 */
package com.dorrador.tracknblog.ui.fragments.tracker;

import com.nineoldandroids.animation.ValueAnimator;

// Forwards animation updates to the owner given at construction.
public final class TrackerAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int action;

    public TrackerAnimatorUpdateListener(TrackerSocialFragment fragment) {
        this.action = 0;
        this.target = fragment;
	}

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        // Action is final and only the constructors set it, so 0 always pairs with a
        // TrackerSocialFragment and 1 with a TrainingDoneFragment. This keeps each cast below in
        // line with the stored target.
        switch(this.action) {
            case 0:
                TrackerSocialFragment.onListHeightAnimated((TrackerSocialFragment)this.target, animator);
                return;
            default:
                ((TrainingDoneFragment)this.target).updateListLayoutHeight(animator);
                return;
        }
    }

	public TrackerAnimatorUpdateListener(TrainingDoneFragment fragment) {
		super();
		this.action = 1;
		this.target = fragment;
	}

	public final Object target;
}

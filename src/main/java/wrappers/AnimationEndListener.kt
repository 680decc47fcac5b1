/*
 * The view turns GONE only when the animation ends, so it stays shown while it plays; start and
 * repeat do nothing.
 */
package wrappers

import android.view.View
import android.view.animation.Animation

/**
 * Leaves the view hidden when its hide animation ends.
 */
class AnimationEndListener(private val view: View) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation) {
        view.visibility = View.GONE
    }

    override fun onAnimationRepeat(animation: Animation) {}
}

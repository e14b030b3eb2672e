/*
 * Animator listener that detaches the given view from its parent when the animation ends, and
 * ignores the other events.
 */
package ru.mitaro.rareitems.misc

import android.animation.Animator
import android.view.View
import android.view.ViewManager

class FlyEndListener(private val flyingView: View) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}

    /**
     * The parent must implement ViewManager, as ViewGroup does, and a view without a parent makes
     * the cast fail.
     */
    override fun onAnimationEnd(animation: Animator) {
        (flyingView.parent as ViewManager).removeView(flyingView)
    }

    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}

}

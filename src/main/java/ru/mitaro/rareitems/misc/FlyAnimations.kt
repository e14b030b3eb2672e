/*
 * Helpers that move a view by changing its margins: applyFlyMargins fixes the start margin and
 * copies an animator's current value into the top margin.
 */
package ru.mitaro.rareitems.misc

import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

class FlyAnimations{
    companion object {
        private fun applyFlyMargins(view: View, startMargin:Int, animator: ValueAnimator) {
            // The view must sit in a RelativeLayout and the animator must yield Int values, or
            // these casts throw.
            val params = view.layoutParams as RelativeLayout.LayoutParams
            params.marginStart = startMargin
            params.topMargin = animator.animatedValue as Int
            view.layoutParams = params
        }

        // Does nothing at present.
        fun flyElement(icon: Int, text: String, activityRoot: ViewGroup) {
        }
    }
}

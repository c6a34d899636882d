// Stand-in for the overscroll-decor library (me.everything), which no registry here serves: only
// the members this app calls. The bounce it adds at a list's ends is cosmetic, so this stand-in
// leaves the list as it is and draws no bounce; scrolling itself is unchanged.
package me.everything.android.ui.overscroll

import androidx.recyclerview.widget.RecyclerView

/**
 * Adds an over-scroll bounce to a list; here it only checks the orientation it is given.
 */
object OverScrollDecoratorHelper {
    const val ORIENTATION_VERTICAL = 0
    const val ORIENTATION_HORIZONTAL = 1

    /**
     * [orientation] is [ORIENTATION_VERTICAL] or [ORIENTATION_HORIZONTAL]; anything else throws
     * IllegalArgumentException.
     */
    @JvmStatic
    fun setUpOverScroll(recyclerView: RecyclerView, orientation: Int) {
        require(orientation == ORIENTATION_VERTICAL || orientation == ORIENTATION_HORIZONTAL) {
            "Unknown orientation $orientation"
        }
    }
}

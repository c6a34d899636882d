// Stand-in for the overscroll-decor library (me.everything), which no registry here serves: only
// the members this app calls. The bounce it adds at a list's ends is cosmetic, so this stand-in
// leaves the list as it is and draws no bounce; scrolling itself is unchanged.
package me.everything.android.ui.overscroll

import androidx.recyclerview.widget.RecyclerView

/**
 * Adds an over-scroll bounce to a list; here it leaves the list as it is.
 */
object OverScrollDecoratorHelper {
    const val ORIENTATION_VERTICAL = 0
    const val ORIENTATION_HORIZONTAL = 1

    @JvmStatic
    fun setUpOverScroll(recyclerView: RecyclerView, orientation: Int) {
    }
}

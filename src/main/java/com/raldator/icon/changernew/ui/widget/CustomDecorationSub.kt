package com.raldator.icon.changernew.ui.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing for the theme cards of a home screen section, a horizontal list: spacePx before the
 * first card and after every card, so the gaps between cards and at both ends are the same.
 */
class CustomDecorationSub(private val spacePx: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        outRect.left = if (position == 0) spacePx else 0
        outRect.right = spacePx
    }
}

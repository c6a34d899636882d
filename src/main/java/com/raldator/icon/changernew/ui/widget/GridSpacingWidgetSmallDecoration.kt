package com.raldator.icon.changernew.ui.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Gaps of spacingPx between the cells of the small-widget grid, with none on the outer edges, so
 * the grid lines up with the row it sits in. spanCount must match the grid's span count.
 */
class GridSpacingWidgetSmallDecoration(
    private val spacingPx: Int,
    private val spanCount: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0)
            return
        }
        val column = position % spanCount

        // The gap between two columns is split over the cells on either side. With 2 columns and
        // 30px: column 0 gets 0 left and 15 right, column 1 gets 15 left and 0 right.
        outRect.left = column * spacingPx / spanCount
        outRect.right = spacingPx - (column + 1) * spacingPx / spanCount

        // Rows after the first are pushed down by one gap.
        if (position >= spanCount) {
            outRect.top = spacingPx
        }
    }
}

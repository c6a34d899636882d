package com.raldator.icon.changernew.ui.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Equal gaps of spacingPx around every cell of a grid with `columns` columns, outer edges
 * included. columns must match the grid's span count, or the gaps come out uneven.
 */
class ItemDecorationAlbumColumns(
    private val spacingPx: Int,
    private val columns: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        // A view being removed has no adapter position and keeps no offsets.
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0)
            return
        }
        val column = position % columns

        // Each cell gives up the same width in total, so all columns stay the same size. With 2
        // columns and 30px: column 0 gets 30 left and 15 right, column 1 gets 15 left and 30
        // right.
        outRect.left = spacingPx - column * spacingPx / columns
        outRect.right = (column + 1) * spacingPx / columns

        // Only the first row gets a top gap; every row gets one below it.
        if (position < columns) {
            outRect.top = spacingPx
        }
        outRect.bottom = spacingPx
    }
}

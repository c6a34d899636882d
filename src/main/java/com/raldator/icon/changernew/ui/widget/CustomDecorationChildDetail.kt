package com.raldator.icon.changernew.ui.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing for the preview images of one gallery row, a horizontal list: spacePx before the first
 * image and after every image, so the gaps between images and at both ends are the same.
 */
open class CustomDecorationChildDetail(private val spacePx: Int) : RecyclerView.ItemDecoration() {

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

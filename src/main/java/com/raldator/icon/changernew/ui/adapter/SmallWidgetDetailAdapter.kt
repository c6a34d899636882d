package com.raldator.icon.changernew.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import com.raldator.icon.changernew.R
import com.raldator.icon.changernew.ui.interfaces.OnItemClickWidgetListener

/**
 * MediumWidgetDetailAdapter with the small widget item layout. Binding, clicks and submitList are
 * inherited unchanged, so the layout must hold the same imvWidget, imgCheck and animationLayout
 * views.
 */
class SmallWidgetDetailAdapter(
    listener: OnItemClickWidgetListener,
    currentPos: Int
) : MediumWidgetDetailAdapter(listener, currentPos) {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MediumWidgetDetailAdapter.ViewHolder {
        return MediumWidgetDetailAdapter.ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_widget_small,
                parent,
                false
            )
        )
    }
}

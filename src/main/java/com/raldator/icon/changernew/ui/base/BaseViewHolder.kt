/*
 * Base holder that makes each subclass bind one item of type T.
 */
package com.raldator.icon.changernew.ui.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(item: T)
}

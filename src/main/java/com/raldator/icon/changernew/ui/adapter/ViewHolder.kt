package com.raldator.icon.changernew.ui.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A plain holder that keeps no view references; its adapter looks views up from itemView while
 * binding. Adapters in this package that declare their own nested ViewHolder use that one
 * instead.
 */
class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

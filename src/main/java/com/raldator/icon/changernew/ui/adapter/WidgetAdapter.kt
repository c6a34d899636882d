/*
 * Shows a list of widget sets in a RecyclerView, where each row loads seven images from asset
 * paths with Glide. submitList replaces the adapter's whole backing list. getItemCount and
 * onBindViewHolder both read that same list by position. Binding a row needs at least four entries
 * in widget and two in long_widget, plus one big_widget.
 */
package com.raldator.icon.changernew.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.raldator.icon.changernew.R
import com.raldator.icon.changernew.data.model.model_widget.WidgetXX
import com.raldator.icon.changernew.ui.extension.toAssetPath

class WidgetAdapter(val context: Context):
    RecyclerView.Adapter<WidgetAdapter.ViewHolder>() {

    /**
     * The adapter's only data source, changed only by submitList.
     */
    private val list = mutableListOf<WidgetXX>()

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // Each view is looked up once per holder and then reused. The lookup fails if the
        // layout's view is not an ImageView.
        val iv_widget_1 by lazy { itemView.findViewById<ImageView>(R.id.iv_widget_1) }
        val iv_widget_2 by lazy { itemView.findViewById<ImageView>(R.id.iv_widget_2) }
        val iv_widget_3 by lazy { itemView.findViewById<ImageView>(R.id.iv_widget_3) }
        val iv_widget_4 by lazy { itemView.findViewById<ImageView>(R.id.iv_widget_4) }
        val iv_widget_5 by lazy { itemView.findViewById<ImageView>(R.id.iv_widget_5) }
        val iv_widget_6 by lazy { itemView.findViewById<ImageView>(R.id.iv_widget_6) }
        val iv_widget_7 by lazy { itemView.findViewById<ImageView>(R.id.iv_widget_7) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_widget, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        // widget[0..3] fill the four small views, long_widget[0..1] the two long views, and
        // big_widget the seventh. Glide clears any earlier load on a reused view before starting
        // this one.
        Glide.with(context).load(item.widget[0].toAssetPath()).into(holder.iv_widget_1)
        Glide.with(context).load(item.widget[1].toAssetPath()).into(holder.iv_widget_2)
        Glide.with(context).load(item.widget[2].toAssetPath()).into(holder.iv_widget_3)
        Glide.with(context).load(item.widget[3].toAssetPath()).into(holder.iv_widget_4)
        Glide.with(context).load(item.long_widget[0].toAssetPath()).into(holder.iv_widget_5)
        Glide.with(context).load(item.long_widget[1].toAssetPath()).into(holder.iv_widget_6)
        Glide.with(context).load(item.big_widget.toAssetPath()).into(holder.iv_widget_7)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun submitList(newData: List<WidgetXX>) {
        list.clear()
        list.addAll(newData)
        // Every row is rebound, because no per-item difference between the old and new lists is
        // computed.
        notifyDataSetChanged()
    }
}

/*
 * Feeds a RecyclerView a fixed four-page usage guide. Every page inflates the same slide layout,
 * and binding fills in that page's caption and image by position.
 */
package com.raldator.icon.changernew.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.raldator.icon.changernew.R

class SlideUseAdapter() : RecyclerView.Adapter<ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.slide_layout_use, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // This count is hard-coded to match the four position branches in onBindViewHolder.
        // Raising it without adding a branch would leave the extra pages showing the layout
        // defaults or whatever a recycled view last held.
        return 4
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The views are looked up on every bind rather than held in the holder. Position selects
        // one caption and drawable; for example, position 2 shows the add-app step with use3.
        val items = holder.itemView

        if (position == 0) {
            items.findViewById<TextView>(R.id.textView).text = "Choose theme you want"
            items.findViewById<ImageView>(R.id.imageView).setImageResource(R.drawable.use1)
        }
        if (position == 1) {
            items.findViewById<TextView>(R.id.textView).text = "Click Get Theme"
            items.findViewById<ImageView>(R.id.imageView).setImageResource(R.drawable.use2)
        }
        if (position == 2) {
            items.findViewById<TextView>(R.id.textView).text = "Click + to Add App"
            items.findViewById<ImageView>(R.id.imageView).setImageResource(R.drawable.use3)
        }
        if (position == 3) {
            items.findViewById<TextView>(R.id.textView).text = "Enjoy Your New Home Screen"
            items.findViewById<ImageView>(R.id.imageView).setImageResource(R.drawable.use4)
        }
    }
}

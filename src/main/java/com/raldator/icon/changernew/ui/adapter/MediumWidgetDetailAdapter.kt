/*
 * Shows a list of WidgetModel images that the caller replaces in one step through submitList. Each
 * bind loads the item's url with Glide, applying fit-center and 10 dp rounded corners. When the
 * load either succeeds or fails, the row's animation layout is hidden. Each bind also sets the
 * selection mark from item.check. Clicks go to the listener with the item, the currentPos given at
 * construction and the row position.
 */
package com.raldator.icon.changernew.ui.adapter

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.raldator.icon.changernew.R
import com.raldator.icon.changernew.data.model.WidgetModel
import com.raldator.icon.changernew.ui.interfaces.OnItemClickWidgetListener
import com.raldator.icon.changernew.util.DimensUtil

/**
 * currentPos is passed unchanged with every click, next to the row's own position.
 */
open class MediumWidgetDetailAdapter(
    private val listener: OnItemClickWidgetListener,
    private val currentPos: Int
) : RecyclerView.Adapter<MediumWidgetDetailAdapter.ViewHolder>() {

    /**
     * The adapter owns this list; submitList copies the elements into it, so later changes to the
     * caller's list show up only after another submit.
     */
    private val list = arrayListOf<WidgetModel>()

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imvWidget by lazy { itemView.findViewById<ImageView>(R.id.imvWidget) }
        val imgCheck by lazy { itemView.findViewById<ImageView>(R.id.imgCheck) }

        val animationLayout by lazy {
            // This id is resolved from a different R class than the other views in the holder.
            itemView.findViewById<FrameLayout>(com.aestheticicon.changertheme.creaticon.widgetschanger.R.id.animationLayout)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_widget_medium,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val item = list[position]

        // Both callbacks return false, so Glide still delivers the drawable or error to the
        // ImageView itself. Hiding the animation layout in both callbacks removes the loading view
        // whether or not an image arrived.
        Glide.with(holder.itemView.context).load(item.url)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    holder.animationLayout.visibility = View.GONE
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    holder.animationLayout.visibility = View.GONE
                    return false
                }

            })
            .apply(
                RequestOptions().transforms(
                    FitCenter(),
                    RoundedCorners(DimensUtil.dpToPx(10))
                ).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()
            )
            .into(holder.imvWidget)

        // Both branches set a drawable, so a recycled holder never keeps the previous row's
        // selection mark.
        if (item.check) {
            holder.imgCheck.setImageResource(R.drawable.ic_bg_select_item)
        } else {
            holder.imgCheck.setImageResource(R.drawable.ic_bg_item_normal)
        }

        holder.itemView.setOnClickListener {
            // The position is captured at bind time. Every submitList call rebinds all rows, so
            // the captured value matches the current list.
            listener.onItemClick(item, currentPos, position)
        }
    }

    /**
     * An empty newData clears the list. notifyDataSetChanged rebinds every visible row, without
     * item animations.
     */
    fun submitList(newData: List<WidgetModel>) {
        list.clear()
        list.addAll(newData)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return list.size
    }
}

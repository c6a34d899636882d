/*
 * Shows widget preview images in a RecyclerView, one row per image path or URL string given to
 * submitList. The row layout is fixed by the SizeWidget passed at construction, so one adapter
 * instance shows only one widget size. Each bind starts a Glide load into the row's image and
 * hides the row's loading layout once the load ends either way. A tap on the row then hands that
 * row's string to the listener.
 */
package com.raldator.icon.changernew.ui.adapter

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
import com.raldator.icon.changernew.enum_.SizeWidget
import com.raldator.icon.changernew.ui.interfaces.OnClickSetWidgetListener
import com.raldator.icon.changernew.util.DimensUtil

class WidgetUseAdapter(
    private val sizeWidget: SizeWidget,
    private val listener: OnClickSetWidgetListener
) :
    RecyclerView.Adapter<WidgetUseAdapter.ViewHolder>() {
    /**
     * Backing data. Only submitList changes it, and getItemCount and onBindViewHolder read it by
     * position.
     */
    private val list = ArrayList<String>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (sizeWidget) {
            SizeWidget.SIZE_2X2 -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_widget_small, parent, false)
                ViewHolder(view)
            }
            SizeWidget.SIZE_4X2 -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_widget_medium, parent, false)
                ViewHolder(view)
            }
            else -> {
                // Only SIZE_4X4 reaches this branch, since SizeWidget has exactly three values, so
                // it gets the big layout.
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_widget_big, parent, false)
                ViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        // Both callbacks return false, so Glide still sets the loaded or error drawable on
        // imvWidget itself, and the listener only hides animationLayout when the load finishes or
        // fails. The image is first scaled to fit, then its corners are rounded by 10 dp converted
        // to pixels.
        Glide.with(holder.itemView.context).load(item)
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
            }).apply(
                RequestOptions()
                    .transforms(
                        FitCenter(),
                        RoundedCorners(DimensUtil.dpToPx(10))
                    )
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
            ).into(holder.imvWidget)
        // The check mark is hidden on every bind, so a recycled row never shows it from this
        // adapter.
        holder.imgCheck.visibility = View.GONE
        holder.itemView.setOnClickListener {
            // The captured item is this row's string at bind time, not a value read from list when
            // the tap happens.
            listener.onItemClick(item)
        }
    }

    /**
     * Replaces the whole list and redraws every row. An empty newData leaves the adapter with no
     * rows.
     */
    fun submitList(newData: List<String>) {
        list.clear()
        list.addAll(newData)
        notifyDataSetChanged()
    }


    override fun getItemCount(): Int {
        return list.size
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each view lookup runs once per holder, on first access, and is then cached.
         */
        val imvWidget by lazy {
            itemView.findViewById<ImageView>(R.id.imvWidget)
        }
        val imgCheck by lazy {
            itemView.findViewById<ImageView>(R.id.imgCheck)
        }
        val animationLayout by lazy {
            itemView.findViewById<FrameLayout>(com.aestheticicon.changertheme.creaticon.widgetschanger.R.id.animationLayout)
        }
    }
}

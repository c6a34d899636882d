/*
 * Pages ChildContent items into a RecyclerView that mixes gallery rows with a single ad slot.
 * getItemViewType picks the row kind, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder casts the holder back to that kind. Gallery rows fill in their text, build a
 * nested horizontal ChildDetailAdapter over the preview images, and send clicks to the shared
 * listener. DataDifferntiator lets the paging machinery diff incoming pages: rows are matched by
 * _id, then compared for changes with equals.
 */
package com.raldator.icon.changernew.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.rubensousa.gravitysnaphelper.OrientationAwareRecyclerView
import com.raldator.icon.changernew.R
import com.raldator.icon.changernew.data.model.model_parse.ChildContent
import com.raldator.icon.changernew.ui.interfaces.OnClickGalleryListener
import com.raldator.icon.changernew.ui.widget.CustomDecorationChildDetail
import com.raldator.icon.changernew.util.DimensUtil
import com.raldator.icon.changernew.util.ads.TemplateView
import com.raldator.icon.changernew.util.ads.purchase.PurchaseManager

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper

/**
 * Pages ChildContent rows into one list, with a native ad at position 2 where the list holds the
 * placeholder there, and gallery rows everywhere else.
 */
class GalleryAdapter(
    private val context: Context,
    val listener: OnClickGalleryListener
) : PagedListAdapter<ChildContent, RecyclerView.ViewHolder>(
    DataDifferntiator
) {
    /**
     * View-type codes returned by getItemViewType; onCreateViewHolder treats any value other than
     * AD_ITEM as a gallery row.
     */
    private var ITEM = 0
    private val AD_ITEM = 1

    /**
     * Each view is looked up lazily on first access and then cached in the holder, so a recycled
     * holder does not repeat findViewById on rebind.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtLabel by lazy { itemView.findViewById<TextView>(R.id.txtLabel) }
        val txtInfo by lazy { itemView.findViewById<TextView>(R.id.txtInfo) }
        val txtDownload by lazy { itemView.findViewById<TextView>(R.id.txtDownload) }
        val rcvItem by lazy { itemView.findViewById<OrientationAwareRecyclerView>(R.id.rcvItem) }
    }

    inner class AdsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nativeAds by lazy { itemView.findViewById<TemplateView>(R.id.nativeAds) }
    }

    /**
     * The layout chosen here must match the cast made in onBindViewHolder, since both sides branch
     * on the same view type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == AD_ITEM) {
            return AdsHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_native_ads, parent, false)
            )
        } else {
            return ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.item_gallery, parent, false
                    )
            )
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Position 2 gets the ad layout where the list holds the ad placeholder there (as
        // DetailDataSource inserts it); lists without one show their third theme.
        return if (position == 2 && getItem(position) === ChildContent.emptyContent) AD_ITEM else ITEM
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The type is computed from the position again rather than read from the holder, so this
        // branch uses the same rule that chose the layout.
        if (getItemViewType(position) == AD_ITEM) {
            // When ads are removed the ad holder is hidden rather than dropped, so the placeholder
            // keeps the ad view type.
            if (!PurchaseManager.getInstance().isRemovedAds(context)) {
                val holder = holder as AdsHolder
                holder.nativeAds.visibility = View.VISIBLE
                // loadAds runs on every bind of the ad holder, including after it is recycled and
                // scrolled back into view.
                holder.nativeAds.loadAds(context)
            } else {
                val holder = holder as AdsHolder
                holder.nativeAds.visibility = View.GONE
            }
        } else {
            // A paged list can return null for a position whose page has not loaded yet; in that
            // case nothing is set and the holder keeps whatever it last showed.
            val item = getItem(position)
            if (item != null) {
                val holder = holder as ViewHolder
                holder.txtLabel.text = item.title

                // The three widget sizes are summed into one count; for example, widgetSmall 2,
                // widgetMedium 1 and widgetBig 4 give 7 as the third format argument, after
                // numberIcon and wallpaper.
                holder.txtInfo.text = String.format(
                    context.getString(R.string.gallery_detail_item_information),
                    item.numberIcon,
                    item.wallpaper,
                    (item.widgetSmall + item.widgetMedium + item.widgetBig),
                )

                // A new child adapter and layout manager are built for this row only when the
                // preview list is non-null.
                item.listPreviewImage?.let {
                    val childAdapter = ChildDetailAdapter(context, item, it, listener)

                    val linearLayout = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                    // Holders are recycled, so adding the decoration on every bind would stack the
                    // spacing (15 dp becoming 30 dp and so on); the count check adds it once per
                    // view.
                    if (holder.rcvItem.itemDecorationCount == 0) {
                        holder.rcvItem.addItemDecoration(
                            CustomDecorationChildDetail(
                                DimensUtil.dpToPx(
                                    15
                                )
                            )
                        )
                    }
                    holder.rcvItem.layoutManager = linearLayout
                    OverScrollDecoratorHelper.setUpOverScroll(
                        holder.rcvItem,
                        OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL
                    )
                    holder.rcvItem.adapter = childAdapter

                }

                holder.txtDownload.text = item.downloads.toString()

                // The lambda captures the item bound here, so a click reports this row's
                // ChildContent.
                holder.itemView.setOnClickListener { listener.onItemClick(item) }
            }
        }
    }

    /**
     * areItemsTheSame matches rows by _id, so an edited row is treated as the same item;
     * areContentsTheSame then uses equals to decide whether it needs a rebind.
     */
    object DataDifferntiator : DiffUtil.ItemCallback<ChildContent>() {
        override fun areItemsTheSame(oldItem: ChildContent, newItem: ChildContent): Boolean {
            return oldItem._id == newItem._id
        }

        override fun areContentsTheSame(oldItem: ChildContent, newItem: ChildContent): Boolean {
            return oldItem == newItem
        }
    }
}

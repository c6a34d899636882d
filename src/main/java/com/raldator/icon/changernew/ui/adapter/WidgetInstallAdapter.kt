/*
 * Shows a list of widget categories in which each row holds its own nested RecyclerView of
 * widgets: a two-column grid for the small category and a linear list for medium and big ones. The
 * row's category name picks the view type, and the view type picks the holder. Binding a holder
 * builds a fresh detail adapter for that row, stores it in the matching field and hands it the
 * row's widgets. Clicks in any nested list are passed unchanged to the listener given to this
 * adapter. notifyAllItem and notifyItem refresh only these stored detail adapters, so they reach
 * only rows that have been bound.
 */
package com.raldator.icon.changernew.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.rubensousa.gravitysnaphelper.OrientationAwareRecyclerView
import com.raldator.icon.changernew.R
import com.raldator.icon.changernew.data.model.WidgetItem
import com.raldator.icon.changernew.data.model.WidgetModel
import com.raldator.icon.changernew.ui.base.Constant
import com.raldator.icon.changernew.ui.interfaces.OnItemClickWidgetListener
import com.raldator.icon.changernew.ui.widget.DefaultWidgetDecorator
import com.raldator.icon.changernew.ui.widget.GridSpacingWidgetSmallDecoration
import com.raldator.icon.changernew.util.DimensUtil

class WidgetInstallAdapter(
    private val context: Context,
    private val listWidget: ArrayList<WidgetItem>,
    val listener: OnItemClickWidgetListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {

        /**
         * Returned by getItemViewType and matched in onCreateViewHolder and onBindViewHolder; any
         * other value falls through to the big-widget holder.
         */
        const val VIEW_TYPE_SMALL = 0
        const val VIEW_TYPE_MEDIUM = 1

    }

    /**
     * Each of these holds the detail adapter created by the most recent bind of its kind and stays
     * null until that kind of row is bound, so the notify methods skip it safely with ?. calls.
     */
    private var adapterSmall: SmallWidgetDetailAdapter? = null
    private var adapterMedium: MediumWidgetDetailAdapter? = null
    private var adapterBig: BigWidgetDetailAdapter? = null
    fun notifyAllItem() {
        adapterSmall?.notifyDataSetChanged()
        adapterMedium?.notifyDataSetChanged()
        adapterBig?.notifyDataSetChanged()
    }

    /**
     * position is the outer row and is matched against the Constant.ITEM_* row constants; pos is
     * the index inside that row's nested list. A position that matches no constant does nothing.
     */
    fun notifyItem(position: Int, pos: Int) {
        when (position) {
            Constant.ITEM_SMALL_WIDGET -> {
                adapterSmall?.notifyItemChanged(pos, VIEW_TYPE_MEDIUM)
                // This adapter does not override the payload overload of onBindViewHolder, so this
                // payload notify rebinds the whole row, which creates and stores a new detail
                // adapter for it.
                notifyItemChanged(position, VIEW_TYPE_MEDIUM)
            }

            Constant.ITEM_MEDIUM_WIDGET -> {
                adapterMedium?.notifyItemChanged(pos, VIEW_TYPE_MEDIUM)
                notifyItemChanged(position, VIEW_TYPE_MEDIUM)
            }

            Constant.ITEM_BIG_WIDGET -> {
                adapterBig?.notifyItemChanged(pos, VIEW_TYPE_MEDIUM)
                notifyItemChanged(position, VIEW_TYPE_MEDIUM)
            }
        }
    }

    /**
     * Any viewType other than small or medium inflates the big-widget layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_SMALL -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.viewholder_small_widget_list, parent, false)
                SmallWidgetHolder(view)
            }

            VIEW_TYPE_MEDIUM -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.viewholder_medium_widget_list, parent, false)
                MediumWidgetHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.viewholder_big_widget_list, parent, false)
                BigWidgetHolder(view)
            }
        }
    }

    /**
     * The holder cast must match the class that onCreateViewHolder created for the same view type,
     * or it throws ClassCastException.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            VIEW_TYPE_SMALL -> {
                holder as SmallWidgetHolder
                holder.bind(position)
            }

            VIEW_TYPE_MEDIUM -> {
                holder as MediumWidgetHolder
                holder.bind(position)
            }

            else -> {
                holder as BigWidgetHolder
                holder.bind(position)
            }
        }
    }

    /**
     * A category name equal to the small or medium type maps to its view type; any other name maps
     * to Constant.ITEM_BIG_WIDGET.
     */
    override fun getItemViewType(position: Int): Int {
        return when (listWidget[position].nameCat) {
            Constant.TYPE_SMALL_WIDGET -> VIEW_TYPE_SMALL
            Constant.TYPE_MEDIUM_WIDGET -> VIEW_TYPE_MEDIUM
            else -> Constant.ITEM_BIG_WIDGET
        }
    }

    override fun getItemCount() = listWidget.size

    inner class SmallWidgetHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The lookup runs on first use and is cached for the holder's lifetime, so later binds of
         * a recycled holder reuse the view.
         */
        private val rcvSmallWidget: OrientationAwareRecyclerView by lazy {
            itemView.findViewById(R.id.rcvSmallWidget)
        }

        /**
         * Runs on every bind, including each rebind from notifyItem, and replaces adapterSmall
         * with a new adapter built for this row's position.
         */
        fun bind(position: Int) {
            rcvSmallWidget.setHasFixedSize(true)

            // The outer row position is passed to the detail adapter; the click callback forwards
            // whatever position and pos it receives.
            adapterSmall = SmallWidgetDetailAdapter(object : OnItemClickWidgetListener {
                override fun onItemClick(item: WidgetModel, position: Int, pos: Int) {
                    listener.onItemClick(item, position, pos)
                }
            }, position)
            adapterSmall?.submitList(listWidget[position].widgets)

            val manager = GridLayoutManager(
                context, 2,
            )

            // Holders are recycled and rebound, so the check keeps a second spacing decoration
            // from stacking on top of the first. The values are 15 dp spacing across 2 columns,
            // matching the grid span.
            if (rcvSmallWidget.itemDecorationCount == 0) {
                rcvSmallWidget.addItemDecoration(
                    GridSpacingWidgetSmallDecoration(
                        DimensUtil.dpToPx(15), 2
                    )
                )
            }
            rcvSmallWidget.layoutManager = manager
            rcvSmallWidget.adapter = adapterSmall
        }

    }

    inner class MediumWidgetHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val rcvMediumWidget: OrientationAwareRecyclerView by lazy {
            itemView.findViewById(R.id.rcvMediumWidget)
        }

        /**
         * Works like the small holder's bind, except it uses a vertical linear list and stores the
         * result in adapterMedium.
         */
        fun bind(position: Int) {
            rcvMediumWidget.setHasFixedSize(true)
            adapterMedium = MediumWidgetDetailAdapter(object : OnItemClickWidgetListener {
                override fun onItemClick(item: WidgetModel, position: Int, pos: Int) {
                    listener.onItemClick(item, position, pos)
                }
            }, position)
            adapterMedium?.submitList(listWidget[position].widgets)

            val manager = LinearLayoutManager(
                context
            )

            // The same once-only guard as in the small holder, with spacing of 0 and 15 dp.
            if (rcvMediumWidget.itemDecorationCount == 0) {
                rcvMediumWidget.addItemDecoration(
                    DefaultWidgetDecorator(
                        0, DimensUtil.dpToPx(15)
                    )
                )
            }

            rcvMediumWidget.layoutManager = manager
            rcvMediumWidget.adapter = adapterMedium
        }

    }

    inner class BigWidgetHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val rcvBigWidget: OrientationAwareRecyclerView by lazy {
            itemView.findViewById(R.id.rcvBigWidget)
        }

        /**
         * Same steps as the medium holder, but the new detail adapter goes into adapterBig.
         */
        fun bind(position: Int) {
            rcvBigWidget.setHasFixedSize(true)
            adapterBig = BigWidgetDetailAdapter(object : OnItemClickWidgetListener {
                override fun onItemClick(item: WidgetModel, position: Int, pos: Int) {
                    listener.onItemClick(item, position, pos)
                }
            }, position)
            adapterBig?.submitList(listWidget[position].widgets)

            val manager = LinearLayoutManager(
                context
            )

            // Without this guard, every rebind would add another 15 dp spacer between items.
            if (rcvBigWidget.itemDecorationCount == 0) {
                rcvBigWidget.addItemDecoration(
                    DefaultWidgetDecorator(
                        0, DimensUtil.dpToPx(15)
                    )
                )
            }

            rcvBigWidget.layoutManager = manager
            rcvBigWidget.adapter = adapterBig
        }

    }

}

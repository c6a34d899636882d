package com.raldator.icon.changernew.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.raldator.icon.changernew.R
import com.raldator.icon.changernew.data.model.AppIcon
import com.raldator.icon.changernew.ui.interfaces.OnClickIconInstallListener

class MyIconAdapter(
    private val context: Context,
    private val list: List<AppIcon>,
    private val listener: OnClickIconInstallListener
) : RecyclerView.Adapter<MyIconAdapter.ViewHolder>() {
    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyIconAdapter.ViewHolder {
        val viewInstall =
            LayoutInflater.from(parent.context).inflate(R.layout.item_icon_app, parent, false)
        // Return a new holder instance
        return ViewHolder(viewInstall)
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: MyIconAdapter.ViewHolder, position: Int) {
        val item = list[position]
        // Glide replaces any earlier load into this recycled view, so an image from a previous
        // item never appears here late.
        Glide.with(context).load(item.icon).into(holder.imvCustomIcon)
        // A null or empty label falls back to the app name string.
        if (item.label.isNullOrEmpty()) {
            holder.txtNameApp.text = context.getString(R.string.my_app_name)
        } else holder.txtNameApp.text = item.label

        // Both branches set the image because holders are reused; skipping one would leave the
        // previous item's check state.
        if (item.check) {
            holder.imgCheck.setImageResource(R.drawable.ic_bg_select_item)
        } else {
            holder.imgCheck.setImageResource(R.drawable.ic_bg_item_normal)
        }
        // Only one of the add button and the edit card is shown. The default icon is loaded only
        // when the card is visible.
        if (item.appIcon != null) {
            holder.imvAddIcon.visibility = View.GONE
            holder.cvEditIcon.visibility = View.VISIBLE
            Glide.with(context).load(item.appIcon).into(holder.imvDefaultIcon)
        } else {
            holder.imvAddIcon.visibility = View.VISIBLE
            holder.cvEditIcon.visibility = View.GONE
        }


        // Listeners capture this bind's item and position; each rebind replaces them.
        holder.itemView.setOnClickListener {
            listener.onItemClick(item, position)
        }
        holder.imvEditName.setOnClickListener {
            listener.onEditNameClick(item, position)
        }
        // The edit card and the add button both report onAddIconClick.
        holder.cvEditIcon.setOnClickListener{
            listener.onAddIconClick(item,position)
        }
        holder.imvAddIcon.setOnClickListener{
            listener.onAddIconClick(item,position)
        }
    }
    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount() = list.size

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder.


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each view is looked up once per holder, on first use.
         */
        val txtNameApp: TextView by lazy { itemView.findViewById(R.id.txtNameApp) }
        val imvEditName: ImageView by lazy { itemView.findViewById(R.id.imvEditName) }
        val imgCheck: ImageView by lazy { itemView.findViewById(R.id.imgCheck) }
        val imvCustomIcon: ImageView by lazy { itemView.findViewById(R.id.imvCustomIcon) }
        val imvDefaultIcon: ImageView by lazy { itemView.findViewById(R.id.imvDefaultIcon) }
        val imvAddIcon: ImageView by lazy { itemView.findViewById(R.id.imvAddIcon) }
        val cvEditIcon: CardView by lazy { itemView.findViewById(R.id.cvEditIcon) }

    }
}

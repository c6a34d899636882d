/*
 * Shows one horizontal row of preview images for a single ChildContent. images is fixed at
 * construction, the row's length follows it and not the item, and each tap goes to the listener
 * with the row's item. An empty images list gives an empty row.
 */
package com.raldator.icon.changernew.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.raldator.icon.changernew.R
import com.raldator.icon.changernew.data.model.model_parse.ChildContent
import com.raldator.icon.changernew.ui.interfaces.OnClickGalleryListener
import com.raldator.icon.changernew.util.DimensUtil

/**
 * The preview images inside one gallery row. Every image stands for the same theme, so a tap on
 * any of them reports the row's item, not the image.
 */
class ChildDetailAdapter(
    private val context: Context,
    private val item: ChildContent,
    private val images: List<String>,
    private val listener: OnClickGalleryListener
) : RecyclerView.Adapter<ChildDetailAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imvPhoto by lazy { itemView.findViewById<ImageView>(R.id.imvPhoto) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_child_detail, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Same crop, 10 dp rounding and full disk cache as the other theme cards.
        // Glide.with(context) ties the request to that context's lifecycle, and loading into the
        // view cancels the recycled holder's earlier request.
        Glide.with(context).load(images[position])
            .apply(
                RequestOptions().transforms(
                    CenterCrop(),
                    RoundedCorners(DimensUtil.dpToPx(10))
                ).diskCacheStrategy(DiskCacheStrategy.ALL)
            )
            .into(holder.imvPhoto)

        // Set again on every bind; since item never changes, every position reports the same
        // object.
        holder.itemView.setOnClickListener { listener.onItemClick(item) }
    }

    override fun getItemCount(): Int {
        return images.size
    }
}

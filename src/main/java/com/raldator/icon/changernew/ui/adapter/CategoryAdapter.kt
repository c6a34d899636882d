/*
 * Binds each Category to a row with its name and a rounded image, and opens the category's themes
 * on tap. The nested ViewHolder does all binding, so other adapters reuse it with their own
 * layout, as CategoryDetailAdapter does.
 */
package com.raldator.icon.changernew.ui.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.raldator.icon.changernew.R
import com.raldator.icon.changernew.data.model.Category
import com.raldator.icon.changernew.ui.activity.CategoryThemeDetail
import com.raldator.icon.changernew.util.DimensUtil

/**
 * The home screen's horizontal Categories row. The list is read as given and never changes, since
 * the home row builds a new adapter on every bind.
 */
class CategoryAdapter(private val list: List<Category>) :
    RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * lazy looks each view up once per holder and reuses it for every later bind.
         */
        val imvCategory by lazy { itemView.findViewById<ImageView>(R.id.imvCategory) }
        val txtCategoryName by lazy { itemView.findViewById<TextView>(R.id.txtCategoryName) }

        /**
         * Shows the category; a tap opens its themes, requested by its name, which is also the
         * screen's title.
         */
        fun bind(item: Category) {
            txtCategoryName.text = item.name
            // Center-crop runs before rounding so the corners are cut on the visible frame; 10 dp
            // goes through dpToPx. Loading into a view cancels its earlier request, so a recycled
            // row never receives the previous category's image.
            Glide.with(itemView.context).load(item.image)
                .apply(
                    RequestOptions().transforms(
                        CenterCrop(),
                        RoundedCorners(DimensUtil.dpToPx(10))
                    ).diskCacheStrategy(DiskCacheStrategy.ALL)
                )
                .into(imvCategory)
            // The listener is replaced on every bind, so a recycled row opens the category it now
            // shows.
            itemView.setOnClickListener {
                // itemView.context is the context the row was inflated with, which starts
                // CategoryThemeDetail.
                itemView.context.startActivity(
                    Intent(itemView.context, CategoryThemeDetail::class.java).putExtra("name", item.name)
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_category, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // position is always below list.size, since getItemCount reports that size.
        holder.bind(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }
}

package com.raldator.icon.changernew.ui.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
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
 * The grid of every category on the "See more" screen. submitList diffs against the current list
 * on a background thread, so a refetch that brings the same categories rebinds nothing.
 */
class CategoryDetailAdapter :
    ListAdapter<Category, CategoryDetailAdapter.ViewHolder>(DataDifferntiator) {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imvCategory by lazy { itemView.findViewById<View>(R.id.imvCategory) as ImageView }
        val txtCategoryName by lazy { itemView.findViewById<View>(R.id.txtCategoryName) as TextView }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_category_detail, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.txtCategoryName.text = item.name

        Glide.with(holder.itemView.context).load(item.image)
            .apply(
                RequestOptions().transforms(
                    CenterCrop(),
                    RoundedCorners(DimensUtil.dpToPx(10))
                ).diskCacheStrategy(DiskCacheStrategy.ALL)
            )
            .into(holder.imvCategory)

        // Same target as the home row: the category's themes, requested by its name.
        holder.itemView.setOnClickListener {
            val context = holder.itemView.context
            context.startActivity(
                Intent(context, CategoryThemeDetail::class.java).putExtra("name", item.name)
            )
        }
    }

    object DataDifferntiator : DiffUtil.ItemCallback<Category>() {
        override fun areItemsTheSame(oldItem: Category, newItem: Category): Boolean {
            // Categories are matched by _id; equals then decides whether the row is rebound.
            return oldItem._id == newItem._id
        }

        override fun areContentsTheSame(oldItem: Category, newItem: Category): Boolean {
            return oldItem == newItem
        }
    }
}

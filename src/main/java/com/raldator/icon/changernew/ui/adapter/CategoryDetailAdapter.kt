package com.raldator.icon.changernew.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

import com.raldator.icon.changernew.R
import com.raldator.icon.changernew.data.model.Category

/**
 * The grid of every category on the "See more" screen. submitList diffs against the current list
 * on a background thread, so a refetch that brings the same categories rebinds nothing.
 */
class CategoryDetailAdapter :
    ListAdapter<Category, CategoryAdapter.ViewHolder>(DataDifferntiator) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryAdapter.ViewHolder {
        return CategoryAdapter.ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_category_detail, parent, false)
        )
    }

    override fun onBindViewHolder(holder: CategoryAdapter.ViewHolder, position: Int) {
        holder.bind(getItem(position))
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

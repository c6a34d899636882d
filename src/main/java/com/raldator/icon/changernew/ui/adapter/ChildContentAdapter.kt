package com.raldator.icon.changernew.ui.adapter

import android.app.Activity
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
import com.raldator.icon.changernew.data.model.model_parse.ChildContent
import com.raldator.icon.changernew.ui.activity.PreviewThemeActivity
import com.raldator.icon.changernew.util.DimensUtil

/**
 * Theme cards of one home screen section (Discover, Top Download or Newest). The Activity is
 * kept because PreviewThemeActivity.launch may show an interstitial, which needs one.
 */
class ChildContentAdapter(
    private val activity: Activity,
    private val list: List<ChildContent>
) : RecyclerView.Adapter<ChildContentAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imvPhoto by lazy { itemView.findViewById<ImageView>(R.id.imvPhoto) }
        val txtLabel by lazy { itemView.findViewById<TextView>(R.id.txtLabel) }
        val txtDownload by lazy { itemView.findViewById<TextView>(R.id.txtDownload) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_child_content, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.txtLabel.text = item.title
        holder.txtDownload.text = item.downloads.toString()

        // The card shows the theme's first preview image. The home screen fills listPreviewImage
        // before the section is shown; with none, Glide clears the view, so a recycled card never
        // keeps another theme's image.
        Glide.with(activity).load(item.listPreviewImage?.firstOrNull())
            .apply(
                RequestOptions().transforms(
                    CenterCrop(),
                    RoundedCorners(DimensUtil.dpToPx(10))
                ).diskCacheStrategy(DiskCacheStrategy.ALL)
            )
            .into(holder.imvPhoto)

        holder.itemView.setOnClickListener {
            PreviewThemeActivity.launch(activity, item)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }
}

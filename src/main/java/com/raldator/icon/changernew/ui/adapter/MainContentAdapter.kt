/*
 * Builds the main screen as a vertical list of sections, one row per model: a search bar and four
 * horizontal carousels (discover, categories, top downloads, newest). submitList replaces the
 * whole list. getItemViewType maps each model's class to a Constant view type, onCreateViewHolder
 * inflates the holder for that type, and onBindViewHolder casts the model back by holder class, so
 * these three mappings must stay in step. Each carousel holder builds a fresh child adapter and
 * horizontal layout manager on every bind. Each also wires its see-more label to a detail screen
 * started from the adapter's Activity.
 */
package com.raldator.icon.changernew.ui.adapter

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.rubensousa.gravitysnaphelper.OrientationAwareRecyclerView
import com.raldator.icon.changernew.App
import com.raldator.icon.changernew.R
import com.raldator.icon.changernew.data.model.BaseResponseModel
import com.raldator.icon.changernew.data.model.model_parse.CategoryListModel
import com.raldator.icon.changernew.data.model.model_parse.DiscoverListModel
import com.raldator.icon.changernew.data.model.model_parse.NewestListModel
import com.raldator.icon.changernew.data.model.model_parse.SearchModel
import com.raldator.icon.changernew.data.model.model_parse.TopDownloadModel
import com.raldator.icon.changernew.ui.activity.CategoriesDetailActivity
import com.raldator.icon.changernew.ui.activity.GalleryDetailActivity
import com.raldator.icon.changernew.ui.activity.SearchActivity
import com.raldator.icon.changernew.ui.base.BaseViewHolder
import com.raldator.icon.changernew.ui.base.Constant
import com.raldator.icon.changernew.ui.widget.CategoryLinearLayoutManager
import com.raldator.icon.changernew.ui.widget.CustomDecorationCategory
import com.raldator.icon.changernew.ui.widget.CustomDecorationSub
import com.raldator.icon.changernew.util.DimensUtil

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper

/**
 * context is the hosting Activity; the inner holders use it for the child adapters and for
 * launching detail screens.
 */
class MainContentAdapter(private val context: Activity) : RecyclerView.Adapter<BaseViewHolder<*>>() {

  /**
   * Holds the section models in display order; an index in this list is the row position.
   */
  private val listContent = mutableListOf<BaseResponseModel>()

  /**
   * Copies newData into the adapter's own list, so later changes to the caller's list are not seen
   * until the next call; an empty list leaves zero rows. notifyDataSetChanged rebinds every row,
   * which rebuilds each carousel's child adapter.
   */
  fun submitList(newData: List<BaseResponseModel>) {
    listContent.clear()
    listContent.addAll(newData)
    notifyDataSetChanged()
  }

  // View types: 0 search, 1 discover, 2 category, 3 top download, 4 newest
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> =
      when (viewType) {
        Constant.ITEM_SEARCH -> {
          val view =
              LayoutInflater.from(parent.context).inflate(R.layout.viewholder_search, parent, false)
          SearchHolder(view)
        }
        // Discover, top-download and newest rows share viewholder_item_main; only the holder class
        // differs.
        Constant.ITEM_DISCOVER -> {
          val view =
              LayoutInflater.from(parent.context).inflate(R.layout.viewholder_item_main, parent, false)
          DiscoverHolder(view)
        }
        Constant.ITEM_CATEGORIES -> {
          val view =
              LayoutInflater.from(parent.context).inflate(R.layout.viewholder_item_category, parent, false)
          CategoryHolder(view)
        }
        Constant.ITEM_TOP_DOWNLOAD -> {
          val view =
              LayoutInflater.from(parent.context).inflate(R.layout.viewholder_item_main, parent, false)
          TopDownloadHolder(view)
        }
        Constant.ITEM_TOP_NEWEST -> {
          val view =
              LayoutInflater.from(parent.context).inflate(R.layout.viewholder_item_main, parent, false)
          NewestHolder(view)
        }
        else -> throw IllegalArgumentException("Invalid view type")
      }

  /**
   * The cast is chosen by holder class, not by view type. It only holds because getItemViewType
   * and onCreateViewHolder pair each model class with its holder; a mismatch would throw
   * ClassCastException here.
   */
  override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {

    val model: BaseResponseModel = listContent[position]

    when (holder) {
      is SearchHolder -> holder.bind(model as SearchModel)
      is DiscoverHolder -> holder.bind(model as DiscoverListModel)
      is CategoryHolder -> holder.bind(model as CategoryListModel)
      is TopDownloadHolder -> holder.bind(model as TopDownloadModel)
      is NewestHolder -> holder.bind(model as NewestListModel)
    }
  }

  override fun getItemCount(): Int = listContent.size

  /**
   * Any model outside these five classes throws, so submitList must receive only these types.
   * Example: the list [SearchModel, DiscoverListModel] gives ITEM_SEARCH at position 0 and
   * ITEM_DISCOVER at position 1.
   */
  override fun getItemViewType(position: Int): Int {

    val model = listContent[position]

    return when (model) {
      is SearchModel -> Constant.ITEM_SEARCH
      is DiscoverListModel -> Constant.ITEM_DISCOVER
      is CategoryListModel -> Constant.ITEM_CATEGORIES
      is TopDownloadModel -> Constant.ITEM_TOP_DOWNLOAD
      is NewestListModel -> Constant.ITEM_TOP_NEWEST
      else -> throw IllegalArgumentException("Invalid view type")
    }
  }

  /**
   * Not an inner class, so it cannot reach the adapter's Activity. It starts SearchActivity
   * through App.appContext with FLAG_ACTIVITY_NEW_TASK, which lets a start from a non-Activity
   * context go through. The bound item is never read.
   */
  class SearchHolder(itemView: View) : BaseViewHolder<BaseResponseModel>(itemView) {

    /**
     * Each lazy lookup runs once on first use and is cached for the life of the holder, so
     * rebinding a recycled view does not search the hierarchy again.
     */
    private val edtSearch by lazy {
      itemView.findViewById<EditText>(com.aestheticicon.changertheme.creaticon.widgetschanger.R.id.edt_search_text)
    }

    override fun bind(item: BaseResponseModel) {
      edtSearch.setOnClickListener {
        App.appContext.startActivity(Intent(App.appContext, SearchActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
      }
    }
  }

  /**
   * Shows the discover models in a horizontal carousel. The holders below repeat this pattern and
   * differ only in title, data list, adapter, decoration and see-more target.
   */
  inner class DiscoverHolder(itemView: View) : BaseViewHolder<DiscoverListModel>(itemView) {

    private val txtCategory by lazy {
      itemView.findViewById<TextView>(R.id.txtCategory)
    }
    private val txtSeeMore by lazy {
      itemView.findViewById<TextView>(R.id.txtSeeMore)
    }
    private val rcvItem by lazy {
      itemView.findViewById<OrientationAwareRecyclerView>(R.id.rcvItem)
    }

    override fun bind(item: DiscoverListModel) {

      txtCategory.text = App.appContext.getString(R.string.title_discover)

      // Tells the carousel that its own size does not depend on its content, so item changes do
      // not relayout the carousel itself.
      rcvItem.setHasFixedSize(true)

      val mainContentAdapter =
        ChildContentAdapter(context, item.discover)
      val layoutManager = LinearLayoutManager(App.appContext, LinearLayoutManager.HORIZONTAL, false)

      // Holders are recycled, so without this check each rebind would add another decoration and
      // the 15 dp spacing, passed through DimensUtil.dpToPx, would stack up.
      if (rcvItem.itemDecorationCount == 0) {
        rcvItem.addItemDecoration(CustomDecorationSub(DimensUtil.dpToPx(15)))
      }

      // A new layout manager and adapter are set on every bind, so the carousel's scroll position
      // starts over whenever the row is rebound.
      rcvItem.layoutManager = layoutManager
      rcvItem.adapter = mainContentAdapter
      OverScrollDecoratorHelper.setUpOverScroll(rcvItem, OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL)

      // Passes TYPE_DISCOVER_DETAIL, so the same GalleryDetailActivity serves discover, top
      // download and newest with different constants.
      txtSeeMore.setOnClickListener {
        GalleryDetailActivity.launch(context, Constant.TYPE_DISCOVER_DETAIL)
      }
    }
  }

  /**
   * Unlike the gallery carousels, this one uses CategoryAdapter without the Activity,
   * CategoryLinearLayoutManager and CustomDecorationCategory, and its see-more opens
   * CategoriesDetailActivity.
   */
  inner class CategoryHolder(itemView: View) : BaseViewHolder<CategoryListModel>(itemView) {


    private val txtCategory by lazy {
      itemView.findViewById<TextView>(R.id.txtCategory)
    }
    private val txtSeeMore by lazy {
      itemView.findViewById<TextView>(R.id.txtSeeMore)
    }
    private val rcvItem by lazy {
      itemView.findViewById<OrientationAwareRecyclerView>(R.id.rcvItem)
    }

    override fun bind(item: CategoryListModel) {

      txtCategory.text = App.appContext.getString(R.string.title_category)

      rcvItem.setHasFixedSize(true)

      val mainContentAdapter = CategoryAdapter(item.category)
      val layoutManager =
        CategoryLinearLayoutManager(App.appContext, LinearLayoutManager.HORIZONTAL, false)

      // Same once-only guard, keeping a single CustomDecorationCategory on a recycled carousel.
      if (rcvItem.itemDecorationCount == 0) {
        rcvItem.addItemDecoration(CustomDecorationCategory(DimensUtil.dpToPx(15)))
      }

      rcvItem.layoutManager = layoutManager
      rcvItem.adapter = mainContentAdapter
      OverScrollDecoratorHelper.setUpOverScroll(rcvItem, OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL)

      txtSeeMore.setOnClickListener {
        CategoriesDetailActivity.launch(context, Constant.KEY_CATEGORY_DETAIL)
      }
    }
  }

  inner class TopDownloadHolder(itemView: View) : BaseViewHolder<TopDownloadModel>(itemView) {

    private val txtCategory by lazy {
      itemView.findViewById<TextView>(R.id.txtCategory)
    }
    private val txtSeeMore by lazy {
      itemView.findViewById<TextView>(R.id.txtSeeMore)
    }
    private val rcvItem by lazy {
      itemView.findViewById<OrientationAwareRecyclerView>(R.id.rcvItem)
    }

    /**
     * Same flow as DiscoverHolder, with item.downloads as the data and TYPE_DOWNLOAD_DETAIL as the
     * see-more target.
     */
    override fun bind(item: TopDownloadModel) {

      txtCategory.text = App.appContext.getString(R.string.title_top_download)

      rcvItem.setHasFixedSize(true)

      val mainContentAdapter =
        ChildContentAdapter(context, item.downloads)
      val layoutManager = LinearLayoutManager(App.appContext, LinearLayoutManager.HORIZONTAL, false)

      if (rcvItem.itemDecorationCount == 0) {
        rcvItem.addItemDecoration(CustomDecorationSub(DimensUtil.dpToPx(15)))
      }

      rcvItem.layoutManager = layoutManager
      rcvItem.adapter = mainContentAdapter
      OverScrollDecoratorHelper.setUpOverScroll(rcvItem, OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL)

      txtSeeMore.setOnClickListener {
        GalleryDetailActivity.launch(context, Constant.TYPE_DOWNLOAD_DETAIL)
      }
    }
  }

  inner class NewestHolder(itemView: View) : BaseViewHolder<NewestListModel>(itemView) {

    private val txtCategory by lazy {
      itemView.findViewById<TextView>(R.id.txtCategory)
    }
    private val txtSeeMore by lazy {
      itemView.findViewById<TextView>(R.id.txtSeeMore)
    }
    private val rcvItem by lazy {
      itemView.findViewById<OrientationAwareRecyclerView>(R.id.rcvItem)
    }

    /**
     * Same flow with item.newLest, plus a bottom margin on the row itself.
     */
    override fun bind(item: NewestListModel) {
      txtCategory.text = App.appContext.getString(R.string.title_new)

      rcvItem.setHasFixedSize(true)

      val mainContentAdapter =
        ChildContentAdapter(context, item.newLest)
      val layoutManager = LinearLayoutManager(App.appContext, LinearLayoutManager.HORIZONTAL, false)

      if (rcvItem.itemDecorationCount == 0) {
        rcvItem.addItemDecoration(CustomDecorationSub(DimensUtil.dpToPx(15)))
      }

      rcvItem.layoutManager = layoutManager
      rcvItem.adapter = mainContentAdapter
      OverScrollDecoratorHelper.setUpOverScroll(rcvItem, OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL)

      // Last section gets extra space at the bottom of the list
      val layoutParams =
        itemView.layoutParams as RecyclerView.LayoutParams
      // RecyclerView.LayoutParams margins are in pixels, so this is 40 px, not a converted dp
      // value. Only NewestHolder views get it, and each view type keeps its own holders, so
      // recycled rows of other sections never inherit the margin.
      layoutParams.bottomMargin = 40
      // Assigning the params back requests a new layout so the changed margin takes effect.
      itemView.layoutParams = layoutParams

      txtSeeMore.setOnClickListener {
        GalleryDetailActivity.launch(context, Constant.TYPE_NEWEST_DETAIL)
      }

    }
  }
}

/*
 * Shows the widget groups of the host activity's current content as a checkable list and lets the
 * user save the checked ones for use. In onViewCreated, the groups are copied into list and handed
 * to WidgetInstallAdapter, with this fragment as its click listener. Clicks and the two toggle
 * layouts flip check flags on those shared WidgetItem objects in place, then recount the Save
 * label and pick which toggle shows. Save sorts checked widgets into small, medium and big path
 * lists, downloads any missing file first, then shows the how-to dialog and stores each list as
 * JSON in App.dataStore.
 */
package com.raldator.icon.changernew.ui.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager

import com.github.rubensousa.gravitysnaphelper.OrientationAwareRecyclerView
import com.google.gson.Gson
import com.raldator.icon.changernew.App
import com.raldator.icon.changernew.R
import com.raldator.icon.changernew.data.model.WidgetDownload
import com.raldator.icon.changernew.data.model.WidgetItem
import com.raldator.icon.changernew.data.model.WidgetModel
import com.raldator.icon.changernew.data.model.model_parse.ChildContent
import com.raldator.icon.changernew.ui.activity.IconInstallActivity
import com.raldator.icon.changernew.ui.adapter.WidgetInstallAdapter
import com.raldator.icon.changernew.ui.base.BaseFragment
import com.raldator.icon.changernew.ui.base.Constant
import com.raldator.icon.changernew.ui.extension.splitUrlToName
import com.raldator.icon.changernew.ui.interfaces.OnItemClickWidgetListener
import com.raldator.icon.changernew.util.FileUtils

import java.io.IOException

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper

class WidgetInstallFragment : BaseFragment(), OnItemClickWidgetListener {
    /**
     * Created in onViewCreated, so it stays null until the view exists; callers use ?. for that
     * reason.
     */
    var adapter: WidgetInstallAdapter? = null
    /**
     * The same instance is given to the adapter, so check flags changed here are what the adapter
     * draws after a notify call.
     */
    val list = arrayListOf<WidgetItem>()
    /**
     * Reset to zero and recomputed on every setNumberInstallWidget call; it only holds the latest
     * total of checked widgets.
     */
    private var count = 0
    /**
     * Casts the host to IconInstallActivity on first access and caches the result, so this
     * fragment must be hosted by that activity.
     */
    val currentItem: ChildContent? by lazy {
        (lifecycleActivity as IconInstallActivity).currentChildContent
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_widget_install, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no current content, or an empty or null listWidget, list is left as it is, so the
        // adapter starts with whatever it already holds.
        currentItem?.let { mCurrentItem ->
            if (mCurrentItem.listWidget.isNullOrEmpty().not()) {
                // Clearing first keeps a second onViewCreated on the same instance from appending
                // the groups again.
                list.clear()
                mCurrentItem.listWidget?.forEach {
                    list.add(it)
                }
            }
        }

        // Passing this routes row taps to onItemClick with the group index and the widget index
        // inside that group.
        adapter = WidgetInstallAdapter(requireContext(), list, this)
        val rcvWidget = view.findViewById<OrientationAwareRecyclerView>(R.id.rcvWidget)
        rcvWidget.layoutManager = LinearLayoutManager(requireContext())
        // Adds a vertical bounce effect when the list is dragged past its ends.
        OverScrollDecoratorHelper.setUpOverScroll(
            view.findViewById<OrientationAwareRecyclerView>(R.id.rcvWidget),
            OverScrollDecoratorHelper.ORIENTATION_VERTICAL
        )
        view.findViewById<OrientationAwareRecyclerView>(R.id.rcvWidget).adapter = adapter

        // Both calls use requireView, so they must come after the view exists; together they set
        // the initial toggle and Save label from the flags as loaded.
        setDefaultListWidget()
        setNumberInstallWidget()

        // layoutSelectAll is visible only when everything is checked, so tapping it clears every
        // check; layoutUnSelect does the reverse.
        view.findViewById<ConstraintLayout>(R.id.layoutSelectAll).setOnClickListener {
            removeAllAppWidget()
        }
        view.findViewById<ConstraintLayout>(R.id.layoutUnSelect).setOnClickListener {
            checkAllAppWidget()
        }

        // Checked widgets already on disk are used as they are; the others are downloaded first
        view.findViewById<TextView>(R.id.tvSaveWidget).setOnClickListener {
            // Shared by all three groups, so one download batch covers small, medium and big
            // widgets.
            val listDownload = arrayListOf<WidgetDownload>()

            // Filled first with files already on disk, then by the download callbacks below.
            val listSmallWidgetPath=ArrayList<String>()
            // find takes the first group with this nameCat, and a missing group leaves the path
            // list empty; apply makes the group this for the FileUtils calls and for nameCat.
            list.find { it.nameCat == Constant.TYPE_SMALL_WIDGET }?.apply {
                widgets?.forEach {
                    // currentItem!! throws if the activity had no current content.
                    if (it.check && FileUtils.isWidgetExists(currentItem!!, it.name, this)) {
                        listSmallWidgetPath.add(
                            FileUtils.getWidgetByName(
                                currentItem!!,
                                it,
                                this
                            )
                        )
                        // Acts as continue, so a widget found on disk is not also queued for
                        // download.
                        return@forEach
                    }
                    // Unchecked widgets match neither branch. Example: three checked small widgets
                    // with one on disk give one path and two downloads.
                    if (it.check && FileUtils.isWidgetExists(currentItem!!, it.name, this).not()) {
                        listDownload.add(
                            WidgetDownload(
                                currentItem?.folder!!,
                                nameCat,
                                it.url,
                                it.url.splitUrlToName()
                            )
                        )
                    }
                }
            }

            // Same rules as the small group, keyed by TYPE_MEDIUM_WIDGET.
            val listMediumWidgetPath=ArrayList<String>()
            list.find { it.nameCat == Constant.TYPE_MEDIUM_WIDGET }?.apply {
                widgets?.forEach {
                    if (it.check && FileUtils.isWidgetExists(currentItem!!, it.name, this)) {
                        listMediumWidgetPath.add(
                            FileUtils.getWidgetByName(
                                currentItem!!,
                                it,
                                this
                            )
                        )
                        return@forEach
                    }
                    if (it.check && FileUtils.isWidgetExists(currentItem!!, it.name, this).not()) {
                        listDownload.add(
                            WidgetDownload(
                                currentItem?.folder!!,
                                nameCat,
                                it.url,
                                it.url.splitUrlToName()
                            )
                        )
                    }
                }
            }

            // Same rules again for TYPE_BIG_WIDGET.
            val listBigWidgetPath=ArrayList<String>()
            list.find { it.nameCat == Constant.TYPE_BIG_WIDGET }?.apply {
                widgets?.forEach {
                    if (it.check && FileUtils.isWidgetExists(currentItem!!, it.name, this)) {
                        listBigWidgetPath.add(
                            FileUtils.getWidgetByName(
                                currentItem!!,
                                it,
                                this
                            )
                        )
                        return@forEach
                    }
                    if (it.check && FileUtils.isWidgetExists(currentItem!!, it.name, this).not()) {
                        listDownload.add(
                            WidgetDownload(
                                currentItem?.folder!!,
                                nameCat,
                                it.url,
                                it.url.splitUrlToName()
                            )
                        )
                    }
                }
            }
            // Nothing to fetch, so either everything checked is already on disk or nothing is
            // checked at all.
            if (listDownload.isEmpty()) {
                // Each size goes under its own key as a JSON array of paths, and an empty size is
                // stored as an empty array.
                if (listBigWidgetPath.isNotEmpty()||listSmallWidgetPath.isNotEmpty()||listMediumWidgetPath.isNotEmpty()){
                    showDialog()
                    App.dataStore.encode(Constant.KEY_LIST_SMALL_WIDGET, Gson().toJson(listSmallWidgetPath))
                    App.dataStore.encode(Constant.KEY_LIST_MEDIUM_WIDGET, Gson().toJson(listMediumWidgetPath))
                    App.dataStore.encode(Constant.KEY_LIST_BIG_WIDGET, Gson().toJson(listBigWidgetPath))
                }
                else{
                    // Reached only when no widget in any group is checked.
                    val builder = AlertDialog.Builder(requireActivity())
                    builder.setMessage("Please, choose widget to use!")
                    builder.setPositiveButton(
                        "Yes"
                    ) { dialog, _ -> dialog.dismiss() }.show()
                }
            }
            else{
                // The cover stays up while downloads run and comes down on the last success or on
                // a failure.
                view.findViewById<FrameLayout>(R.id.animation_apply).visibility = View.VISIBLE
                // Counts successful downloads for this tap only; it is separate from the count
                // field used for the label.
                var count=0
                listDownload.forEach {
                    // Every download starts at once, so callbacks can arrive in any order; each
                    // file goes to the path list of its own nameCat.
                    FileUtils.onDownloadWidget(it,object :FileUtils.DownloadFileCallback{
                        override fun onDownloadSuccess(file: String) {
                            count++
                            when(it.nameCat){
                                Constant.TYPE_BIG_WIDGET -> listBigWidgetPath.add(file)
                                Constant.TYPE_SMALL_WIDGET ->listSmallWidgetPath.add(file)
                                Constant.TYPE_MEDIUM_WIDGET ->listMediumWidgetPath.add(file)
                            }
                            // Only the final success saves. Example: with three downloads, the
                            // third success hides the cover and stores all three lists.
                            if (count==listDownload.size){
                                // requireView throws if the fragment's view is gone when the
                                // callback arrives.
                                requireView().findViewById<FrameLayout>(R.id.animation_apply).visibility = View.GONE
                                showDialog()
                                App.dataStore.encode(Constant.KEY_LIST_SMALL_WIDGET, Gson().toJson(listSmallWidgetPath))
                                App.dataStore.encode(Constant.KEY_LIST_MEDIUM_WIDGET, Gson().toJson(listMediumWidgetPath))
                                App.dataStore.encode(Constant.KEY_LIST_BIG_WIDGET, Gson().toJson(listBigWidgetPath))
                            }
                        }

                        // The cover goes, so Save can be tapped again.
                        override fun onDownloadFail(e: IOException?) {
                            requireView().findViewById<FrameLayout>(R.id.animation_apply).visibility = View.GONE
                            Toast.makeText(context, "Download failed, please try again", Toast.LENGTH_SHORT).show()
                        }

                        // Progress is not shown; only the cover signals that work is running.
                        override fun onProgressUpdate(progress: Int) {}

                    })
                }
            }
        }
    }

    /**
     * Full-screen dialog on how to set a widget; back closes it, while go home sends the whole
     * task to the background without finishing it.
     */
    fun showDialog() {
        val dialog = Dialog(requireContext())
        // The transparent window background lets the layout's own shape show instead of the
        // default dialog frame.
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // Window features must be requested before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.how_to_set_widget)
        // Set after setContentView so the dialog fills the screen rather than wrapping its
        // content.
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val btnBack = dialog.findViewById<ImageView>(com.aestheticicon.changertheme.creaticon.widgetschanger.R.id.btn_back)
        val tvGoHome = dialog.findViewById<TextView>(R.id.tv_go_home)
        btnBack.setOnClickListener { dialog.dismiss() }
        tvGoHome.setOnClickListener { requireActivity().moveTaskToBack(true) }
        dialog.show()
    }

    /**
     * An unchecked widget in any group shows layoutUnSelect; only when every group is fully
     * checked does layoutSelectAll show.
     */
    private fun setDefaultListWidget() {
        // Returns at the first group that has an unchecked widget; with an empty list, neither
        // visibility is changed and the layout defaults stay.
        list.forEach { wi ->
            val item = wi.widgets.find { !it.check }
            if (item != null) {
                requireView().findViewById<ConstraintLayout>(R.id.layoutUnSelect).visibility =
                    View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.layoutSelectAll).visibility =
                    View.GONE
                return
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.layoutUnSelect).visibility =
                    View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.layoutSelectAll).visibility =
                    View.VISIBLE
            }
        }
    }

    /**
     * Sets every flag, refreshes the label, shows layoutSelectAll, then asks the adapter to redraw
     * all rows.
     */
    private fun checkAllAppWidget() {
        list.forEach {
            it.widgets.forEach {
                it.check = true
            }
        }
        setNumberInstallWidget()
        requireView().findViewById<ConstraintLayout>(R.id.layoutUnSelect).visibility =
            View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.layoutSelectAll).visibility =
            View.VISIBLE
        adapter?.notifyAllItem()
    }

    /**
     * Mirror of checkAllAppWidget: clears every flag, so the label shows zero and layoutUnSelect
     * is shown.
     */
    private fun removeAllAppWidget() {
        list.forEach {
            it.widgets.forEach {
                it.check = false
            }
        }
        setNumberInstallWidget()
        requireView().findViewById<ConstraintLayout>(R.id.layoutUnSelect).visibility =
            View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.layoutSelectAll).visibility =
            View.GONE
        adapter?.notifyAllItem()
    }

    override fun onItemClick(item: WidgetModel, position: Int, pos: Int) {
        // The flag is read through list by the two indices, so position must be a group index and
        // pos an index inside that group.
        val itemWidget = list[position].widgets[pos]
        // Flips the flag in place and redraws only that one widget.
        if (itemWidget.check) {
            itemWidget.check = false
            adapter?.notifyItem(position, pos)
        }
        else {
            itemWidget.check = true
            adapter?.notifyItem(position, pos)
        }
        // The recount runs after the flip, so the label already includes this click.
        setNumberInstallWidget()
        // Every group decides which toggle is shown, as in setDefaultListWidget.
        list.flatMap { it.widgets }.find { !it.check }?.let {
            requireView().findViewById<ConstraintLayout>(R.id.layoutUnSelect).visibility =
                View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.layoutSelectAll).visibility =
                View.GONE
        } ?: kotlin.run {
            requireView().findViewById<ConstraintLayout>(R.id.layoutUnSelect).visibility =
                View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.layoutSelectAll).visibility =
                View.VISIBLE
        }
    }

    /**
     * Counts checked widgets across every group; with an empty list the count is zero.
     */
    private fun setNumberInstallWidget() {
        count = 0
        list.forEach { wi ->
            wi.widgets.forEach {
                if (it.check) {
                    count++
                }
            }
        }
        // Counts 0 and 1 use the single-widget string and 2 or more the plural one; for example, 3
        // checked fills install_number_more_widget with 3.
        if (count < 2) {
            requireView().findViewById<TextView>(R.id.tvSaveWidget).text =
                String.format(requireActivity().getString(R.string.install_number_one_widget), count)
        } else requireView().findViewById<TextView>(R.id.tvSaveWidget).text =
            String.format(
                requireActivity().getString(R.string.install_number_more_widget),
                count
            )
    }


}

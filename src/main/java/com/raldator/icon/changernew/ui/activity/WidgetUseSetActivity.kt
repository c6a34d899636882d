/*
 * Shows the saved images for one home-screen widget and applies the one the user taps. onCreate
 * asks isChooseWidget to read the widget id and a size code from the launching intent and to set
 * currentSize. Only when that returns true does it build a WidgetUseAdapter for that size. It then
 * reads a JSON list of strings from App.dataStore under a key chosen by size, parses it with Gson,
 * and fills the RecyclerView or shows the empty view. The adapter reports a choice through
 * onItemClick, which passes the path, the widget id and currentSize to MyBaseWidget.updateWidget.
 */
package com.raldator.icon.changernew.ui.activity

import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.github.rubensousa.gravitysnaphelper.OrientationAwareRecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.raldator.icon.changernew.App
import com.raldator.icon.changernew.R
import com.raldator.icon.changernew.enum_.SizeWidget
import com.raldator.icon.changernew.ui.adapter.WidgetUseAdapter
import com.raldator.icon.changernew.ui.base.BaseActivity
import com.raldator.icon.changernew.ui.base.Constant
import com.raldator.icon.changernew.ui.base.MyBaseWidget
import com.raldator.icon.changernew.ui.interfaces.OnClickSetWidgetListener
import com.raldator.icon.changernew.ui.widget.DefaultWidgetDecorator
import com.raldator.icon.changernew.ui.widget.GridSpacingWidgetSmallDecoration
import com.raldator.icon.changernew.util.DimensUtil
import com.raldator.icon.changernew.util.logInstance

import java.lang.reflect.Type

class WidgetUseSetActivity : BaseActivity(), OnClickSetWidgetListener {

    /**
     * Read lazily on first use; the value is -1 when the intent has no id extra, which
     * isChooseWidget rejects.
     */
    private val idWidget by lazy { intent.getIntExtra(Constant.KEY_WIDGET_ID, -1) }
    /**
     * Stays null until isChooseWidget maps the size code; the !! uses in onCreate and onItemClick
     * rely on that mapping having run.
     */
    private var currentSize: SizeWidget? = null
    private var adapter: WidgetUseAdapter? = null
    /**
     * The TypeToken keeps the generic ArrayList<String> type at runtime, so Gson can build a list
     * of strings from the stored JSON.
     */
    private val typeList: Type = object : TypeToken<ArrayList<String>>() {}.type
    /**
     * Replaced by the parsed list on success; otherwise it stays empty, which is what the final
     * log line prints.
     */
    var list: ArrayList<String> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_widget)
        // When this is false (missing id or unknown size code), the screen keeps its layout but
        // gets no adapter and no empty view.
        if (isChooseWidget()) {
            findViewById<OrientationAwareRecyclerView>(R.id.rcvImage).setHasFixedSize(true)
            // Not null here, because isChooseWidget returns true only after assigning currentSize.
            adapter = WidgetUseAdapter(currentSize!!, this)
            // Each branch picks the toolbar title, the storage key and the layout: a two-column
            // grid for 2x2, and a vertical list for 4x2 and 4x4.
            when (currentSize) {
                SizeWidget.SIZE_2X2 -> run {
                    findViewById<TextView>(R.id.tvToolBar).text = getString(R.string.mw_desktop_widget_2x2)

                    // A null or empty stored string means nothing is saved for this size.
                    // return@run leaves only this block, so the log after the when still runs.
                    var listWidgetSmall = App.dataStore.decodeString(Constant.KEY_LIST_SMALL_WIDGET)
                    if (listWidgetSmall == null || listWidgetSmall.isEmpty()) {
                        findViewById<ViewStub>(R.id.empty_view_sub).visibility = View.VISIBLE
                        return@run
                    }

                    list = Gson().fromJson<ArrayList<String>>(listWidgetSmall, typeList)
                    // Stored JSON such as "[]" parses to an empty list and gets the same empty
                    // view as a missing string.
                    if (list.isNullOrEmpty()) {
                        findViewById<ViewStub>(R.id.empty_view_sub).visibility = View.VISIBLE
                        return@run
                    }
                    // The list has items, so the stub is hidden and the recycler view holds the
                    // whole screen area below the toolbar.
                    findViewById<ViewStub>(R.id.empty_view_sub).visibility = View.GONE

                    adapter?.submitList(list)
                    val mLayoutManager = GridLayoutManager(this@WidgetUseSetActivity, 2)
                    // The count check adds the spacing decoration only once, so a second pass over
                    // the same view does not double the gaps. The 15 dp spacing is paired with 2,
                    // the grid's span count.
                    if (findViewById<OrientationAwareRecyclerView>(R.id.rcvImage).itemDecorationCount == 0)
                        findViewById<OrientationAwareRecyclerView>(R.id.rcvImage).addItemDecoration(
                            GridSpacingWidgetSmallDecoration(
                                DimensUtil.dpToPx(15),
                                2
                            )
                        )
                    findViewById<OrientationAwareRecyclerView>(R.id.rcvImage).layoutManager =
                        mLayoutManager
                    findViewById<OrientationAwareRecyclerView>(R.id.rcvImage).adapter = adapter
                }
                SizeWidget.SIZE_4X2 -> run {
                    findViewById<TextView>(R.id.tvToolBar).text = getString(R.string.mw_desktop_widget_4x2)

                    var listWidgetMedium =
                        App.dataStore.decodeString(Constant.KEY_LIST_MEDIUM_WIDGET)

                    if (listWidgetMedium == null || listWidgetMedium.isEmpty()) {
                        findViewById<ViewStub>(R.id.empty_view_sub).visibility = View.VISIBLE
                        return@run
                    }
                    list = Gson().fromJson<ArrayList<String>>(listWidgetMedium, typeList)
                    if (list.isNullOrEmpty()) {
                        findViewById<ViewStub>(R.id.empty_view_sub).visibility = View.VISIBLE
                        return@run
                    }

                    findViewById<ViewStub>(R.id.empty_view_sub).visibility = View.GONE
                    adapter?.submitList(list)
                    // 4x2 widgets are wide, so they are shown one per row rather than in the grid.
                    val mLayoutManager = LinearLayoutManager(this@WidgetUseSetActivity)
                    // Same add-once guard as the 2x2 branch, with DefaultWidgetDecorator taking 0
                    // and 15 dp.
                    if (findViewById<OrientationAwareRecyclerView>(R.id.rcvImage).itemDecorationCount == 0)
                        findViewById<OrientationAwareRecyclerView>(R.id.rcvImage).addItemDecoration(
                            DefaultWidgetDecorator(0, DimensUtil.dpToPx(15))
                        )
                    findViewById<OrientationAwareRecyclerView>(R.id.rcvImage).layoutManager =
                        mLayoutManager
                    findViewById<OrientationAwareRecyclerView>(R.id.rcvImage).adapter = adapter
                }
                SizeWidget.SIZE_4X4 -> run {
                    findViewById<TextView>(R.id.tvToolBar).text = getString(R.string.mw_desktop_widget_4x4)

                    var listWidgetBig =
                        App.dataStore.decodeString(Constant.KEY_LIST_BIG_WIDGET)
                    if (listWidgetBig == null || listWidgetBig.isEmpty()) {
                        findViewById<ViewStub>(R.id.empty_view_sub).visibility = View.VISIBLE
                        return@run
                    }

                    list =
                        Gson().fromJson<ArrayList<String>>(listWidgetBig, typeList)
                    if (list.isNullOrEmpty()) {
                        findViewById<ViewStub>(R.id.empty_view_sub).visibility = View.VISIBLE
                        return@run
                    }
                    findViewById<ViewStub>(R.id.empty_view_sub).visibility = View.GONE
                    adapter?.submitList(list)
                    val mLayoutManager = LinearLayoutManager(this@WidgetUseSetActivity)
                    if (findViewById<OrientationAwareRecyclerView>(R.id.rcvImage).itemDecorationCount == 0)
                        findViewById<OrientationAwareRecyclerView>(R.id.rcvImage).addItemDecoration(
                            DefaultWidgetDecorator(
                                0,
                                DimensUtil.dpToPx(15)
                            )
                        )
                    findViewById<OrientationAwareRecyclerView>(R.id.rcvImage).layoutManager =
                        mLayoutManager
                    findViewById<OrientationAwareRecyclerView>(R.id.rcvImage).adapter = adapter
                }
                else -> {}
            }

            logInstance.e("========>>> ${Gson().toJson(list)}")
        }

    }

    /**
     * Maps size code 0, 1 or 2 to SIZE_2X2, SIZE_4X2 or SIZE_4X4 and stores it in currentSize. For
     * example, code 1 gives SIZE_4X2 and true. A missing size extra reads as -1 and gives false.
     */
    private fun isChooseWidget(): Boolean {
        // A missing widget id reads as -1 from idWidget: there is no widget to set, so no list
        // is built.
        if (getIdWidget() < 0) return false

        // Any exception while reading the extra is turned into false, so onCreate skips building
        // the list.
        return try {
            when (intent.getIntExtra(Constant.KEY_WIDGET_SIZE, -1)) {
                0 -> {
                    currentSize = SizeWidget.SIZE_2X2
                    true
                }
                1 -> {
                    currentSize = SizeWidget.SIZE_4X2
                    true
                }
                2 -> {
                    currentSize = SizeWidget.SIZE_4X4
                    true
                }
                else -> {
                    false
                }
            }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Called by the adapter with the tapped item's path. That path is applied to the widget whose
     * id came from the intent, at the size picked in isChooseWidget.
     */
    override fun onItemClick(path: String) {
        logInstance.e("___________ $path")
        MyBaseWidget.updateWidget(this, getIdWidget(), path, currentSize!!)

    }

    /**
     * The JVM name is idWidgetOfIntent, while Kotlin code in this class still calls it as
     * getIdWidget.
     */
    @JvmName("idWidgetOfIntent")
    private fun getIdWidget(): Int = idWidget
}

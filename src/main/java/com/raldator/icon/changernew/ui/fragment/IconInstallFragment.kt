/*
 * Lists the icons of one icon pack as checkable rows and installs the checked ones as shortcuts.
 * The pack comes from the host activity's current content and is loaded through a view model whose
 * live data refills the shared list. Tapping a row toggles it. The edit and add buttons remember
 * the row and open an app picker, and the chosen app comes back as an event bus event that fills
 * that row. The select-all and unselect controls, the install button and the count label all read
 * and write the check flags on the same list.
 */
package com.raldator.icon.changernew.ui.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.raldator.icon.changernew.CreateIconEvent
import com.raldator.icon.changernew.R
import com.raldator.icon.changernew.data.model.AppIcon
import com.raldator.icon.changernew.ui.activity.IconInstallActivity
import com.raldator.icon.changernew.ui.adapter.MyIconAdapter
import com.raldator.icon.changernew.ui.base.BaseFragment
import com.raldator.icon.changernew.ui.base.Constant
import com.raldator.icon.changernew.ui.interfaces.OnClickIconInstallListener
import com.raldator.icon.changernew.ui.viewmodel.IconViewModel
import com.raldator.icon.changernew.ui.widget.ScollLinearLayoutManager

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Every refresh redraws the whole list with notifyDataSetChanged, so the lint warning is
 * suppressed for the class.
 */
@SuppressLint("NotifyDataSetChanged")
class IconInstallFragment : BaseFragment(), OnClickIconInstallListener {
    var adapter: MyIconAdapter? = null
    var mLayoutManager: ScollLinearLayoutManager? = null
    /**
     * Recomputed from scratch on each setNumberInstallIcon call.
     */
    private var count = 0
    private val iconViewModel : IconViewModel= IconViewModel()
    /**
     * Row index waiting for an app to be picked. It is set by onEditNameClick and onAddIconClick
     * and read by createIconEventHandle, so a pick event needs one of those clicks to have
     * happened first.
     */
    private  var changeIconPosition: Int = -1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_icon_install, container, false)
    }

    /**
     * Shared by the adapter, the view model observer and every handler, so changing a row's check
     * flag here is what the adapter shows.
     */
    val list  = mutableListOf<AppIcon>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (lifecycleActivity as? IconInstallActivity)?.apply {
            this.currentChildContent?.let {
                iconViewModel.getIconData(it)
            }
        }


        adapter = MyIconAdapter(requireContext(), list, this@IconInstallFragment)
        mLayoutManager = ScollLinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rcvIconPack).layoutManager = mLayoutManager
        OverScrollDecoratorHelper.setUpOverScroll(requireView().findViewById<RecyclerView>(R.id.rcvIconPack), OverScrollDecoratorHelper.ORIENTATION_VERTICAL)
        requireView().findViewById<RecyclerView>(R.id.rcvIconPack).adapter = adapter


        // Observed with the activity as lifecycle owner, so the observer lives as long as the
        // activity rather than this view.
        iconViewModel.iconLiveData.observe(requireActivity()){it ->
            list.clear()
            list.addAll(it)
            adapter?.notifyDataSetChanged()
        }






        // Runs before any data arrives, so the label first shows a count of 0.
        setNumberInstallIcon()
        // Clicking this layout clears every check and swaps it for layoutUnSelect; the two layouts
        // toggle each other.
        requireView().findViewById<ConstraintLayout>(R.id.layoutSelectAll).setOnClickListener {
            removeAllAppIcon()
        }
        // Clicking this layout checks every row that has a package and swaps it for
        // layoutSelectAll.
        requireView().findViewById<ConstraintLayout>(R.id.layoutUnSelect).setOnClickListener {
            checkAllAppIcon()
        }
        requireView().findViewById<TextView>(R.id.tvInstallIcon).setOnClickListener {
            // The guard checks for some checked row. installShortcut receives the whole list.
            val itr = list.iterator()
            var check = false
            while (itr.hasNext()) {
                if (itr.next().check) {
                    check = true
                    break
                }
            }

            if (check) {
                iconViewModel.installShortcut(requireContext(), list)
            } else {
                Toast.makeText(context, "Please select at lease one app!", Toast.LENGTH_SHORT).show()
            }

        }



    }

    /**
     * A row counts as installable only when it has an app icon, a package and an icon path.
     */
    override fun onItemClick(item: AppIcon, position: Int) {
        // An installable checked row is unchecked; an installable unchecked row is checked; a row
        // that is not installable is always left unchecked.
        if (item.appIcon != null && item.pkg != "" && item.icon != "" && item.check) {
            item.check = false
        } else {
            item.check = item.appIcon != null && item.pkg != "" && item.icon != "" && !item.check
        }
        // Passes the payload 1, so only this row is rebound, and then refreshes the count.
        adapter?.notifyItemChanged(position, 1)
        setNumberInstallIcon()

    }

    /**
     * Stores the row so the picked app lands on it; the picker gets the row's icon path and
     * current package.
     */
    override fun onEditNameClick(item: AppIcon, position: Int) {
        changeIconPosition = position
        startActivity(
            Intent(context, SelectAppActivity::class.java)
                .putExtra(Constant.PATH_APP_ICON, item.icon)
                .putExtra(Constant.CURRENT_PACKAGE, item.pkg)
        )
    }

    /**
     * Starts the same picker with the same extras as onEditNameClick.
     */
    override fun onAddIconClick(item: AppIcon, position: Int) {
        changeIconPosition = position
        startActivity(
            Intent(context, SelectAppActivity::class.java)
                .putExtra(Constant.PATH_APP_ICON, item.icon)
                .putExtra(Constant.CURRENT_PACKAGE, item.pkg)

        )
    }

    /**
     * Rows with an empty package keep their current flag.
     */
    private fun checkAllAppIcon() {
        val itr = list.iterator()
        while (itr.hasNext()) {
            val r = itr.next()
            if (r.pkg != "") {
                r.check = true
            }
        }
        setNumberInstallIcon()
        requireView().findViewById<ConstraintLayout>(R.id.layoutUnSelect).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.layoutSelectAll).visibility = View.VISIBLE
        adapter?.notifyDataSetChanged()
    }

    /**
     * Clears every row, with or without a package.
     */
    private fun removeAllAppIcon() {
        val itr = list.iterator()
        while (itr.hasNext()) {
            val r = itr.next()
            r.check = false
        }
        setNumberInstallIcon()
        requireView().findViewById<ConstraintLayout>(R.id.layoutUnSelect).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.layoutSelectAll).visibility = View.GONE
        adapter?.notifyDataSetChanged()

    }

    /**
     * Example: with 3 of 10 rows checked, the label shows the install_number_icon string formatted
     * with 3.
     */
    private fun setNumberInstallIcon() {
        count = 0
        val itr = list.iterator()
        while (itr.hasNext()) {
            val r = itr.next()
            if (r.check) {
                count++
            }
        }
        requireView().findViewById<TextView>(R.id.tvInstallIcon).text =  String.format(
            requireActivity().getString(R.string.install_number_icon),
            count
        )
    }

    /**
     * Delivered on the main thread, so the list and views can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun createIconEventHandle(createIconEvent: CreateIconEvent) {
        when (createIconEvent) {
            is CreateIconEvent.SelectRelatedApp -> {
                // Writes the picked app into the row saved by the last edit or add click and marks
                // it checked, which makes it installable.
                list[changeIconPosition].pkg = createIconEvent.installedApp.pkgName
                list[changeIconPosition].appIcon = createIconEvent.installedApp.icon
                list[changeIconPosition].label = createIconEvent.installedApp.label
                list[changeIconPosition].check = true
                adapter?.notifyItemChanged(changeIconPosition)
                setNumberInstallIcon()
            }
            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The check avoids the error EventBus raises when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration in onCreate, so events are received for the fragment's whole
        // life, not just while its view exists.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}

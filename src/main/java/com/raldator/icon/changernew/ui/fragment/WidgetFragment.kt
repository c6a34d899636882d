/*
 * Shows widget previews in tabs, driven by the shared App.widgetViewModel, and lets the user apply
 * the widget under the selected tab. The allWidget observer rebuilds one tab per entry in list
 * order, and the currentWidget observer feeds the WidgetAdapter in the recycler. Selecting a tab
 * filters by that tab's position, and the set button passes the position plus one to
 * setCurrentWidget.
 */
package com.raldator.icon.changernew.ui.fragment

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.NestedScrollView

import com.github.rubensousa.gravitysnaphelper.OrientationAwareRecyclerView
import com.google.android.material.tabs.TabLayout
import com.raldator.icon.changernew.App
import com.raldator.icon.changernew.R
import com.raldator.icon.changernew.data.data_widget.DataRepository
import com.raldator.icon.changernew.ui.activity.HelpActivity
import com.raldator.icon.changernew.ui.adapter.WidgetAdapter
import com.raldator.icon.changernew.ui.base.BaseFragment

class WidgetFragment : BaseFragment() {

    /**
     * Created in onViewCreated before either observer is registered, so the non-null assertion in
     * the currentWidget observer holds.
     */
    private var widgetPreview: WidgetAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.fragment_widget, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The toolbar button id comes from the widgets changer module's resources
        requireActivity().findViewById<ImageView>(com.aestheticicon.changertheme.creaticon.widgetschanger.R.id.imvToolbarDone)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(requireContext(), HelpActivity::class.java)
                    startActivity(intent)
                }

            })
        widgetPreview = WidgetAdapter(requireActivity())

        App.widgetViewModel.loadAllResource(requireContext())
        App.widgetViewModel.currentWidget.observe(viewLifecycleOwner) {
            widgetPreview!!.submitList(it.widget)
            view.findViewById<OrientationAwareRecyclerView>(R.id.frameContent).adapter =
                widgetPreview
        }

        App.widgetViewModel.allWidget.observe(viewLifecycleOwner) {
            // Tabs are cleared first so a repeated emission does not append duplicates, and they
            // are added in list order, so a tab's position equals its index in widgets.
            view.findViewById<TabLayout>(R.id.tabMenu).removeAllTabs()
            for (x in it.widgets) {
                val newTab = view.findViewById<TabLayout>(R.id.tabMenu).newTab()
                newTab.text = x.title
                view.findViewById<TabLayout>(R.id.tabMenu).addTab(newTab)
            }
        }

        view.findViewById<TabLayout>(R.id.tabMenu)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    // The filter call and the scroll back to the top run only once allWidget holds
                    // a value.
                    if (App.widgetViewModel.allWidget.value != null) {
                        App.widgetViewModel.getWidgetByFilter(tab.position)
                        view.findViewById<NestedScrollView>(R.id.nested_view)
                            .fullScroll(View.FOCUS_UP)
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {}

                override fun onTabReselected(tab: TabLayout.Tab?) {}

            })

        view.findViewById<TextView>(R.id.tv_set_widget).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // Both branches set the widget at tab position plus one, so the first tab maps to
                // 1; the guide dialog opens only when currentWidgetSet is 0.
                if (DataRepository.currentWidgetSet == 0) {
                    App.widgetViewModel.setCurrentWidget(view.findViewById<TabLayout>(R.id.tabMenu).selectedTabPosition + 1)
                    Toast.makeText(requireContext(), "Set widget successfully", Toast.LENGTH_LONG).show()
                    showDialog()
                } else {
                    App.widgetViewModel.setCurrentWidget(view.findViewById<TabLayout>(R.id.tabMenu).selectedTabPosition + 1)
                    Toast.makeText(requireContext(), "Set widget successfully", Toast.LENGTH_LONG).show()
                }

            }
        })
    }

    /**
     * Builds a full-screen, untitled, cancelable dialog from how_to_set_widget; its back button
     * closes it, and its home text opens the launcher.
     */
    private fun showDialog() {
        val dialog = Dialog(requireContext())
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // Android requires window features to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.how_to_set_widget)
        val window = dialog.window
        // This is applied after the content is set so the dialog fills the screen, and the
        // transparent background lets the layout's own background show.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val btnBack = dialog.findViewById<ImageView>(com.aestheticicon.changertheme.creaticon.widgetschanger.R.id.btn_back)
        val tvHome = dialog.findViewById<TextView>(R.id.tv_go_home)

        btnBack.setOnClickListener {
            dialog.dismiss()
        }

        tvHome.setOnClickListener {
            val startMain = Intent(Intent.ACTION_MAIN)
            startMain.addCategory(Intent.CATEGORY_HOME)
            startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(startMain)
        }
        dialog.show()
    }

    companion object {
        @JvmStatic
        fun newInstance(
        ) =
            WidgetFragment().apply {
                // The arguments bundle is empty, and this fragment reads no arguments.
                arguments = Bundle().apply {
                }
            }
    }

}

/*
 * Runs the start screen's bottom tabs. Selecting a tab calls showTab, which sets the toolbar
 * title, hides every fragment and then shows or creates the one for that tab. tabTitles, tabTags
 * and newFragment are all indexed by the same tab position.
 */
package com.raldator.icon.changernew.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.raldator.icon.changernew.R
import com.raldator.icon.changernew.ui.base.BaseActivity
import com.raldator.icon.changernew.ui.fragment.HomeFragment
import com.raldator.icon.changernew.ui.fragment.LauncherFragment
import com.raldator.icon.changernew.ui.fragment.SettingFragment
import com.raldator.icon.changernew.ui.fragment.WallpaperFragment
import com.raldator.icon.changernew.ui.fragment.WidgetFragment

/**
 * The start screen: a bottom bar switches between home, widget, wallpaper, launcher and settings.
 * Each tab's fragment is made on its first selection and then only hidden and shown again.
 */
class MainActivity : BaseActivity() {

    /**
     * Titles, tags and newFragment's branches must stay in the same order; the tag is how showTab
     * finds a tab's fragment again.
     */
    private val tabTitles = listOf("Home", "Widget", "Wallpaper", "Launcher", "Setting")
    private val tabTags = listOf("home", "widget", "wallpaper", "launcher", "setting")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val tabMain = findViewById<TabLayout>(R.id.tabMain)
        // The listener is registered before the tabs are added: the first tab added to an empty
        // TabLayout becomes selected, which fires onTabSelected and shows home.
        tabMain.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                showTab(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
        tabTitles.forEach { tabMain.addTab(tabMain.newTab().setText(it)) }
    }

    private fun showTab(position: Int) {
        findViewById<TextView>(R.id.tvToolBar).text = tabTitles[position]
        // The help button belongs to the widget tab.
        findViewById<ImageView>(R.id.imvToolbarDone).visibility =
            if (position == 1) View.VISIBLE else View.GONE
        val transaction = supportFragmentManager.beginTransaction()
        // Everything is hidden first, including the fragment about to be shown, and the show below
        // reverses that for it.
        supportFragmentManager.fragments.forEach { transaction.hide(it) }
        // After recreation the manager restores added fragments, so they are found here by tag
        // instead of being added twice.
        val shown = supportFragmentManager.findFragmentByTag(tabTags[position])
        if (shown != null) {
            transaction.show(shown)
        } else {
            transaction.add(R.id.frameMain, newFragment(position), tabTags[position])
        }
        // commitNow applies the change at once, so a quick second tab switch finds the fragment
        // just added by its tag instead of adding a duplicate.
        transaction.commitNow()
    }

    private fun newFragment(position: Int): Fragment = when (position) {
        0 -> HomeFragment.newInstance()
        1 -> WidgetFragment.newInstance()
        2 -> WallpaperFragment.newInstance()
        // The else branch also catches position 4.
        3 -> LauncherFragment.newInstance()
        else -> SettingFragment.newInstance()
    }
}

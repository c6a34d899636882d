/*
 * Shows one theme's install screen: a toolbar with its title and a two-page pager with tabs, icons
 * first and widgets second. The theme travels as JSON in an intent extra that launch writes and
 * currentChildContent parses on first access.
 */
package com.raldator.icon.changernew.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.Gson
import com.raldator.icon.changernew.R
import com.raldator.icon.changernew.data.model.model_parse.ChildContent
import com.raldator.icon.changernew.ui.adapter.SliderThemeAdapter
import com.raldator.icon.changernew.ui.base.BaseActivity
import com.raldator.icon.changernew.ui.fragment.IconInstallFragment
import com.raldator.icon.changernew.ui.fragment.WidgetInstallFragment

/**
 * Installs a downloaded theme: one page for its icons, one for its widgets.
 */
class IconInstallActivity : BaseActivity() {

    companion object {
        // The extra carries the item as JSON, as PreviewThemeActivity does.
        private const val KEY_ITEM_INSTALL = "key_item_install"

        /**
         * Serializes the whole item with Gson, so ChildContent must round-trip through JSON for
         * the screen to receive the same fields.
         */
        fun launch(context: Context, item: ChildContent) {
            context.startActivity(
                Intent(context, IconInstallActivity::class.java)
                    .putExtra(KEY_ITEM_INSTALL, Gson().toJson(item))
            )
        }
    }

    /**
     * Null when the extra is missing.
     */
    val currentChildContent: ChildContent? by lazy {
        // Gson returns null for a null string, so a missing extra yields null rather than an
        // exception.
        Gson().fromJson(intent.getStringExtra(KEY_ITEM_INSTALL), ChildContent::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_icon_install)
        // With no item the toolbar title is left empty.
        setUpToolbarDetail(currentChildContent?.title ?: "")
        val pagerAdapter = SliderThemeAdapter(this)
        // The order of addFragment calls fixes the page positions: 0 is icons, 1 is widgets, and
        // getTitle reads titles by those same positions.
        pagerAdapter.addFragment(IconInstallFragment(), getString(R.string.title_icon))
        pagerAdapter.addFragment(WidgetInstallFragment(), getString(R.string.title_widget))
        val pager = findViewById<ViewPager2>(R.id.vpInstall)
        pager.adapter = pagerAdapter
        // attach needs the pager's adapter, so it must come after the adapter is set, or
        // TabLayoutMediator throws.
        TabLayoutMediator(findViewById<TabLayout>(R.id.tabInstall), pager) { tab, position ->
            tab.text = pagerAdapter.getTitle(position)
        }.attach()
    }
}

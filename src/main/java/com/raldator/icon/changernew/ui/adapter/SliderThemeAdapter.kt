/*
 * Supplies a ViewPager2, hosted by a BaseActivity, with fragments registered in order through
 * addFragment. A matching title is stored for each page, so an index gives both the page and its
 * label.
 */
package com.raldator.icon.changernew.ui.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.raldator.icon.changernew.ui.base.BaseActivity

class SliderThemeAdapter(fragment: BaseActivity) : FragmentStateAdapter(fragment) {

    private val listFragment = mutableListOf<Fragment>()
    private val listTitle = mutableListOf<String>()
    /**
     * Appends to both lists together, so the same index refers to the same page in each.
     */
    fun addFragment(fragment: Fragment, title: String){
        listFragment.add(fragment)
        listTitle.add(title)
    }
    fun getTitle(position: Int) : String{
        return listTitle[position]
    }
    override fun getItemCount(): Int {
        return listFragment.size
    }

    override fun createFragment(position: Int): Fragment {
        return listFragment[position]
    }
}

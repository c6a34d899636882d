package com.raldator.icon.changernew.ui.activity

import android.os.Bundle
import android.text.Html
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2

import com.raldator.icon.changernew.R
import com.raldator.icon.changernew.ui.adapter.SlideUseAdapter

class HowToUseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_how_to_use)
        // Drawn before the pager has an adapter, so the first dot is marked from the start.
        addDotsIndicator(0)
        findViewById<ViewPager2>(R.id.vpTheme).apply {
            adapter = SlideUseAdapter()
        }
        findViewById<ViewPager2>(R.id.vpTheme).apply {
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback(){
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                    // Called many times during a drag. position is the page at the left edge, so
                    // the highlight moves only once the next page is fully reached. Posted, since
                    // it is also called inside the pager's layout pass, where new dots would not
                    // be measured and so would not show.
                    post { addDotsIndicator(position) }
                }
            })
        }
    }
    fun addDotsIndicator(position: Int) {
        // There are exactly four dots, so position must be 0 to 3 or dots[position] throws.
        val dots = arrayOfNulls<TextView>(4)
        // Every call rebuilds all dots from scratch instead of recoloring the existing ones.
        findViewById<LinearLayout>(R.id.tabTheme).removeAllViews()

        for (i in dots.indices) {
            dots[i] = TextView(this)
            dots[i]?.text = Html.fromHtml("&#8226;")
            dots[i]?.textSize = 28F
            dots[i]?.setTextColor(resources.getColor(R.color.white))
            findViewById<LinearLayout>(R.id.tabTheme).addView(dots[i])
        }

        dots[position]?.setTextColor(resources.getColor(R.color.purple_700))
    }
}

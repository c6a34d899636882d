package com.raldator.icon.changernew.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.raldator.icon.changernew.R
import com.raldator.icon.changernew.data.model.InstalledApp

/**
 * The launchable apps for the Spinner on SelectAppActivity, each shown with its icon and name.
 * The closed spinner and its drop-down use the same row.
 */
class SelectAppSpinerAdapter(private val context: Context) : BaseAdapter() {

    private val list = arrayListOf<InstalledApp>()

    /**
     * Replaces the whole list. The apps are copied, so later changes to the caller's list do not
     * show until the next call.
     */
    fun setList(newData: List<InstalledApp>) {
        list.clear()
        list.addAll(newData)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(position: Int): InstalledApp {
        return list[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled row is reused when the spinner offers one.
        val view = convertView
            ?: LayoutInflater.from(context).inflate(R.layout.item_select_app, parent, false)
        val item = list[position]
        view.findViewById<ImageView>(R.id.imvAppIcon).setImageDrawable(item.icon)
        view.findViewById<TextView>(R.id.txtAppName).text = item.name
        return view
    }
}

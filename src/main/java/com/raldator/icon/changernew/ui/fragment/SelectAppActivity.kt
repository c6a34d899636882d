/*
 * Displays the icon image whose path came in the launching intent, loads the installed apps
 * through the view model, and lets the user pick one app from a spinner and set its label. A
 * loading view stays visible until the listApp observer first fires. That observer fills the
 * adapter, preselects the app matching the passed package and hides the loading view. Picking an
 * item stores it in currentPkg and copies its name into the label field. The create button then
 * writes the label onto that app, posts a SelectRelatedApp event and closes the screen.
 */
package com.raldator.icon.changernew.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.raldator.icon.changernew.CreateIconEvent
import com.raldator.icon.changernew.R
import com.raldator.icon.changernew.data.model.InstalledApp
import com.raldator.icon.changernew.ui.adapter.SelectAppSpinerAdapter
import com.raldator.icon.changernew.ui.base.BaseActivity
import com.raldator.icon.changernew.ui.base.Constant
import com.raldator.icon.changernew.ui.extension.hideKeyboard
import com.raldator.icon.changernew.ui.extension.postUIEvent
import com.raldator.icon.changernew.ui.viewmodel.IconViewModel

class SelectAppActivity : BaseActivity() {

    private val iconViewModel = IconViewModel()
    private lateinit var adapter: SelectAppSpinerAdapter
    /**
     * Null until the spinner reports a selection, and the create button does nothing while it
     * stays null.
     */
    private var currentPkg: InstalledApp? = null
    /**
     * Read from the intent on first access, which happens in onCreate when Glide loads the image.
     */
    private val imgPath by lazy { intent.getStringExtra(Constant.PATH_APP_ICON) }
    private val pkgName by lazy { intent.getStringExtra(Constant.CURRENT_PACKAGE) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_app)
        findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            onBackPressed()
        }
        Glide.with(this).load(imgPath).into(findViewById<ImageView>(R.id.img_app))

        findViewById<ConstraintLayout>(R.id.loadingView).visibility = View.VISIBLE
        iconViewModel.loadListApp(this)

        // The listener reads adapter, which is only assigned further down, but it cannot fire
        // before the observer gives the spinner that adapter.
        findViewById<Spinner>(R.id.spn_select_app).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?, view: View?, position: Int, id: Long
                ) {
                    currentPkg = adapter.getItem(position)
                    findViewById<EditText>(R.id.ed_label).setText(adapter.getItem(position).name)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }

        adapter = SelectAppSpinerAdapter(this)
        iconViewModel.listApp.observe(this) {
            adapter.setList(it)
            findViewById<Spinner>(R.id.spn_select_app).adapter = adapter
            // Preselect the app whose package was passed in
            it.forEachIndexed { index, installedApp ->
                if (installedApp.pkgName == pkgName) {
                    findViewById<Spinner>(R.id.spn_select_app).setSelection(index)
                }
            }
            findViewById<ConstraintLayout>(R.id.loadingView).visibility = View.GONE
        }

        findViewById<TextView>(R.id.tv_create_icon).setOnClickListener {
            // Only an exactly empty label is rejected; a label of spaces passes.
            if (findViewById<EditText>(R.id.ed_label).text.toString() == "") {
                Toast.makeText(this, "Label mus not be empty", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Nothing happens, with no message, when no app has been selected.
            currentPkg?.apply {
                label = findViewById<EditText>(R.id.ed_label).text.toString()
                postUIEvent(CreateIconEvent.SelectRelatedApp(this))
                hideKeyboard()
                onBackPressed()
            }
        }
    }
}

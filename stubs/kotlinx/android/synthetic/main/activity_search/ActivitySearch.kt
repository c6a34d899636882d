// Stand-in for Kotlin Android Extensions' synthetic views of layout activity_search. Its compiler
// plugin is built for Gradle's embeddable compiler and does not load in kotlin-maven-plugin, so each
// view the app names is an extension property that finds it by id.
package kotlinx.android.synthetic.main.activity_search

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.raldator.icon.changernew.R

/** The results list. Any RecyclerView subclass in the layout fits. */
val Activity.recycvleViewSearch: RecyclerView
    get() = findViewById(R.id.recycvleViewSearch)

val Activity.edt_search_text: EditText
    get() = findViewById(R.id.edt_search_text)

val Activity.iv_clear_text: ImageView
    get() = findViewById(R.id.iv_clear_text)

/** The "nothing found" text. */
val Activity.textSearch: TextView
    get() = findViewById(R.id.textSearch)

val Activity.loadingView: View
    get() = findViewById(R.id.loadingView)

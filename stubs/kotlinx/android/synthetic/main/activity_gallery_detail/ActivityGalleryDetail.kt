// Stand-in for Kotlin Android Extensions' synthetic views of layout activity_gallery_detail. Its
// compiler plugin is built for Gradle's embeddable compiler and does not load in
// kotlin-maven-plugin, so each view the app names is an extension property that finds it by id.
package kotlinx.android.synthetic.main.activity_gallery_detail

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.raldator.icon.changernew.R

/** The gallery list. Any RecyclerView subclass in the layout fits. */
val Activity.rcvDetail: RecyclerView
    get() = findViewById(R.id.rcvDetail)

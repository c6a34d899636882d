// Stand-in for the Fragmentation library (me.yokeyword), which no registry here serves: only the
// members this app calls. The app's activities only extend SupportActivity, so it adds nothing to
// AppCompatActivity.
package me.yokeyword.fragmentation

import androidx.appcompat.app.AppCompatActivity

/**
 * Base activity of the app's screens: an AppCompatActivity with nothing added.
 */
open class SupportActivity : AppCompatActivity()

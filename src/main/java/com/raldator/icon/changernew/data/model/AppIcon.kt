/*
 * Ties an icon string to a package name, with an optional drawable, a label and a check flag that
 * starts false.
 */
package com.raldator.icon.changernew.data.model

import android.graphics.drawable.Drawable

class AppIcon (val icon: String, var pkg: String, var appIcon: Drawable? = null, var label: String = "", var check: Boolean = false) {

}

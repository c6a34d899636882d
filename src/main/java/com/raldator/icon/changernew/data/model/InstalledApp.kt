/*
 * Holds an installed app's drawable icon, name and package name, with a label that can be
 * reassigned.
 */
package com.raldator.icon.changernew.data.model

import android.graphics.drawable.Drawable

class InstalledApp (val icon: Drawable, val name : String, val pkgName: String, var label: String)

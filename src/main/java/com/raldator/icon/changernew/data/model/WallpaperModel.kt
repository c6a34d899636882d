/*
 * Pairs an image string with a mutable check flag that starts false.
 */
package com.raldator.icon.changernew.data.model

class WallpaperModel (val image : String, var check: Boolean = false)

/*
 * Callback contract for a tap on a WallpaperModel item and its position.
 */
package com.raldator.icon.changernew.ui.interfaces

import com.raldator.icon.changernew.data.model.WallpaperModel

interface OnClickWallpaperInstallListener {
    fun onItemClick(item: WallpaperModel, position: Int)
}

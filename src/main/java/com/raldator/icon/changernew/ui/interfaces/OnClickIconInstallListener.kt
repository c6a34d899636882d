/*
 * Callbacks for an AppIcon at a position: item tap, add-icon tap and name edit.
 */
package com.raldator.icon.changernew.ui.interfaces

import com.raldator.icon.changernew.data.model.AppIcon

interface OnClickIconInstallListener {
    fun onItemClick(item: AppIcon, position: Int)

    fun onAddIconClick(item: AppIcon, position: Int)

    fun onEditNameClick(item: AppIcon, position: Int)
}

/*
 * Callback contract for a tap on a single ChildContent gallery item.
 */
package com.raldator.icon.changernew.ui.interfaces

import com.raldator.icon.changernew.data.model.model_parse.ChildContent

interface OnClickGalleryListener {
    fun onItemClick(item: ChildContent)
}

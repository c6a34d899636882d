/*
 * Holds one content entry as a BaseResponseModel. Most fields are fixed at construction, while
 * three nullable lists of preview images, wallpapers and WidgetItem values can be reassigned
 * later.
 */
package com.raldator.icon.changernew.data.model.model_parse

import com.raldator.icon.changernew.data.model.BaseResponseModel
import com.raldator.icon.changernew.data.model.WidgetItem

/**
 * Only the last three properties are var and nullable. As constructor properties they still count
 * in the generated equals, hashCode, toString and copy, so reassigning them changes equality.
 */
data class ChildContent(
    val _id: String,
    val apps: List<String>,
    val createdAt: String,
    val downloads: Int,
    val folder: String,
    val genres: List<String>,
    val isFree: Boolean,
    val numberIcon: Int,
    val preview: Int,
    val previewIpad: Int,
    val sort: Int,
    val title: String,
    val url: String,
    val wallpaper: Int,
    val wallpaperIpad: Int,
    val widgetBig: Int,
    val widgetMedium: Int,
    val widgetSmall: Int,
    var listPreviewImage: List<String>?,
    var listWallpaper: List<String>?,
    var listWidget: List<WidgetItem>?,
) : BaseResponseModel() {
    companion object {
        // Shared placeholder instance with empty strings/lists and -1 for numeric fields
        @JvmStatic
        val emptyContent: ChildContent = ChildContent(
            "", emptyList(), "", -1, "", emptyList(),
            false, -1, -1, -1, -1, "",
            "", -1, -1, -1, -1, -1,
            emptyList(), emptyList(), emptyList(),
        )
    }
}

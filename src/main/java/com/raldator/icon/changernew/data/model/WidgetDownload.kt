/*
 * Groups folder, category name, url and widget name, all of them mutable except folder.
 */
package com.raldator.icon.changernew.data.model

class WidgetDownload(val folder: String, var nameCat: String, var url: String, var nameWidget: String)

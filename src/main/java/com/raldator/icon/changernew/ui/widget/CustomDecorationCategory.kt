package com.raldator.icon.changernew.ui.widget

/**
 * Spacing for the home screen's Categories row: the same horizontal spacing as
 * CustomDecorationChildDetail.
 */
class CustomDecorationCategory(spacePx: Int) : CustomDecorationChildDetail(spacePx)

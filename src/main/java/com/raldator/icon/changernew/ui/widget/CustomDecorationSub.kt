package com.raldator.icon.changernew.ui.widget

/**
 * Spacing for the theme cards of a home screen section: the same horizontal spacing as
 * CustomDecorationChildDetail.
 */
class CustomDecorationSub(spacePx: Int) : CustomDecorationChildDetail(spacePx)

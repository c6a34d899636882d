package com.raldator.icon.changernew.appwidget

import com.raldator.icon.changernew.enum_.SizeWidget
import com.raldator.icon.changernew.ui.base.MyBaseWidget

/**
 * Photo widget provider for the 2x2 size.
 */
class MyWidget2x2 : MyBaseWidget() {
    override fun getSize(): SizeWidget = SizeWidget.SIZE_2X2
}

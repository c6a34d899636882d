package com.raldator.icon.changernew.appwidget

import com.raldator.icon.changernew.enum_.SizeWidget
import com.raldator.icon.changernew.ui.base.MyBaseWidget

/**
 * Photo widget provider for the 4x2 size.
 */
class MyWidget4x2 : MyBaseWidget() {
    override fun getSize(): SizeWidget = SizeWidget.SIZE_4X2
}

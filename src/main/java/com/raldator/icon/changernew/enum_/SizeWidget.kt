/*
 * Lists the three widget sizes: 2x2, 4x2 and 4x4.
 */
package com.raldator.icon.changernew.enum_

enum class SizeWidget{
    SIZE_2X2,
    SIZE_4X2,
    SIZE_4X4
}

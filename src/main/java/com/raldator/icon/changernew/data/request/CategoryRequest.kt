/*
 * Paged category query; appId and page size sit outside data-class equality.
 */
package com.raldator.icon.changernew.data.request

data class CategoryRequest(
    val category : String,
    var page:Int
) {
    val appId = "1"
    val numberItem = 10
}

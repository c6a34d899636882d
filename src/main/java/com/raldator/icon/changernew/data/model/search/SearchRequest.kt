/*
 * Search query by keyword and page; body fields stay outside data-class equality.
 */
package com.raldator.icon.changernew.data.model.search

data class SearchRequest(
    val keyword :String,
    var page:Int
) {
    var appId = 1
    val numberItem = 10

}

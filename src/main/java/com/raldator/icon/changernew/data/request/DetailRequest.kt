/*
 * Paged query keyed by a sort integer, with a fixed page size of 10.
 */
package com.raldator.icon.changernew.data.request

data class DetailRequest(
    val sort : Int,
    var page: Int
) {
    val appId = "1"
    val numberItem = 10

}

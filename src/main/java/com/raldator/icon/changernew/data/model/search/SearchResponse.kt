/*
 * Search result pairing parsed ChildContent items with a status string.
 */
package com.raldator.icon.changernew.data.model.search

import com.raldator.icon.changernew.data.model.model_parse.ChildContent

data class SearchResponse(
    var data: List<ChildContent>,
    val status: String
)

/*
 * Detail result pairing a list of ChildContent items with a status string.
 */
package com.raldator.icon.changernew.data.request

import com.raldator.icon.changernew.data.model.model_parse.ChildContent

data class DetailResponse(
    val data: List<ChildContent>,
    val status: String
)

/*
 * Response shape for a search call: a status string plus the ChildContent items, built on
 * BaseResponseModel.
 */
package com.raldator.icon.changernew.data.model.search

import com.raldator.icon.changernew.data.model.BaseResponseModel
import com.raldator.icon.changernew.data.model.model_parse.ChildContent

data class SearchListModel(
    val status: String,
    val data: List<ChildContent>
) : BaseResponseModel()

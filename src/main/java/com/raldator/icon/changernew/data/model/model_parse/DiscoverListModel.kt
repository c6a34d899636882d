/*
 * Wraps the discover list of ChildContent entries as a BaseResponseModel.
 */
package com.raldator.icon.changernew.data.model.model_parse

import com.raldator.icon.changernew.data.model.BaseResponseModel

data class DiscoverListModel(
    val discover: List<ChildContent>
) : BaseResponseModel()

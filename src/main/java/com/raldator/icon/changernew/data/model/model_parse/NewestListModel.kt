/*
 * Wraps ChildContent entries, held in newLest, as a BaseResponseModel.
 */
package com.raldator.icon.changernew.data.model.model_parse

import com.raldator.icon.changernew.data.model.BaseResponseModel

data class NewestListModel(
    val newLest: List<ChildContent>
): BaseResponseModel()

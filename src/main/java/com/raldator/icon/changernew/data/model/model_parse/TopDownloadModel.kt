/*
 * Wraps the downloads list of ChildContent entries as a BaseResponseModel.
 */
package com.raldator.icon.changernew.data.model.model_parse

import com.raldator.icon.changernew.data.model.BaseResponseModel

data class TopDownloadModel(
    val downloads: List<ChildContent>
) : BaseResponseModel()

package com.raldator.icon.changernew.data.model.model_parse

import com.raldator.icon.changernew.data.model.BaseResponseModel

/**
 * Marks the search row of the home list; it carries no data of its own.
 */
class SearchModel : BaseResponseModel()

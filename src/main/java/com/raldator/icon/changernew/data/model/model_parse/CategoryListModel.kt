/*
 * Wraps a list of Category values as a data-class response model extending BaseResponseModel.
 */
package com.raldator.icon.changernew.data.model.model_parse

import com.raldator.icon.changernew.data.model.BaseResponseModel
import com.raldator.icon.changernew.data.model.Category

data class CategoryListModel (
  val category: List<Category>
): BaseResponseModel()

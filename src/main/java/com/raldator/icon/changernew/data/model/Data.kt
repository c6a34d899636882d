package com.raldator.icon.changernew.data.model

import com.raldator.icon.changernew.data.model.model_parse.ChildContent

/**
 * All four lists are non-null, and equality compares uid plus every list.
 */
data class Data(val uid: Int, val categories: List<Category>, val discover: List<ChildContent>, val downloads: List<ChildContent>, val newlest: List<ChildContent>)

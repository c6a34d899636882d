/*
 * Pairs one Data value with a status string, with value equality from the data class.
 */
package com.raldator.icon.changernew.data.model

data class DataPackResponse(val data: Data, val status: String)

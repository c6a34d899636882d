/*
 * An open class with no members, so any class extending it gains only its type.
 */
package com.raldator.icon.changernew.data.model

open class BaseResponseModel {

}

/*
 * Immutable category record whose equality and copy cover id, image, name and order.
 */
package com.raldator.icon.changernew.data.model

data class Category(val _id: String, val image: String, val name: String, val order: Int)

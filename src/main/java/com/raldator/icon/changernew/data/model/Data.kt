/*
 * Room entity stored in the table "data" and keyed by uid, holding the category list and three
 * ChildContent lists in one row.
 */
package com.raldator.icon.changernew.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.raldator.icon.changernew.data.model.model_parse.ChildContent

@Entity(tableName = "data")
data class Data(@PrimaryKey val uid: Int, val categories: List<Category>, val discover: List<ChildContent>, val downloads: List<ChildContent>, val newlest: List<ChildContent>)

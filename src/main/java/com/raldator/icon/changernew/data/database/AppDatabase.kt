/*
 * Room database with one table of Data rows. DataMainDao reads, clears and writes that table, and
 * DataConverters let Room store Data's list fields by turning each list into Gson JSON text for a
 * single column and back. The database class only exposes the DAO.
 */
package com.raldator.icon.changernew.data.database

import androidx.room.Dao
import androidx.room.Database
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RoomDatabase
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.raldator.icon.changernew.data.model.Category
import com.raldator.icon.changernew.data.model.Data
import com.raldator.icon.changernew.data.model.model_parse.ChildContent

/**
 * Holds the last home response, so the home screen has something to show before the network answers.
 */
@Database(entities = [Data::class], version = 1, exportSchema = false)
@TypeConverters(DataConverters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun dataMainDao(): DataMainDao
}

@Dao
interface DataMainDao {
    /**
     * Returns null when the table is empty. With no ORDER BY, if the table holds several rows,
     * which one comes back is not fixed.
     */
    @Query("SELECT * FROM data LIMIT 1")
    fun getAllDataResponse(): Data?

    @Query("DELETE FROM data")
    fun delete()

    /**
     * A row with the same primary key is overwritten instead of making the insert fail.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(data: Data)
}

/**
 * Stores Data's lists as JSON text.
 */
class DataConverters {
    private val gson = Gson()

    @TypeConverter
    fun fromCategories(list: List<Category>): String = gson.toJson(list)

    /**
     * The anonymous TypeToken keeps the element type that erasure would drop; without it Gson
     * would build a list of maps instead of Category objects.
     */
    @TypeConverter
    fun toCategories(json: String): List<Category> =
        gson.fromJson(json, object : TypeToken<List<Category>>() {}.type)

    @TypeConverter
    fun fromContents(list: List<ChildContent>): String = gson.toJson(list)

    @TypeConverter
    fun toContents(json: String): List<ChildContent> =
        gson.fromJson(json, object : TypeToken<List<ChildContent>>() {}.type)
}

/*
 * A Room data-access interface for the NotificationMessage table. It reads rows by title, deletion
 * flag or id list, flags rows as deleted, and inserts and removes them. All methods are
 * synchronous, so Room expects them to run off the main thread.
 */
package com.renlelor.roomDb.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.renlelor.roomDb.dbModel.NotificationMessage

@Dao
interface NotificationDao {


    @Query("SELECT * FROM NotificationMessage")
    fun getAll(): List<NotificationMessage>

    @Query("SELECT * FROM NotificationMessage WHERE title = :title")
    fun getUserChats(title: String?): List<NotificationMessage>
    @Query("SELECT * FROM NotificationMessage WHERE isDeleted = :status")
    fun getDeletedMsg(status: Boolean): List<NotificationMessage>

    /**
     * Ids autoincrement, so the highest id is the newest row for the title. Returns null when the
     * title has no rows.
     */
    @Query("select * from NotificationMessage where title = :title order by id desc limit 1")
    fun getLastEntry(title: String): NotificationMessage?

    @Query("select * from NotificationMessage where title = :title order by id limit 1")
    fun getOne(title: String): NotificationMessage

    @Query(
        "SELECT * FROM NotificationMessage WHERE id IN (:dataIds)"
    )
    /**
     * An empty array yields an empty list.
     */
    fun loadAllByIds(dataIds: IntArray): List<NotificationMessage>

    /**
     * Returns how many rows changed, which is 0 when no row has that id.
     */
    @Query("update NotificationMessage set isDeleted = :status where id = :id ")
    fun markItDeleted(id:Int,status:Boolean):Int

    @Insert
    fun insertAll(vararg model: NotificationMessage)

    /**
     * Returns the new row id. An id of 0 lets autoGenerate assign it.
     */
    @Insert
    fun insert(model: NotificationMessage): Long

    /**
     * Rows are matched by primary key only.
     */
    @Delete
    fun delete(model: NotificationMessage)

    @Query("DELETE FROM NotificationMessage")
    fun deleteAllMessages()

}

/*
 * A Room data-access interface for QuickReply rows: insert, delete by primary key, load all, or
 * load those whose ids are in a given array.
 */
package com.renlelor.roomDb.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.renlelor.roomDb.dbModel.QuickReply

@Dao
interface QuickReplyDao {

    @Insert
    fun insertAll(vararg model: QuickReply)

    @Delete
    fun delete(model: QuickReply)

    @Query("SELECT * FROM QuickReply")
    fun getAll(): List<QuickReply>

    @Query(
        "SELECT * FROM QuickReply WHERE id IN (:dataIds)"
    )
    fun loadAllByIds(dataIds: IntArray): List<QuickReply>
}

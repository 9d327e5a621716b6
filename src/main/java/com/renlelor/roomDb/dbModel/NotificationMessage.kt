/*
 * A Room entity for one captured notification message. Room builds rows through the full
 * constructor. Both @Ignore constructors pass id 0 so an id is assigned on insert, and the shorter
 * one sets isDeleted to false.
 */
package com.renlelor.roomDb.dbModel

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity
data class NotificationMessage(
    @PrimaryKey(autoGenerate = true)
    var id: Int,
    val title: String,
    val content: String,
    val packageName: String,
    val date:Long,
    val isDeleted:Boolean
) {
    @Ignore
    constructor(
        title: String,
        content: String,
        packageName: String,
        date: Long
    ) : this(0, title, content, packageName,date,false)
    @Ignore
    constructor(
        title: String,
        content: String,
        packageName: String,
        date: Long,
        isDeleted: Boolean
    ) : this(0, title, content, packageName,date,isDeleted)
}

/*
 * A Room entity storing one nullable quick-reply text. The secondary constructor passes id 0 so an
 * id is generated on insert.
 */
package com.renlelor.roomDb.dbModel

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity
data class QuickReply(@PrimaryKey(autoGenerate = true)
                      var id: Int, val textMsg: String?) {

@Ignore
    constructor(msg: String) : this(0,msg)
}

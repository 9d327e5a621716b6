/*
 * Defines the Room database with the NotificationMessage and QuickReply tables. It hands out one
 * shared instance through AppDatabase(context). The instance is built lazily on the first call,
 * and any version mismatch wipes and recreates the tables instead of migrating them.
 */
package com.renlelor.roomDb

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.renlelor.roomDb.dao.NotificationDao
import com.renlelor.roomDb.dao.QuickReplyDao
import com.renlelor.roomDb.dbModel.NotificationMessage
import com.renlelor.roomDb.dbModel.QuickReply

@Database(
    entities = [NotificationMessage::class, QuickReply::class],
    version = 2,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun NotificationDao(): NotificationDao
    abstract fun QuickReplyDao(): QuickReplyDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null
        private val LOCK = Any()

        operator fun invoke(context: Context) = instance ?: synchronized(LOCK) {
            instance ?: buildDatabase(context).also { instance = it }
        }

        private fun buildDatabase(context: Context) =
            Room.databaseBuilder(
                context,
                AppDatabase::class.java, "whatsdelete.db"
            ).fallbackToDestructiveMigration().build()
    }
}

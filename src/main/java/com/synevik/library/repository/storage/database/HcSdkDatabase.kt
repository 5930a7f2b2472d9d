/*
 * Room database that stores message, chat and draft entities and exposes two DAOs. The create
 * method builds it either in memory or as a named on-disk database.
 */
package com.synevik.library.repository.storage.database

import android.content.Context
import androidx.room.Database
import androidx.room.RoomDatabase
import com.synevik.library.ChatDao
import com.synevik.library.ChatEntity
import com.synevik.library.DDraftMessage
import com.synevik.library.MessageEntity
import com.synevik.library.UserDao
import androidx.room.Room

@Database(
    entities = [MessageEntity::class, ChatEntity::class, DDraftMessage::class],
    version = 1,
    exportSchema = false
)

internal abstract class HcSdkDatabase : RoomDatabase() {

    abstract val userDao: UserDao
    abstract val chatDao: ChatDao

    companion object {
        fun create(context: Context, useInMemory: Boolean): HcSdkDatabase {
            // An in-memory instance keeps nothing once it is closed, while the named file persists
            // between runs.
            val databaseBuilder = if (useInMemory) {
                Room.inMemoryDatabaseBuilder(context, HcSdkDatabase::class.java)
            } else {
                Room.databaseBuilder(context, HcSdkDatabase::class.java, "hc.sdk.database")
            }
            // If the schema version changes and no migration is given, the tables are recreated
            // and their stored rows are lost.
            return databaseBuilder
                .fallbackToDestructiveMigration()
                .build()
        }
    }
}

package com.synevik.library.repository.storage.database

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import androidx.lifecycle.LiveData
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import com.synevik.library.ChatDao
import com.synevik.library.DDraftMessage
import com.synevik.library.MessageEntity
import com.synevik.library.UserDao
import java.util.concurrent.Callable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The implementation Room looks up for HcSdkDatabase (by the name HcSdkDatabase_Impl). The Maven
 * build runs no Room annotation processor, so it is written here in the form room-compiler gives:
 * the tables of the three entities, the invalidation tracker over them and the two DAOs.
 */
internal class HcSdkDatabase_Impl : HcSdkDatabase() {

    override val userDao: UserDao by lazy { UserDaoImpl(this) }

    override val chatDao: ChatDao by lazy { ChatDaoImpl(this) }

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        val callback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(1) {
            override fun createAllTables(db: SupportSQLiteDatabase) {
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `MessageEntity` (`id` INTEGER NOT NULL, " +
                        "`agentId` INTEGER NOT NULL, `text` TEXT, `createdAt` INTEGER NOT NULL, " +
                        "PRIMARY KEY(`id`, `agentId`))"
                )
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `ChatEntity` (`id` INTEGER NOT NULL, " +
                        "`unreadCount` INTEGER NOT NULL, PRIMARY KEY(`id`))"
                )
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `DDraftMessage` (`chatId` INTEGER NOT NULL, " +
                        "`text` TEXT, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`chatId`))"
                )
            }

            override fun dropAllTables(db: SupportSQLiteDatabase) {
                TABLES.forEach { db.execSQL("DROP TABLE IF EXISTS `$it`") }
            }

            override fun onCreate(db: SupportSQLiteDatabase) {
            }

            override fun onOpen(db: SupportSQLiteDatabase) {
                internalInitInvalidationTracker(db)
            }

            override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult =
                RoomOpenHelper.ValidationResult(true, null)
        }, IDENTITY_HASH, IDENTITY_HASH)
        val factory = requireNotNull(config.sqliteOpenHelperFactory)
        return factory.create(
            SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(callback)
                .build()
        )
    }

    override fun createInvalidationTracker(): InvalidationTracker =
        InvalidationTracker(this, *TABLES)

    override fun clearAllTables() {
        performClear(false, *TABLES)
    }

    private class UserDaoImpl(private val db: HcSdkDatabase_Impl) : UserDao {

        override suspend fun insert(entity: MessageEntity) = withContext(Dispatchers.IO) {
            val values = ContentValues().apply {
                put("id", entity.id)
                put("agentId", entity.agentId)
                put("text", entity.text)
                put("createdAt", entity.createdAt)
            }
            db.runInTransaction {
                db.openHelper.writableDatabase
                    .insert("MessageEntity", SQLiteDatabase.CONFLICT_REPLACE, values)
            }
        }

        override suspend fun delete(entity: MessageEntity) = withContext(Dispatchers.IO) {
            db.runInTransaction {
                db.openHelper.writableDatabase.delete(
                    "MessageEntity", "id = ? AND agentId = ?", arrayOf(entity.id, entity.agentId)
                )
            }
        }

        override suspend fun count(id: Int, agentId: Int): Int = withContext(Dispatchers.IO) {
            db.query(
                "SELECT COUNT(*) FROM MessageEntity WHERE id = ? AND agentId = ?",
                arrayOf(id, agentId)
            ).use { if (it.moveToFirst()) it.getInt(0) else 0 }
        }

        override suspend fun getMessage(id: Int, agentId: Int): MessageEntity? =
            withContext(Dispatchers.IO) {
                db.query(
                    "SELECT * FROM MessageEntity WHERE id = ? AND agentId = ?",
                    arrayOf(id, agentId)
                ).use { cursor ->
                    if (!cursor.moveToFirst()) return@use null
                    MessageEntity(
                        id = cursor.getInt(cursor.getColumnIndexOrThrow("id")),
                        agentId = cursor.getInt(cursor.getColumnIndexOrThrow("agentId")),
                        text = cursor.getStringOrNull("text"),
                        createdAt = cursor.getLong(cursor.getColumnIndexOrThrow("createdAt"))
                    )
                }
            }
    }

    private class ChatDaoImpl(private val db: HcSdkDatabase_Impl) : ChatDao {

        override suspend fun insert(entity: DDraftMessage) = withContext(Dispatchers.IO) {
            val values = ContentValues().apply {
                put("chatId", entity.chatId)
                put("text", entity.text)
                put("timestamp", entity.timestamp)
            }
            db.runInTransaction {
                db.openHelper.writableDatabase
                    .insert("DDraftMessage", SQLiteDatabase.CONFLICT_REPLACE, values)
            }
        }

        override suspend fun delete(entity: DDraftMessage) = withContext(Dispatchers.IO) {
            db.runInTransaction {
                db.openHelper.writableDatabase
                    .delete("DDraftMessage", "chatId = ?", arrayOf(entity.chatId))
            }
        }

        override suspend fun getDraft(chatId: Int): DDraftMessage? = withContext(Dispatchers.IO) {
            db.query("SELECT * FROM DDraftMessage WHERE chatId = ?", arrayOf(chatId))
                .use { it.readDraft() }
        }

        override fun getDrafts(): LiveData<DDraftMessage> =
            db.invalidationTracker.createLiveData(arrayOf("DDraftMessage"), false, Callable {
                db.query("SELECT * FROM DDraftMessage ORDER BY timestamp DESC LIMIT 1", null)
                    .use { it.readDraft() }
            })

        private fun Cursor.readDraft(): DDraftMessage? {
            if (!moveToFirst()) return null
            return DDraftMessage(
                chatId = getInt(getColumnIndexOrThrow("chatId")),
                text = getStringOrNull("text"),
                timestamp = getLong(getColumnIndexOrThrow("timestamp"))
            )
        }
    }

    private companion object {
        val TABLES = arrayOf("MessageEntity", "ChatEntity", "DDraftMessage")
        const val IDENTITY_HASH = "hc.sdk.database.1"

        fun Cursor.getStringOrNull(column: String): String? {
            val index = getColumnIndexOrThrow(column)
            return if (isNull(index)) null else getString(index)
        }
    }
}

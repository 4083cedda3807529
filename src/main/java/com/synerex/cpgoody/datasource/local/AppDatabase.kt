/*
 * Room database holding the Token table, built lazily as one process-wide instance. The volatile
 * field is checked once, then again inside the lock, so concurrent callers build at most one
 * database. destroyInstance only drops the reference, so the next getInstance builds a fresh one.
 */
package com.synerex.cpgoody.datasource.local

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.synerex.cpgoody.BuildConfig
import com.synerex.cpgoody.config.DATABASE_NAME
import com.synerex.cpgoody.feature.auth.Token

/**
 * The schema version tracks the app version code, and with destructive fallback any release that
 * raises it wipes the stored token on upgrade.
 */
@Database(
    entities = [Token::class],
    exportSchema = false,
    version = BuildConfig.VERSION_CODE
)
abstract class AppDatabase : RoomDatabase() {
    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase {
            return instance ?: synchronized(this) {
                instance ?: buildDatabase(context).also { instance = it }
            }
        }

        private fun buildDatabase(context: Context): AppDatabase {
            return Room.databaseBuilder(context, AppDatabase::class.java, DATABASE_NAME)
                .fallbackToDestructiveMigration()
                .build()
        }

        fun destroyInstance() {
            instance = null
        }
    }

    abstract fun tokenDao(): TokenDao
}

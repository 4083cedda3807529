/*
 * Room access to the user_pref table, used as a one-row token store: the read returns the first
 * row or null, an insert replaces a row with the same key, and the delete clears every row.
 */
package com.synerex.cpgoody.datasource.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.synerex.cpgoody.feature.auth.Token

@Dao
interface TokenDao {
    @Query("SELECT * FROM user_pref LIMIT 1")
    fun getToken(): Token?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun setToken(token: Token)

    @Query("Delete FROM user_pref")
    fun deleteToken()
}

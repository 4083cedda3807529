/*
 * Checks AuthRepository over an in-memory Room database and the app preferences. Main-thread
 * queries are allowed because runBlocking drives the suspend calls on the test thread. The
 * database is closed after each test.
 */
package com.synerex.cpgoody.feature.auth

import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import com.synerex.cpgoody.datasource.local.AppDatabase
import com.synerex.cpgoody.datasource.remote.ApiService
import com.synerex.cpgoody.datasource.remote.ApiUrl
import com.synerex.cpgoody.utility.firebaseToken
import com.synerex.cpgoody.utility.getAppPreferences
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthRepositoryTest {

    private val context = RuntimeEnvironment.getApplication()
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()

    /**
     * Properties and init blocks run in declaration order, so ApiUrl has a base URL before the
     * repository below builds AuthService.
     */
    init {
        ApiUrl.baseUrl = "http://localhost/"
    }

    private val repository = AuthRepository(
        AuthLocalDataSource(db.tokenDao(), context.getAppPreferences()),
        ApiService().provideService(AuthService::class.java)
    )

    @After
    fun tearDown() = db.close()

    @Test
    fun storedTokenIsReplacedAndCleared() = runBlocking {
        assertNull(repository.getToken())
        // Two updates leave only the later token, so the store holds one token rather than a
        // history.
        repository.updateToken(Token("first", "bearer", 0L))
        repository.updateToken(Token("second", "bearer", 60L))
        assertEquals(Token("second", "bearer", 60L), repository.getToken())
        // clearToken returns a Job; join waits for the delete to finish before the read.
        repository.clearToken().join()
        assertNull(repository.getToken())
    }

    @Test
    fun savedFirebaseTokenIsReturnedWithoutAskingFirebase() = runBlocking {
        context.getAppPreferences().firebaseToken = "saved"
        assertEquals("saved", repository.getFirebaseToken())
    }
}

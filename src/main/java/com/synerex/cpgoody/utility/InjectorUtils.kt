/*
 * Wires the auth objects by hand. provideAuthFactory builds an AuthRepository from two sources: a
 * local one made of the database token DAO and the app preferences, and a remote AuthService from
 * ApiService. It then wraps the repository in an AuthViewModelFactory. Each call builds a new
 * repository and a new ApiService.
 */
package com.synerex.cpgoody.utility

import android.content.Context

import com.synerex.cpgoody.datasource.local.AppDatabase
import com.synerex.cpgoody.datasource.remote.ApiService
import com.synerex.cpgoody.feature.auth.AuthLocalDataSource
import com.synerex.cpgoody.feature.auth.AuthRepository
import com.synerex.cpgoody.feature.auth.AuthService
import com.synerex.cpgoody.feature.auth.AuthViewModelFactory

object InjectorUtils {
    fun provideAuthViewModelFactory() {}

    fun provideAuthFactory(context: Context): AuthViewModelFactory {
        val authRepository = provideAuthRepository(context)
        return AuthViewModelFactory(authRepository)
    }

    fun provideAuthRepository(context: Context): AuthRepository {
        val authLocalDataSource = AuthLocalDataSource(
            AppDatabase.getInstance(context).tokenDao(),
            context.getAppPreferences()
        )

        return AuthRepository(
            authLocalDataSource,
            ApiService().provideService(AuthService::class.java)
        )
    }
}

package com.synerex.cpgoody.feature.activity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.synerex.cpgoody.datasource.remote.ApiService

/**
 * Builds the view model with a repository over a new service, as InjectorUtils does.
 */
class ActivityViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        ActivityViewModel(ActivityRepository(ApiService().provideService(ActivityService::class.java))) as T
}

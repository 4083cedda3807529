package com.synerex.cpgoody.feature.company

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.synerex.cpgoody.datasource.remote.ApiService

/**
 * Builds the view model with a repository over a new service, as InjectorUtils does.
 */
class BusinessGroupsViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        BusinessGroupsViewModel(BusinessGroupsRepository(ApiService().provideService(BusinessGroupsService::class.java))) as T
}

package com.synerex.cpgoody.feature.compare

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.synerex.cpgoody.datasource.remote.ApiService

/**
 * Builds the view model with a repository over a new service, as InjectorUtils does.
 */
class BeforeAfterViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        BeforeAfterViewModel(BeforeAfterRepository(ApiService().provideService(BeforeAfterService::class.java))) as T
}

package com.synerex.cpgoody.feature.mental

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.synerex.cpgoody.datasource.remote.ApiService

/**
 * Builds the view model with a repository over a new service, as InjectorUtils does.
 */
class MentalViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        MentalViewModel(MentalRepository(ApiService().provideService(MentalService::class.java))) as T
}

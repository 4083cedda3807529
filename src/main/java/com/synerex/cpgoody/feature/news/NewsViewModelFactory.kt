package com.synerex.cpgoody.feature.news

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.synerex.cpgoody.datasource.remote.ApiService

/**
 * Builds the view model with a repository over a new service, as InjectorUtils does.
 */
class NewsViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        NewsViewModel(NewsRepository(ApiService().provideService(NewsService::class.java))) as T
}

package com.synerex.cpgoody.feature.activity.record

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.synerex.cpgoody.datasource.remote.ApiService
import com.synerex.cpgoody.feature.activity.ActivityService

/**
 * Builds the view model with a repository over a new service, as InjectorUtils does.
 */
class RecordViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        RecordViewModel(RecordRepository(ApiService().provideService(ActivityService::class.java))) as T
}

/*
 * Runs news repository calls for the view: each suspend method launches the call on the IO
 * dispatcher in viewModelScope, waits for it with join, sends failures to onHandleError and
 * returns a value captured inside the coroutine.
 */
package com.synerex.cpgoody.feature.news

import androidx.lifecycle.viewModelScope

import com.synerex.cpgoody.datasource.BaseViewModel
import com.synerex.cpgoody.helper.uri.RealUri

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NewsViewModel(private var  newsRepo: NewsRepository) : BaseViewModel() {



    suspend fun removeNews(newsId :Int): Boolean {
        var isSuccess = false
        // Because of join, the caller waits until the launched call has set isSuccess, so the
        // returned flag matches the response.
        viewModelScope.launch(Dispatchers.IO) {
            val response = newsRepo.removeNews(newsId)
            isSuccess = response.isSuccessful()
            if (!response.isSuccessful()){
                onHandleError(response.statusCode, response.message)
            }

        }.join()
        return isSuccess
    }

    suspend fun sendImageToJoinActivity(newsId : Int, remark : String, imagePath : RealUri) : String? {
        var message : String? = null
        viewModelScope.launch(Dispatchers.IO) {
            val response = newsRepo.sendImageToJoinActivity(newsId, remark, imagePath)
            // The message comes from the response data even on failure, and is null when the data
            // is absent.
            message = response.data?.message
            if (!response.isSuccessful()) {
                onHandleError(response.statusCode, response.message)
            }
        }.join()
        return message
    }



}

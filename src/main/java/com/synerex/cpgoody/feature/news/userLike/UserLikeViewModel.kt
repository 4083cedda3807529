/*
 * Fetches the users who liked a news item and exposes the repository's Result through LiveData.
 * loadgetLike starts a coroutine on the IO dispatcher that calls UserLikeRepository.getLike with
 * the news id. A successful Result is moved to the main dispatcher and stored in the holder
 * returned by getuserlike. Any other result goes to onHandleError with its status code and
 * message, and that holder is left unchanged.
 */
package com.synerex.cpgoody.feature.news.userLike

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.synerex.cpgoody.datasource.BaseViewModel
import com.synerex.cpgoody.datasource.Result
import com.synerex.cpgoody.feature.news.News

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UserLikeViewModel(private val userLikeRepo: UserLikeRepository) : BaseViewModel() {

    private val _feed = MutableLiveData<ArrayList<News>>()
    private val _userlike = MutableLiveData<Result<BodyUserLike>>()
    private val _userlikeItem = MutableLiveData<ArrayList<UsersLikeItem>>()
    fun getuserlike(): MutableLiveData<Result<BodyUserLike>> = _userlike
    fun getuserlikeImtem(): MutableLiveData<ArrayList<UsersLikeItem>> =
        _userlikeItem


    private fun getlikes(id_news:Int) = viewModelScope.launch(Dispatchers.IO) {
        val result = userLikeRepo.getLike(id_news)
        if (result.isSuccessful) {
            // post the data to the main thread
            postLikeData(result)
        } else {
            // handle the failure of the network request
            onHandleError(result.statusCode, result.message)
        }
    }


    private fun postFeedData(feed: ArrayList<News>) = viewModelScope.launch(Dispatchers.Main) {
        _feed.value = feed
    }

    /**
     * Switches to the main dispatcher because LiveData.value may only be assigned on the main
     * thread, and getlikes runs on the IO dispatcher.
     */
    private fun postLikeData(userLike: Result<BodyUserLike>) = viewModelScope.launch(Dispatchers.Main) {
        _userlike.value = userLike
    }

    private fun postLikeIitemData(usersLike: ArrayList<UsersLikeItem>) = viewModelScope.launch(Dispatchers.Main) {
        _userlikeItem.value = usersLike
    }


    fun loadgetLike(id_news: Int) {
        getlikes(id_news)
    }

    override fun onCleared() {
        _feed.postValue(null)
        super.onCleared()
    }

    fun refreshFeed() {}

}

/*
 * Holds the news feed, like and post-creation results as LiveData for the UI. Each public trigger
 * starts a repository call on the IO dispatcher. On success the data goes to a private setter,
 * which switches to the Main dispatcher before assigning the value. On failure the status code and
 * message go to onHandleError instead, and no LiveData is updated. Both feed loads use the same
 * getFeed call and differ only in which LiveData receives the list.
 */
package com.synerex.cpgoody.feature.news

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import com.synerex.cpgoody.datasource.BaseViewModel
import com.synerex.cpgoody.datasource.Result
import com.synerex.cpgoody.helper.uri.RealUri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FeedViewModel(
    private val newsRepo: NewsRepository
) : BaseViewModel() {

    private val _feed = MutableLiveData<ArrayList<News>?>()
    private val _refreshlike = MutableLiveData<ArrayList<News>?>()
    private val _like = MutableLiveData<Result<JsonObject>>()
    private val _createNew = MutableLiveData<Result<CreateNewsResponse>>()


    val feed: MutableLiveData<ArrayList<News>?>
        get() = _feed

    fun getlike(): MutableLiveData<Result<JsonObject>> = _like

    val refreshlike: MutableLiveData<ArrayList<News>?>
        get() = _refreshlike

    val createNew: MutableLiveData<Result<CreateNewsResponse>>
        get() = _createNew


    /**
     * Fetches the like result for one news id and publishes the whole Result to _like, so
     * observers get the status along with the JSON body.
     */
    private fun getlikes(
        id_news: Int,
    ): Job = viewModelScope.launch(Dispatchers.IO) {
        val result = newsRepo.getLike(id_news)
        when (result.isSuccessful) {
            true -> {
                postLikeData(result)
            }
            else -> if (!result.isSuccessful) {
                onHandleError(result.statusCode, result.message)
            }
        }
    }

    private fun loadFeed(
        num: Int,
    ): Job = viewModelScope.launch(Dispatchers.IO) {
        val result = newsRepo.getFeed()
        when (result.isSuccessful) {
            true -> {
                // A num of 2, which refreshLike passes, sends the list to _refreshlike. Any other
                // value sends it to _feed; refreshFeed passes 1.
                when (num) {
                    2 -> {
                        postRefreshData(result.data?.feedList)
                    }
                    else -> {
                        postFeedData(result.data?.feedList)
                    }
                }
            }
            else -> if (!result.isSuccessful) {
                onHandleError(result.statusCode, result.message)
            }
        }
    }

    /**
     * Suspends the caller until the launched job completes, because of the join. The 10-second
     * delay therefore holds the caller for at least that long, and a failure result also ends the
     * wait, after onHandleError runs.
     */
    suspend fun createNews(
        newsType: Int,
        content: String,
        imageUri: RealUri? = null,
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            delay(10000) // wait 10 sec before posting
            val result = newsRepo.createNews(newsType, content, imageUri)
            when (result.isSuccessful) {
                false -> {
                    onHandleError(result.statusCode, result.message)
                }
                else -> postCreateData(result)
            }
        }.join() // wait executed result before continue
    }

    //--------------------
    // data setter
    //--------------------

    private fun postRefreshData(feed: ArrayList<News>?) = viewModelScope.launch(Dispatchers.Main) {
        // Setting value directly must happen on the main thread, which is why every setter
        // launches on Dispatchers.Main.
        _refreshlike.value = feed
    }

    private fun postFeedData(feed: ArrayList<News>?) = viewModelScope.launch(Dispatchers.Main) {
        _feed.value = feed
    }

    private fun postLikeData(like: Result<JsonObject>) = viewModelScope.launch(Dispatchers.Main) {
        _like.value = like
    }

    private fun postCreateData(result: Result<CreateNewsResponse>) = viewModelScope.launch(Dispatchers.Main) {
        _createNew.value = result
    }

    //--------------------
    // Utility function to access private functions
    //--------------------

    fun loadgetLike(id_news: Int) {
        getlikes(id_news)
    }

    fun refreshFeed() {
        loadFeed(1)
    }

    fun refreshLike() {
        loadFeed(2)
    }

    /**
     * Posts null to the feed before the base cleanup, so any observer still attached last sees an
     * empty feed.
     */
    override fun onCleared() {
        _feed.postValue(null)
        super.onCleared()
    }
}

/*
 * Loads and changes mental posts, their likes and their comments through MentalRepository, and
 * publishes each response to LiveData for the UI. Every request runs in viewModelScope on
 * Dispatchers.IO. On success, the data goes to a private post helper that sets the matching
 * LiveData on Dispatchers.Main. On failure, BaseViewModel's onHandleError gets the status code and
 * message. Public entry points are fire-and-forget wrappers around private loaders.
 * createNewsMental and deleteMental are suspend functions that wait for their IO job and return
 * whether the call succeeded.
 */
package com.synerex.cpgoody.feature.mental

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.google.gson.JsonObject
import com.synerex.cpgoody.datasource.BaseViewModel
import com.synerex.cpgoody.datasource.Result
import com.synerex.cpgoody.feature.mental.model.BodyMantalCommentModel
import com.synerex.cpgoody.feature.mental.model.BodyUserLike
import com.synerex.cpgoody.helper.uri.RealUri

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MentalViewModel(private val mentalRepo: MentalRepository) : BaseViewModel() {

    /**
     * Holds the list delivered by refreshLike, kept apart from _feed so a refresh can be observed
     * separately from a regular feed load.
     */
    private val _refreshListFeedData = MutableLiveData<ArrayList<MentalsItem>>()
    private val _feed = MutableLiveData<ArrayList<MentalsItem>>()
    private val _like = MutableLiveData<JsonObject>()
    private val _sendCommentData = MutableLiveData<JsonObject>()
    private val _createNewsMental = MutableLiveData<JsonObject>()
    private val _removeNewsMental = MutableLiveData<JsonObject>()
    private val _sendDeleteComment = MutableLiveData<JsonObject>()
    /**
     * These two hold the repository Result object itself, not only its data, so observers also
     * receive its success flag and status code.
     */
    private val _userlike = MutableLiveData<Result<BodyUserLike>>()
    private val _commentUserShow = MutableLiveData<Result<BodyMantalCommentModel>>()


    /**
     * Each getter returns the same backing MutableLiveData instance, so an observer registered
     * through it sees every later post.
     */
    val refreshListFeed: MutableLiveData<ArrayList<MentalsItem>> get() {
        return _refreshListFeedData
    }

    val feed: MutableLiveData<ArrayList<MentalsItem>> get() {
        return _feed
    }

    val like: MutableLiveData<JsonObject> get() {
        return _like
    }

    val userlike: MutableLiveData<Result<BodyUserLike>> get() {
        return _userlike
    }

    val commentlistShow: MutableLiveData<Result<BodyMantalCommentModel>> get() {
        return _commentUserShow
    }

    val sendCommentDataShow: MutableLiveData<JsonObject> get() {
        return _sendCommentData
    }

    val createNewsMental: MutableLiveData<JsonObject> get() {
        return _createNewsMental
    }

    fun getDelete(): MutableLiveData<JsonObject> {
        return _sendDeleteComment
    }

    val removeMentals: MutableLiveData<JsonObject> get() {
        return _removeNewsMental
    }

    // num 2 posts the loaded list to the refresh list, any other value to the feed
    private fun loadFeed(num: Int) = viewModelScope.launch(Dispatchers.IO) {
        val result = mentalRepo.getFeed()
        if (result.isSuccessful) {
            // A successful response without data also goes to onHandleError, with the status code
            // and the string form of the null data.
            result.data?.let {
                // A successful response whose mentals is null gives an empty list.
                val list = it.mentals ?: arrayListOf()
                if (num ==2 )postRefreshListFeedData(list) else postFeedData(list)
            } ?: onHandleError(result.statusCode, result.data.toString())
        } else onHandleError(result.statusCode, result.message)
    }

    private fun loaduserliked(mentalId: Int) = viewModelScope.launch(Dispatchers.IO) {
        val result = mentalRepo.getLike(mentalId)
        if (result.isSuccessful) {
            result.data?.let {
                postLikeData(it)
            } ?: onHandleError(result.statusCode, result.data.toString())
        } else onHandleError(result.statusCode, result.message)
    }

    private fun getUserlikesList(id_news:Int) = viewModelScope.launch(Dispatchers.IO) {
        val result = mentalRepo.getUserLike(id_news)
        // Only failures reach onHandleError here; a successful Result is posted whole even when
        // its data is null.
        if (result.isSuccessful) {
            postLikeListData(result)
        } else onHandleError(result.statusCode, result.message)
    }

    private fun getUserCommentListShow(id_news:Int) = viewModelScope.launch(Dispatchers.IO) {
        val result = mentalRepo.getUserCommentShowFeed(id_news)
        if (result.isSuccessful) {
            postCommentListData(result)
        } else onHandleError(result.statusCode, result.message)
    }



    /**
     * The launched job is not awaited, so the caller learns the outcome only through
     * sendCommentDataShow or the error handler.
     */
    fun createComment(mentalId: Int, content: String,imageUri:RealUri?= null) {
        var isSuccess = false
        viewModelScope.launch(Dispatchers.IO) {
            val result = mentalRepo.createCmmnet(mentalId, content,imageUri)
            isSuccess = result.isSuccessful
            if (!isSuccess) {
                onHandleError(result.statusCode, result.message)
            } else {
                result.data?.let { postSendCommentData(it) }
            }
        }
    }

    /**
     * Launches the request on Dispatchers.IO and joins it, so isSuccess is read only after the IO
     * job has assigned it. Returns true exactly when the repository reports success, even if data
     * is null and nothing is posted.
     */
    suspend fun createNewsMental(newsType: Int, content: String,imageUri:RealUri?= null) :Boolean{
        var isSuccess = false

        viewModelScope.launch(Dispatchers.IO) {
            val result = mentalRepo.createNewsMental(newsType, content,imageUri)
            isSuccess = result.isSuccessful

            if (!isSuccess) {
                onHandleError(result.statusCode, result.message)
            } else {
                result.data?.let { postSendCreateData(it) }
            }
        }.join()
        return isSuccess
    }

    /**
     * Follows the same join pattern as createNewsMental; a successful delete schedules its body
     * for removeMentals, and the function returns true.
     */
    suspend fun deleteMental(mentalId: Int) :Boolean {
        var isSuccess = false
        viewModelScope.launch(Dispatchers.IO) {
            val result = mentalRepo.getDeleteMeatals(mentalId)
            isSuccess = result.isSuccessful
            if (!isSuccess) {
                onHandleError(result.statusCode, result.message)
            } else {
                result.data?.let { postDeleteMentals(it) }
            }
        }.join()
        return isSuccess
    }

    /**
     * Edit, delete and hide all publish to _sendCommentData, the same LiveData new comments use,
     * so a sendCommentDataShow observer cannot tell which action produced a value.
     */
    private suspend fun getSendEditComment(commentId: Int, content: String,imagePath:RealUri?,action_image_type:String):Boolean{
        var isSuccess = false
        viewModelScope.launch(Dispatchers.IO) {
            val result = mentalRepo.editComment(commentId, content,imagePath,action_image_type)
            isSuccess = result.isSuccessful
            if (!isSuccess) {
                onHandleError(result.statusCode, result.message)
            } else {
                result.data?.let { postSendCommentData(it) }
            }
        }.join()
        return isSuccess
    }

    private suspend fun getSendDelelteComment(commentId: Int):Boolean{
        var isSuccess = false
        viewModelScope.launch(Dispatchers.IO) {
            val result = mentalRepo.getDeleteComment(commentId)
            isSuccess = result.isSuccessful
            if (!isSuccess) {
                onHandleError(result.statusCode, result.message)
            } else {
                result.data?.let { postSendCommentData(it) }
            }
        }.join()
        return isSuccess
    }

    private suspend fun getHideComment(commentId: Int):Boolean{
        var isSuccess = false
        viewModelScope.launch(Dispatchers.IO) {
            val result = mentalRepo.getHideComment(commentId)
            isSuccess = result.isSuccessful
            if (!isSuccess) {
                onHandleError(result.statusCode, result.message)
            } else {
                result.data?.let { postSendCommentData(it) }
            }
        }.join()
        return isSuccess
    }

    /**
     * Each post helper assigns value on Dispatchers.Main, as LiveData.setValue requires the main
     * thread; the IO loaders call these helpers instead of setting values directly.
     */
    private fun postRefreshListFeedData(feed: ArrayList<MentalsItem>) = viewModelScope.launch(Dispatchers.Main) {
        _refreshListFeedData.value = feed
    }

    private fun postFeedData(feed: ArrayList<MentalsItem>) = viewModelScope.launch(Dispatchers.Main) {
        _feed.value = feed
    }

    private fun postLikeData(like: JsonObject) = viewModelScope.launch(Dispatchers.Main) {
        _like.value = like
    }

    private fun postLikeListData(userLike: Result<BodyUserLike>) = viewModelScope.launch(Dispatchers.Main) {
        _userlike.value = userLike
    }

    private fun postCommentListData(commentList: Result<BodyMantalCommentModel>) = viewModelScope.launch(Dispatchers.Main) {
        _commentUserShow.value = commentList
    }

    private fun postSendCommentData(commentData: JsonObject) = viewModelScope.launch(Dispatchers.Main) {
        _sendCommentData.value = commentData
    }

    private fun postSendCreateData(creatData: JsonObject) = viewModelScope.launch(Dispatchers.Main) {
        _createNewsMental.value = creatData
    }

    private fun postDeleteMentals(removeData: JsonObject) = viewModelScope.launch(Dispatchers.Main) {
        _removeNewsMental.value = removeData
    }

    private fun postDeleteCommentData(deleteData: JsonObject) = viewModelScope.launch(Dispatchers.Main) {
        _sendDeleteComment.value = deleteData
    }

    fun userliked(mentalId: Int) {
        loaduserliked(mentalId)
    }

    /**
     * Reloads the feed into refreshListFeed through loadFeed(2); refreshFeed passes 1, which sends
     * the list to feed instead.
     */
    fun refreshLike() {
        loadFeed(2)
    }

    fun refreshFeed() {
        loadFeed(1)
    }

    fun loadgetLikelist(id_news:Int){
        getUserlikesList(id_news)
    }

    fun loadgetCommentlist(id_news:Int){
        getUserCommentListShow(id_news)
    }

    /**
     * Runs on viewModelScope's default main dispatcher; the suspend helper switches to IO itself,
     * and its Boolean result is discarded.
     */
    fun loadsendEditCommentlist(id_mental_comment: Int, content: String,imagePath:RealUri?,action_image_type:String){
        viewModelScope.launch { getSendEditComment(id_mental_comment, content,imagePath,action_image_type) }
    }

    fun sendCommentMeantal(id_news: Int, content: String,newsImageUri:RealUri?){
        createComment(id_news, content,newsImageUri)
    }

    fun sendDeleteMeantal(commentId: Int){
        viewModelScope.launch { getSendDelelteComment(commentId) }
    }

    fun sendHideCommentMeantal(commentId: Int){
        viewModelScope.launch { getHideComment(commentId) }
    }

    fun sendNewMeantal(newsType: Int, content: String,imagePath:RealUri?){
        viewModelScope.launch { createNewsMental(newsType, content,imagePath) }
    }

    /**
     * Clears the feed with postValue before calling super, so the null is delivered later on the
     * main thread rather than immediately.
     */
    override fun onCleared() {
        _feed.postValue(null)
        super.onCleared()
    }

    /**
     * Ignores the Boolean from deleteMental; the outcome is visible only through removeMentals or
     * onHandleError.
     */
    fun removeNews(newsId: Int) {
        viewModelScope.launch { deleteMental(newsId) }
    }
}

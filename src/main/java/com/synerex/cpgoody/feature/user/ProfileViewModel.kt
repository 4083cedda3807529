/*
 * Holds the signed-in user's profile in LiveData for the UI. Network calls run through the
 * repository on Dispatchers.IO, and results reach the LiveData by launching a coroutine on
 * Dispatchers.Main. The two update methods suspend until their IO job has finished, then return
 * whether it succeeded. A successful update starts a fresh loadProfile, and any failure goes to
 * onHandleError.
 */
package com.synerex.cpgoody.feature.user

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.synerex.cpgoody.datasource.BaseViewModel
import com.synerex.cpgoody.helper.uri.RealUri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ProfileViewModel(
        private val profileRepo: ProfileRepository
) : BaseViewModel() {

    private val _profile : MutableLiveData<Profile> by lazy { MutableLiveData<Profile>() }
    val profile : MutableLiveData<Profile>
        get() {
            return _profile
        }

    fun loadProfile() {
        // The load is fired and not awaited. A successful result is posted as is, even when its
        // data is null.
        viewModelScope.launch(Dispatchers.IO) {
            val result = profileRepo.getProfile()

            if (result.isSuccessful()) {
                postProfileData(result.data)
            } else {
                onHandleError(
                        statusCode = result.statusCode,
                        message = result.message)
            }
        }
    }

    /**
     * LiveData.value may only be set on the main thread, so this hops to Main and returns the Job.
     */
    fun postProfileData(profile: Profile?) = viewModelScope.launch(Dispatchers.Main) {
        _profile.value = profile
    }

    suspend fun updateProfile(body: UpdateProfileRequest) : Boolean {
        var isSuccess = false
        viewModelScope.launch(Dispatchers.IO) {
            val result = profileRepo.updateProfile(body)
            // The flag is set inside the IO coroutine and read only after join, so the return
            // value reflects this request.
            isSuccess = result.isSuccessful()

            // The reload starts its own job that nobody waits for. The method can therefore return
            // true while profile still holds the old data.
            if (isSuccess) {
                // Reload Profile if success
                loadProfile()
            } else {
                onHandleError(
                        statusCode = result.statusCode,
                        message = result.message)
            }
        }.join() // Wait until the update has completed
        return isSuccess
    }

    suspend fun updateProfileImage(imageUri: RealUri): Boolean {
        var isSuccess = false

        // Same flow as updateProfile: wait for the upload, then reload on success.
        viewModelScope.launch(Dispatchers.IO) {
            val result = profileRepo.updateProfileImage(imageUri)
            isSuccess = result.isSuccessful()

            if (isSuccess) {
                // Reload Profile if success
                loadProfile()
            } else {
                onHandleError(
                    statusCode = result.statusCode,
                    message = result.message
                )
            }
        }.join() // Wait until the update has completed
        return isSuccess
    }

    fun updateIsConfirmed(isConfirmed: Boolean) = viewModelScope.launch(Dispatchers.Main) {
        // If no profile has been loaded, the value stays null. Otherwise the same object is
        // mutated, with confirmed set to 1 or 0, and reassigned so observers are notified.
        _profile.value = _profile.value?.apply {
            confirmed = if (isConfirmed) { 1 } else { 0 }
        }
    }

    override fun onCleared() {
        // postValue is used here because it may be called from any thread.
        _profile.postValue(null)
        super.onCleared()
    }
}

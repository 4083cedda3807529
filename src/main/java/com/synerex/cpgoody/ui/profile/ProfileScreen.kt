/*
 * Shows and edits a user's profile: first and last name, weight, height and profile image. Profile
 * data arrives through the profile LiveData of ProfileViewModel, which fills the fields. Saving
 * checks the fields, builds an UpdateProfileRequest on the main thread and hands it to the view
 * model on an IO thread. Changing the image is a chain of callbacks: permission check, an optional
 * warning, a choice of camera or gallery, the activity result, a confirmation dialog, then an
 * upload. helper.profileImageUri carries the chosen image between these steps.
 * onOptionsItemSelected also handles the profile menu ids for language, password, image and night
 * mode.
 */
package com.synerex.cpgoody.ui.profile

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.Observer
import com.ralvoro.android.core.fragment.replaceFragment
import com.ralvoro.android.core.permission.allPermissionsGranted
import com.ralvoro.android.core.permission.havePermissions
import com.ralvoro.android.core.permission.shouldShowPermissionRationale
import com.ralvoro.android.core.resource.getColor
import com.ralvoro.android.core.resource.getDimension
import com.ralvoro.android.core.resource.getDrawable
import com.ralvoro.android.core.text.toDoubleOrZero
import com.ralvoro.android.core.util.Logger
import com.ralvoro.android.core.util.simpleName
import com.ralvoro.android.core.view.content
import com.ralvoro.android.core.view.hideKeyboard
import com.synerex.cpgoody.R
import com.synerex.cpgoody.common.addPhotoToGallery
import com.synerex.cpgoody.common.getAppCompatActivity
import com.synerex.cpgoody.common.initialToolbar
import com.synerex.cpgoody.common.loadCircleImage
import com.synerex.cpgoody.common.setColorFilter
import com.synerex.cpgoody.common.setCurrentNightMode
import com.synerex.cpgoody.common.showAlertDialog
import com.synerex.cpgoody.common.showBottomSheet
import com.synerex.cpgoody.common.showDialog
import com.synerex.cpgoody.common.setStatusBarColor
import com.synerex.cpgoody.common.getProfileViewModel
import com.synerex.cpgoody.common.slideBottomToTop
import com.synerex.cpgoody.config.MENU_CHANGE_PASSWORD
import com.synerex.cpgoody.config.MENU_CHANGE_PROFILE_IMAGE
import com.synerex.cpgoody.config.MENU_DAY_MODE
import com.synerex.cpgoody.config.MENU_EN_LANG
import com.synerex.cpgoody.config.MENU_NIGHT_MODE
import com.synerex.cpgoody.config.MENU_OPEN_CAMERA
import com.synerex.cpgoody.config.MENU_OPEN_GALLERY
import com.synerex.cpgoody.config.MENU_THAI_LANG
import com.synerex.cpgoody.config.REQ_CODE_CAMERA_INTENT
import com.synerex.cpgoody.config.REQ_CODE_GALLERY_INTENT
import com.synerex.cpgoody.config.REQ_CODE_PERMISSION_PROFILE_SCREEN
import com.synerex.cpgoody.feature.user.Profile
import com.synerex.cpgoody.feature.user.ProfileHelper
import com.synerex.cpgoody.feature.user.ProfileViewModel
import com.synerex.cpgoody.feature.user.UpdateProfileRequest
import com.synerex.cpgoody.helper.menu.MenuCreator
import com.synerex.cpgoody.helper.uri.RealUri
import com.synerex.cpgoody.helper.uri.getRealPath
import com.synerex.cpgoody.ui.ChangePasswordScreen
import com.synerex.cpgoody.ui.base.BaseScreen
import com.synerex.cpgoody.ui.component.MenuBottomSheet
import com.synerex.cpgoody.ui.component.NumberTextWatcher
import com.synerex.cpgoody.ui.component.itemselection.Item
import com.synerex.cpgoody.ui.component.itemselection.ItemSelectionDialog
import com.synerex.cpgoody.utility.LocalManager
import com.synerex.cpgoody.utility.launchOnIoThread
import com.synerex.cpgoody.utility.launchOnMainThread
import com.synerex.cpgoody.utility.runOnMainThread
import kotlinx.android.synthetic.main.screen_profile.*

class ProfileScreen: BaseScreen(), ItemSelectionDialog.OnItemSelectedListener, ProfileImageDialog.OnUpdateProfileImageListener {

    // Set in onCreate, so any use before onCreate throws UninitializedPropertyAccessException.
    private lateinit var profileViewModel: ProfileViewModel

    // Holds the permission set, the camera and gallery intents and profileImageUri, the state that
    // must survive between starting an activity and reading its result.
    private val helper = ProfileHelper()

    private val menuCreator = MenuCreator()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keeps this fragment instance, and so helper and its profileImageUri, across
        // configuration changes such as rotation, while the view is still rebuilt.
        retainInstance = true
        // Without this, onCreateOptionsMenu, onPrepareOptionsMenu and onOptionsItemSelected are
        // not called for this fragment.
        setHasOptionsMenu(true)

        profileViewModel = getProfileViewModel(this)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.screen_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initialToolbar(toolbar, getString(R.string.profile), android.R.color.white, getDrawable(R.drawable.ic_back))

        // The text watchers are attached before the observer is registered, so the values written
        // by setProfileData also pass through them.
        setupComponents()
        subscribeUi()
    }

    override fun onStart() {
        super.onStart()

        // The status bar colour is applied 200 ms after onStart on the main thread, not at once.
        launchOnMainThread(200) {
            setStatusBarColor(getColor(R.color.colorPrimary))
        }
    }

    private fun setupComponents(){

        updateSaveButtonIconFroAndroidApi21()

        edt_weight.addTextChangedListener(NumberTextWatcher(3, 2, edt_weight))
        edt_height.addTextChangedListener(NumberTextWatcher(3, 2, edt_height))
    }

    private fun subscribeUi(){

        btn_change_profile_image.setOnClickListener {
            view?.hideKeyboard()
            onClickChangeProfileImage()
        }

        btn_save.setOnClickListener {
            // The progress dialog is shown only when validation passes, and
            // performUpdateProfileData hides it once the request has run.
            if (isProfileDataValid()) {
                showProgressDialog(getString(R.string.update_profile)+"...")
                performUpdateProfileData()
            }
        }

        profileViewModel.apply {
            profile.observe(viewLifecycleOwner, Observer { profile ->
                if (isAdded && view != null) {
                    Logger.warning(simpleName(this@ProfileScreen), "On profile changed: $profile")
                    indicator_layout?.hide()
                    setProfileData(profile)
                }
            })

            // A function reference, so errors reported by the view model reach this screen's
            // errorHandler override, which also hides the loading indicator.
            onHandleError = ::errorHandler
        }
    }

    private fun setProfileData(profile: Profile?){
        // A null profile clears every field to an empty string and passes an empty URL, together
        // with the ic_account_circle drawable, to loadCircleImage.
        edt_first_name.setText(profile?.firstName ?: "")
        edt_last_name.setText(profile?.lastName ?: "")
        edt_weight.setText(profile?.weight ?: "")
        edt_height.setText(profile?.height ?: "")

        profile_image.loadCircleImage(
                profile?.profileImageUrl ?: "",
                R.drawable.ic_account_circle,
                getDimension(R.dimen.space_2dp).toFloat(),
                getColor(R.color.borderProfileImage)
        )
    }

    private fun performUpdateProfileData(){
        // The fields are read here, on the main thread, while the view exists.
        val request = getUpdateProfileRequest()
        //Throw io thread
        launchOnIoThread {

            // Runs off the main thread. hideProgressDialog is posted back to the main thread once
            // updateProfile returns, and the new values reach the fields through the profile
            // observer.
            profileViewModel.updateProfile(request)

            runOnMainThread{
                hideProgressDialog()
            }
        }
    }

    private fun performUpdateProfileImage(imageUriInfo: RealUri){
        //Throw io thread
        launchOnIoThread {

            // Same pattern as performUpdateProfileData: the upload runs on the IO thread and
            // hiding the dialog goes back to the main thread.
            profileViewModel.updateProfileImage(imageUriInfo)

            runOnMainThread{
                hideProgressDialog()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {

        inflater.inflate(R.menu.menu_profile_screen, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        // Tints the first item of menu_profile_screen white, so the menu must hold at least one
        // item.
        menu.getItem(0)?.icon?.let { drawable ->
            setColorFilter(drawable, getColor(android.R.color.white))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.itemId) {

            R.id.menu_profile -> {
                // Opens the items built by MenuCreator in a bottom sheet.
                showBottomSheet(MenuBottomSheet.newInstance(menuCreator.createProfileMenu(requireContext())))
                true
            }

            //en
            MENU_EN_LANG -> {
                // The codes "en" and "th" are handed to LocalManager.setLanguage.
                setAppLanguage("en")
                true
            }

            //th
            MENU_THAI_LANG -> {
                setAppLanguage("th")
                true
            }

            //Change password
            MENU_CHANGE_PASSWORD -> {
                // Opens the change-password screen with a bottom-to-top slide.
                replaceFragment(ChangePasswordScreen(), slideBottomToTop())
                true
            }

            //Change profile image
            MENU_CHANGE_PROFILE_IMAGE -> {
                onClickChangeProfileImage()
                true
            }

            //Dark mode
            MENU_NIGHT_MODE -> {
                // MODE_NIGHT_YES picks the dark theme and MODE_NIGHT_NO below picks the light
                // theme.
                setCurrentNightMode(getAppCompatActivity(), AppCompatDelegate.MODE_NIGHT_YES)
                true
            }

            //Light mode
            MENU_DAY_MODE -> {
                setCurrentNightMode(getAppCompatActivity(), AppCompatDelegate.MODE_NIGHT_NO)
                true
            }

            else ->  super.onOptionsItemSelected(item)
        }

    }

    private fun setAppLanguage(language: String){
        // If the fragment is no longer attached, activity is null and the language is not changed.
        runOnMainThread {
            activity?.let {
                LocalManager.getInstance().setLanguage(it, language)
            }
        }
    }

    private fun onClickChangeProfileImage(){

        // REQ_CODE_PERMISSION_PROFILE_SCREEN must match the code handled in onRequestPermissionsResult, which calls this method
        // again once every permission is granted.
        if (havePermissions(helper.getProfilePermissionSet(), REQ_CODE_PERMISSION_PROFILE_SCREEN)) {
            // A null profile or a null or blank profileImage counts as no image yet, so the
            // warning is shown first; otherwise the source choice opens at once.
            if (profileViewModel.profile.value?.profileImage.isNullOrBlank()) {
                showWarningBeforeUploadProfileImageDialog()
            } else {
                showSelectionImageSourceDialog()
            }
        }
    }

    private fun showWarningBeforeUploadProfileImageDialog(){
        // The lambda runs when the dialog is confirmed and opens the source choice; cancelable =
        // false stops the dialog being dismissed by tapping outside it.
        showAlertDialog(getString(R.string.warning), getString(R.string.warning_before_upload_profile_image), {
            showSelectionImageSourceDialog()
        }, cancelable = false)
    }

    private fun showSelectionImageSourceDialog(){
        // The chosen entry comes back through onItemSelected, because this class is the dialog's
        // OnItemSelectedListener.
        showDialog(ItemSelectionDialog.newInstance(null, helper.getItemsSelectionImageSource(requireContext()), false, false))
    }

    override fun onItemSelected(item: Item) {

        // Entries other than camera and gallery are ignored.
        when (item.id) {
            //Camera
            MENU_OPEN_CAMERA -> {
                // REQ_CODE_CAMERA_INTENT and REQ_CODE_GALLERY_INTENT must match the branches in onActivityResult.
                startActivityForResult(helper.provideCameraIntent(requireContext()), REQ_CODE_CAMERA_INTENT)
            }
            //Gallery
            MENU_OPEN_GALLERY -> {
                // The gallery intent is wrapped in a chooser titled select_image.
                startActivityForResult(Intent.createChooser(helper.provideGalleryIntent(), getString(R.string.select_image)), REQ_CODE_GALLERY_INTENT)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed result does nothing, and helper.profileImageUri is left as it was.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                //CAMERA
                REQ_CODE_CAMERA_INTENT -> {
                    activity?.let{
                        // The camera result reads no data from the Intent; it uses
                        // helper.profileImageUri as it stands and adds that photo to the gallery
                        // when an activity is attached.
                        addPhotoToGallery(it, helper.profileImageUri)
                    }
                    showConfirmToUpdateProfileDialog()
                }
                //GALLERY
                REQ_CODE_GALLERY_INTENT -> {
                    // A gallery result with no data URI shows no dialog. Otherwise the URI
                    // replaces helper.profileImageUri so the confirmation and upload use it.
                    data?.data?.let { imageUri ->
                        helper.profileImageUri = imageUri
                        showConfirmToUpdateProfileDialog()
                    }
                }
            }
        }
    }

    private fun showConfirmToUpdateProfileDialog(){
        // The dialog gets the resolved file path, which is null when profileImageUri is null or
        // getRealPath returns null.
        showDialog(ProfileImageDialog.newInstance(helper.profileImageUri?.getRealPath(requireContext())?.path))
    }

    override fun onConfirmToUpdateProfile(isConfirm: Boolean) {
        // Called when the confirmation dialog closes, so the status bar colour is restored on both
        // confirm and cancel.
        setStatusBarColor(getColor(R.color.colorPrimary))

        if(isConfirm && helper.profileImageUri != null){
            val fileInfo = helper.profileImageUri?.getRealPath(requireContext())
            // The path is resolved again here. A null or blank path shows the image_invalid
            // warning instead of uploading, and the progress dialog is only opened when an upload
            // starts.
            if(fileInfo != null && !fileInfo.path.isNullOrBlank()) {

                showProgressDialog(getString(R.string.upload_image) + "...")

                performUpdateProfileImage(fileInfo)

            }else{
                showAlertDialog(getString(R.string.warning), getString(R.string.image_invalid))
            }
        }
    }

    private fun getUpdateProfileRequest(): UpdateProfileRequest {
        // Every value is sent as the raw text from its field, weight and height included.
        return UpdateProfileRequest(
                first_name = edt_first_name.content(),
                last_name  = edt_last_name.content(),
                weight     = edt_weight.content(),
                height     = edt_height.content()
        )
    }

    private fun isProfileDataValid(): Boolean{
        if(edt_first_name.content().isBlank()){
            showAlertDialog(getString(R.string.warning), getString(R.string.first_name_required))
            return false
        }
        if(edt_last_name.content().isBlank()){
            showAlertDialog(getString(R.string.warning), getString(R.string.last_name_required))
            return false
        }
        // A result of 0.0 shows the required message, so an empty field fails here.
        if(edt_weight.content().toDoubleOrZero() == 0.0){
            showAlertDialog(getString(R.string.warning), getString(R.string.weight_required))
            return false
        }
        if(edt_weight.content().toDoubleOrZero() >= 1000){
            showAlertDialog(getString(R.string.warning), getString(R.string.weight_limit_info))
            return false
        }
        if(edt_height.content().toDoubleOrZero() == 0.0){
            showAlertDialog(getString(R.string.warning), getString(R.string.height_required))
            return false
        }
        if(edt_height.content().toDoubleOrZero() >= 1000){
            showAlertDialog(getString(R.string.warning), getString(R.string.height_limit_info))
            return false
        }

        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when(requestCode){
            REQ_CODE_PERMISSION_PROFILE_SCREEN -> {
                // When every permission is granted the image flow restarts from the permission
                // check; otherwise shouldShowPermissionRationale is called with the requested
                // permissions.
                if(allPermissionsGranted(grantResults)){
                    onClickChangeProfileImage()
                }else{
                    shouldShowPermissionRationale(permissions)
                }
            }
        }
    }

    override fun errorHandler(statusCode: Int, message: String) {
        // The superclass handles the error first; the loading indicator is then hidden so it does
        // not stay on screen after a failure.
        super.errorHandler(statusCode, message)
        indicator_layout?.hide()
    }

    private fun updateSaveButtonIconFroAndroidApi21(){
        // Only below API 24 (Build.VERSION_CODES.N): the save button gets the ic_create_account
        // mipmap icon, scaled with FIT_CENTER.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            btn_save.icon = getDrawable(R.mipmap.ic_create_account)
            btn_save.setScaleTypeIcon(ImageView.ScaleType.FIT_CENTER)
        }
    }

    override fun onDestroyView() {
        // Observers are removed while viewLifecycleOwner is still usable, before
        // super.onDestroyView runs.
        profileViewModel.profile.removeObservers(viewLifecycleOwner)
        super.onDestroyView()
    }
}

/*
 * Hosts the app's single fragment container: it shows a splash screen at launch and swaps in the
 * main screen when a notification arrives and a signed-in token exists. Startup work runs inside
 * the remote config start callback. That work creates the notification channel, asks for
 * permission, sets the language, observes the network, inflates the layout, adds the splash and
 * checks for updates, then reads the stored token and intent extras on a background coroutine.
 * onNewIntent repeats the main-screen swap for later intents. One tagged ProgressDialog fragment
 * backs the ProgressInterface methods, and Play in-app updates are tracked by registering this
 * activity as install listener until install, restart or destroy.
 */
package com.synerex.cpgoody

import android.Manifest
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.OnSuccessListener
import com.ralvoro.android.core.connection.NetworkMonitor
import com.ralvoro.android.core.connection.NetworkStatus
import com.ralvoro.android.core.fragment.FragmentContainer
import com.ralvoro.android.core.fragment.clearFragment
import com.ralvoro.android.core.fragment.fragmentBackStackCount
import com.ralvoro.android.core.fragment.fragmentCount
import com.ralvoro.android.core.fragment.replaceFragment
import com.ralvoro.android.core.permission.havePermission
import com.ralvoro.android.core.util.Logger
import com.ralvoro.android.core.util.simpleName
import com.ralvoro.android.core.view.showToast
import com.synerex.cpgoody.common.fadeIn
import com.synerex.cpgoody.config.REQ_CODE_UPDATE_APP
import com.synerex.cpgoody.datasource.local.AppDatabase
import com.synerex.cpgoody.feature.auth.Token
import com.synerex.cpgoody.feature.auth.TokenManager
import com.synerex.cpgoody.feature.noti.FireBaseNotiModel
import com.synerex.cpgoody.helper.GoodyFirebaseRemoteConfig
import com.synerex.cpgoody.ui.MainScreen
import com.synerex.cpgoody.ui.SplashScreen
import com.synerex.cpgoody.ui.component.ProgressDialog
import com.synerex.cpgoody.ui.component.ProgressInterface
import com.synerex.cpgoody.utility.ContextWrapper
import com.synerex.cpgoody.utility.LocalManager
import com.synerex.cpgoody.utility.getAppPreferences
import com.synerex.cpgoody.utility.getNightMode
import com.synerex.cpgoody.utility.runOnMainThread
import com.vanniktech.emoji.EmojiManager
import com.vanniktech.emoji.ios.IosEmojiProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale

class MainActivity : AppCompatActivity(), ProgressInterface, InstallStateUpdatedListener {
	/**
	 * When false, onBackPressed ignores the press entirely, which also disables the toolbar home
	 * path that onOptionsItemSelected routes through onBackPressed.
	 */
	var isBackPressedEnabled: Boolean = true
	/**
	 * Written from the "KEY_NOTIFICATION_DATA" extra by the onCreate coroutine and by onNewIntent;
	 * each new intent overwrites it, with null when the extra is absent.
	 */
	var notificationData: FireBaseNotiModel? = null
	/**
	 * The one dialog managed by showProgressDialog; set back to null when its tag no longer finds
	 * an attached fragment, or after hideProgressDialog removes it.
	 */
	private var progressDialog: ProgressDialog? = null
	/**
	 * Lazy, so the manager is created on first use: the update check, a listener call or
	 * onDestroy.
	 */
	private val appUpdateManager: AppUpdateManager by lazy { AppUpdateManagerFactory.create(this) }
	/**
	 * Written by the background coroutine in onCreate, so it stays null until the database read
	 * finishes.
	 */
	var token: Token? = null
	private var title: String? = null
	private var body: String? = null

	/**
	 * Reads the stored night mode before the activity has resources and wraps the base context
	 * with it. If the context or the mode is missing, newBase is attached unchanged.
	 */
	override fun attachBaseContext(newBase: Context?) {
		val nightMode: Int? = newBase?.let { getAppPreferences(it) }?.getNightMode()
		val curWrapper = if(newBase != null && nightMode != null) ContextWrapper(newBase).wrapConfiguration(null, nightMode) else newBase
		super.attachBaseContext(curWrapper)
	}

	/**
	 * Keeps only uiMode from the incoming override and takes every other field from the base
	 * context's current configuration, so the night mode chosen in attachBaseContext survives.
	 */
	override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
		if(overrideConfiguration != null){
			val uiMode = overrideConfiguration.uiMode
			// setTo overwrites every field, uiMode included, which is why uiMode is saved on the
			// line above and put back on the next.
			overrideConfiguration.setTo(baseContext.resources.configuration)
			overrideConfiguration.uiMode = uiMode
		}
		super.applyOverrideConfiguration(overrideConfiguration)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// All startup work, including the content view, the splash screen and the update check,
		// waits for this callback.
		GoodyFirebaseRemoteConfig.instance.start() {

			val channelId = getString(R.string.notification_channel_id)
			val channelName = getString(R.string.notification_channel_name)
			// Runs on every create; re-creating a channel with an existing id does not add a
			// second channel.
			createChannel(channelId, channelName)
			// From Android 13 on, notifications show only once the user allows them.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) havePermission(Manifest.permission.POST_NOTIFICATIONS, 1504)
			Logger.setLogging(false)
			LocalManager.getInstance().initialLanguage()
			Logger.verbose(simpleName(), "Current Language: ${Locale.getDefault()}")
			// The activity is passed as owner of the observation; onNetworkChanged only logs the
			// status.
			NetworkMonitor(this).observe(this, Observer { status: NetworkStatus -> onNetworkChanged(status) })

			setContentView(R.layout.activity_main)
			// Set right after setContentView so fragment replacements target the container in the
			// layout just inflated.
			FragmentContainer.setId(R.id.main_fragment_container)
			// The splash is added on a first launch, or on a restore where the fragment manager
			// holds no fragments; a restore with fragments present keeps them and skips the update
			// check.
			if (savedInstanceState === null || this.fragmentCount() == 0) {
				// Replace Splash screen
				this.replaceFragment(SplashScreen(), addToBackStack = false, allowStateLoss = true)
				checkAppUpdateWithPlayStore()
			}

			EmojiManager.install(IosEmojiProvider())
			// The database read and extras parsing run on Dispatchers.Default; UI changes are sent
			// back through runOnMainThread.
			CoroutineScope(Dispatchers.Default).launch {
				token = AppDatabase.getInstance(applicationContext).tokenDao().getToken()
				if (intent.extras != null) {
					for (key in intent.extras!!.keySet()) {
						Log.e("MainActivity: ", "Key: $key Value: ${intent.extras!![key]}")
					}
						//get extra from notificationData
						notificationData = intent?.extras?.getParcelable("KEY_NOTIFICATION_DATA")
						// Without a stored token the user is not signed in.
						if (notificationData != null && token != null) {
							// The stored access token is handed to TokenManager with type "bearer"
							// before isAlive() is checked.
							TokenManager.updateToken(
								Token(
									token?.accessToken.toString(),
									"bearer",
									0L
								)
							)
							Log.e("MainActivity notificationData ", "$notificationData")
							// Only title and body are copied into the model given to MainScreen
							// here, while onNewIntent passes notificationData itself.
							val fireBaseNotiModel = FireBaseNotiModel(
								title = notificationData?.title,
								body = notificationData?.body
							)
							Log.e("MainActivity fireBaseNotiModel", "$fireBaseNotiModel")
							// The main screen replaces the splash only when TokenManager reports
							// the token alive; otherwise the splash stays.
							if (TokenManager.isAlive()) runOnMainThread {
								try {
									// Inflates the layout again and resets the container id before
									// the replacement, mirroring the startup sequence.
									setContentView(R.layout.activity_main)
									FragmentContainer.setId(R.id.main_fragment_container)
									if (notificationData != null) {
										// Not added to the back stack, so back does not return to
										// the splash; allowStateLoss lets the commit go through
										// even after state is saved.
										this@MainActivity.replaceFragment(
											MainScreen.newInstance(fireBaseNotiModel),
											fragAnim = fadeIn(),
											addToBackStack = false,
											allowStateLoss = true
										)
									} else {
										this@MainActivity.replaceFragment(
											MainScreen(),
											fragAnim = fadeIn(),
											addToBackStack = false,
											allowStateLoss = true
										)
									}

								} catch (throwable: Throwable) {
									// A failed swap is only logged and the current screen stays.
									Logger.error("throwable", throwable.toString())
								}
							}
						}
				}

			}

		}
	}

	fun createChannel(channelId: String, channelName: String) {
		//Notification channel should only be created for devices running Android 26
		// or higher.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			// High importance, no badge, red light and vibration. Once the channel exists, the
			// user controls settings such as importance.
			val notificationChannel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
			notificationChannel.setShowBadge(false)
			notificationChannel.enableLights(true)
			notificationChannel.lightColor = Color.RED
			notificationChannel.enableVibration(true)
			notificationChannel.description = "breakfast_notification_channel_description"
			val notificationManager = applicationContext.getSystemService(NotificationManager::class.java)
			notificationManager.createNotificationChannel(notificationChannel)
		}
	}


	override fun onBackPressed() {
		if (isBackPressedEnabled) {
			Logger.error(simpleName(), "onBackPressed")
			super.onBackPressed()
		}
	}

	/**
	 * Re-runs the main-screen swap for an intent delivered to the existing activity, driven by the
	 * refresh flag computed below.
	 */
	override fun onNewIntent(intent: Intent?) {
		super.onNewIntent(intent)
		Log.e("Key onNewIntent", "onNewIntent")
		intent?.extras?.let { extras ->
			for (key in extras.keySet()) {
				Log.e("Key onNewIntent", " $key Value: ${extras[key]}")
			}
		}
		// Elvis binds tighter than ||, so this reads refreshNews == true || (has "a_data" ?:
		// false). For example, extras {refreshNews=false, a_data=x} give true, while a null intent
		// gives false || false, which is false.
		var isRefreshed = intent?.extras?.getBoolean("refreshNews") == true || intent?.extras?.containsKey(
			"a_data"
		) ?: false

		// Overwrite with notificationData
		notificationData = intent?.extras?.getParcelable("KEY_NOTIFICATION_DATA")
		// Any notification payload forces a refresh, even when neither refreshNews nor "a_data" is
		// present.
		notificationData?.let {
			isRefreshed = true
			Log.e("notificationData onNewIntent", "$notificationData")
		}

		Logger.error(simpleName(), "onNewIntent is refresh news: $isRefreshed")
		if (TokenManager.isAlive() && isRefreshed) {
			try {
				// Fragments are cleared before re-inflating, so the new MainScreen is the only
				// fragment in the container.
				this.clearFragment()
				setContentView(R.layout.activity_main)
				FragmentContainer.setId(R.id.main_fragment_container)
				if (notificationData != null) {
					notificationData?.let {
						this.replaceFragment(
							MainScreen.newInstance(it),
							fragAnim = fadeIn(),
							addToBackStack = false,
							allowStateLoss = true
						)
					}
				} else {
				this@MainActivity.replaceFragment(MainScreen(), fragAnim = fadeIn(), addToBackStack = false, allowStateLoss = true)
				}
			} catch (throwable: Throwable) {
				// Any failure during the swap rebuilds the activity instead.
				recreate()
			}
		} else {
			// Non-null notificationData here means TokenManager.isAlive() was false, since the
			// data forces isRefreshed. MainScreen is then shown without clearing fragments or
			// re-inflating.
			notificationData?.let {
				Logger.error(simpleName(), "onNewIntent is refresh false : $isRefreshed")
				this@MainActivity.replaceFragment(
					MainScreen.newInstance(it),
					fragAnim = fadeIn(),
					addToBackStack = false,
					allowStateLoss = true
				)
			}
		}
	}

	// Toolbar's Back button was clicked
	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		Logger.info(simpleName(), "onOptionsItemSelected id: ${item.itemId}, title: ${item.title}")
		return when {
			// Home is handled as back only while the fragment back stack is non-empty; otherwise
			// the framework handles the item.
			item.itemId == android.R.id.home && this.fragmentBackStackCount() > 0 -> {
				onBackPressed()
				true
			}
			else -> {
				super.onOptionsItemSelected(item)
			}
		}
	}

	fun onNetworkChanged(status: NetworkStatus) {
		Logger.warning(simpleName(), "Network Changed: $status")
	}

	/**
	 * Runs on the main thread. A stale reference is dropped, and a new dialog is added and
	 * committed at once; an existing attached dialog just gets the new message and color.
	 */
	override fun showProgressDialog(message: String?, progressColor: Int) {
		runOnMainThread {
			// drop a dialog reference whose fragment is no longer attached
			if (progressDialog?.let { supportFragmentManager.findFragmentByTag(it.tagId) } == null) {
				progressDialog = null
			}

			if (progressDialog == null) {
				progressDialog = ProgressDialog.newInstance(message = message, progressColor = progressColor)
				// The tag is the class's simple name, so every dialog made here shares one tag.
				progressDialog?.tagId = progressDialog!!::class.java.simpleName

				with(supportFragmentManager.beginTransaction()) {
					add(progressDialog!!, progressDialog!!.tagId)
					commitAllowingStateLoss()
				}
				// Runs the add now, so a following show or hide call finds the fragment by its
				// tag.
				supportFragmentManager.executePendingTransactions()
			} else {
				progressDialog?.message = message
				progressDialog?.progressColor = progressColor
			}

		}
	}

	/**
	 * The null check happens on the calling thread: with no dialog it delegates to
	 * showProgressDialog, otherwise it updates the fields on the main thread.
	 */
	override fun updateProgressDialog(message: String?, progressColor: Int) {
		progressDialog?.let {
			runOnMainThread {
				progressDialog?.message = message
				progressDialog?.progressColor = progressColor
			}
		} ?: showProgressDialog(message, progressColor)
	}

	/**
	 * Removes the dialog only if its tag still finds a fragment. If not, the reference is kept and
	 * the next showProgressDialog drops it.
	 */
	override fun hideProgressDialog() {
		try {
			runOnMainThread {
				progressDialog?.let {fragmentProgressDialog ->
					// only remove the dialog when its fragment is still attached
					supportFragmentManager.findFragmentByTag(fragmentProgressDialog.tagId)?.let {
						with(supportFragmentManager.beginTransaction()) {
							this.remove(it)
							commitAllowingStateLoss()
						}
						supportFragmentManager.executePendingTransactions()
						progressDialog = null
					}
				}
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}

	}

	/**
	 * Handles only the update flow's request code: cancel and failure each show a toast, and
	 * success shows nothing. Other codes go to the superclass.
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		when (requestCode) {
			REQ_CODE_UPDATE_APP -> {
				when (resultCode) {
					Activity.RESULT_OK -> {
					}
					Activity.RESULT_CANCELED -> {
						showToast(R.string.cancel_update_app)
					}
					ActivityResult.RESULT_IN_APP_UPDATE_FAILED -> {
						showToast(R.string.update_app_failed)
					}
				}
			}

			else -> {
				super.onActivityResult(requestCode, resultCode, data)
			}
		}
	}

	/**
	 * A download waits for the user to confirm a restart through the snackbar. Once installed, a
	 * toast is shown and this activity stops listening.
	 */
	override fun onStateUpdate(state: InstallState?) {
		if (state != null && state.installStatus() == InstallStatus.DOWNLOADED) {
			// After the update is downloaded, show a notification
			// and request user confirmation to restart the app.
			showSnackbarForCompleteUpdate()
		} else if (state != null && state.installStatus() == InstallStatus.INSTALLED) {
			showToast(R.string.update_app_success)
			//when state is installed
			appUpdateManager.unregisterListener(this)

		}

	}

	/**
	 * Asks Play for update info. When an update is available, a flexible flow is preferred over an
	 * immediate one, and this activity is registered for install progress only after a flow
	 * starts.
	 */
	fun checkAppUpdateWithPlayStore() {
		// Requests the update info from the Play Store.
		val appUpdateInfoTask = appUpdateManager.appUpdateInfo
		// Checks that the platform will allow the specified type of update.
		appUpdateInfoTask.addOnSuccessListener(object : OnSuccessListener<AppUpdateInfo> {
			override fun onSuccess(appUpdateInfo: AppUpdateInfo) {
				if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
					// When a flexible update is allowed
					if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
						appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, this@MainActivity, REQ_CODE_UPDATE_APP)
						appUpdateManager.registerListener(this@MainActivity)
					}
					// When an immediate update is allowed
					else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
						appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this@MainActivity, REQ_CODE_UPDATE_APP)
						appUpdateManager.registerListener(this@MainActivity)
					}
				}

			}

		})
		appUpdateInfoTask.addOnFailureListener {
		}
	}

	private fun showSnackbarForCompleteUpdate() {
		// Indefinite, so it stays on screen until the restart action is taken; it is anchored to
		// the fragment container view.
		Snackbar.make(findViewById(R.id.main_fragment_container), R.string.update_app_just_downloaded, Snackbar.LENGTH_INDEFINITE).let {
			it.setAction(R.string.restart) {
				// completeUpdate installs the downloaded update and restarts the app, and the
				// listener is removed alongside it.
				appUpdateManager.completeUpdate()
				appUpdateManager.unregisterListener(this@MainActivity)
			}
			it.setActionTextColor(ContextCompat.getColor(this@MainActivity, R.color.colorPrimary))
			it.show()
		}
	}

	override fun onDestroy() {
		Logger.error(simpleName(), "onDestroy")
		// Releases the database singleton and detaches the install listener; if nothing else has
		// touched appUpdateManager, it is created here just to unregister.
		AppDatabase.destroyInstance()
		appUpdateManager.unregisterListener(this)
		super.onDestroy()
	}

}

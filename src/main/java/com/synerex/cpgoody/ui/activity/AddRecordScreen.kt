/*
 * A fragment screen for entering one activity record: the user picks a gallery image, an activity
 * type, a date no later than today, and an amount in steps, metres or kilometres, then confirms
 * and the record is sent through RecordViewModel on an IO coroutine. The chosen values live in
 * mutable fields (activityImageUri, activityType, recordDate, currentUnit) that listeners and
 * result callbacks update. On save they are checked by RecordValidation, a confirm dialog is
 * shown, and getSteps converts any distance to steps. setupComponents must run before anything
 * calls updateUiWhenCurrentUnitChange, because that method uses the lateinit watcher.
 */
package com.synerex.cpgoody.ui.activity

import android.app.Activity.RESULT_OK
import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import com.ralvoro.android.core.datetime.toCalendar
import com.ralvoro.android.core.datetime.toTimeMillis
import com.ralvoro.android.core.fragment.onBackPressed
import com.ralvoro.android.core.permission.allPermissionsGranted
import com.ralvoro.android.core.permission.havePermissions
import com.ralvoro.android.core.permission.shouldShowPermissionRationale
import com.ralvoro.android.core.resource.getColor
import com.ralvoro.android.core.resource.getDimension
import com.ralvoro.android.core.resource.getDrawable
import com.ralvoro.android.core.resource.getStringArray
import com.ralvoro.android.core.text.toFloatOrZero
import com.ralvoro.android.core.text.toIntOrZero
import com.ralvoro.android.core.view.content
import com.ralvoro.android.core.view.hideKeyboard
import com.ralvoro.android.core.view.setVisible
import com.ralvoro.android.core.view.showToast
import com.synerex.cpgoody.R
import com.synerex.cpgoody.common.initialToolbar
import com.synerex.cpgoody.common.kilometersToStep
import com.synerex.cpgoody.common.loadAttachmentImage
import com.synerex.cpgoody.common.metersToSteps
import com.synerex.cpgoody.common.setColorFilter
import com.synerex.cpgoody.common.showAlertDialog
import com.synerex.cpgoody.common.showDialog
import com.synerex.cpgoody.common.to2Digits
import com.synerex.cpgoody.common.toDisplayDate
import com.synerex.cpgoody.config.REQ_CODE_GALLERY_INTENT
import com.synerex.cpgoody.config.REQ_CODE_PERMISSION_EXTERNAL_STORAGE
import com.synerex.cpgoody.feature.activity.record.RecordValidation
import com.synerex.cpgoody.feature.activity.record.RecordViewModel
import com.synerex.cpgoody.feature.activity.record.RecordViewModelFactory
import com.synerex.cpgoody.feature.image.GalleryHelper
import com.synerex.cpgoody.helper.uri.getRealPath
import com.synerex.cpgoody.ui.base.BaseScreen
import com.synerex.cpgoody.ui.component.NumberTextWatcher
import com.synerex.cpgoody.ui.component.itemselection.Item
import com.synerex.cpgoody.ui.component.itemselection.ItemSelectionDialog
import com.synerex.cpgoody.utility.launchOnIoThread
import com.synerex.cpgoody.utility.launchOnMainThread
import com.synerex.cpgoody.utility.runOnMainThread
import java.util.Calendar
import kotlinx.android.synthetic.main.screen_add_record.*
import kotlinx.coroutines.delay

class AddRecordScreen : BaseScreen(), DatePickerDialog.OnDateSetListener, ItemSelectionDialog.OnItemSelectedListener {

    /**
     * Created on first access and scoped to this fragment through ViewModelProvider with
     * RecordViewModelFactory.
     */
    internal val recordViewModel: RecordViewModel by lazy {
        ViewModelProvider(this, RecordViewModelFactory())
            .get(RecordViewModel::class.java)
    }

    /**
     * Set only when the gallery returns RESULT_OK with a data URI. It is passed to validation and,
     * at submit, resolved with getRealPath.
     */
    private var activityImageUri: Uri? = null

    private var helper: GalleryHelper = GalleryHelper()

    /**
     * Assigned in setupComponents. updateUiWhenCurrentUnitChange calls setMaxNumberLength on it,
     * so that method must not run earlier.
     */
    private lateinit var distantWatcher: NumberTextWatcher

    /**
     * Stays 0, matching none of the AC_ constants, until onItemSelected stores the chosen item's
     * id.
     */
    private var activityType: Int = 0

    private var validation: RecordValidation = RecordValidation()

    /**
     * One of STEP_UNIT, METRE_UNIT or KILOMETRE_UNIT. It decides the hint, input type, digit
     * limit, confirm text and step conversion.
     */
    private var currentUnit = STEP_UNIT

    /**
     * Holds a date in yyyyMMdd form, and is written only in onDateSet.
     */
    private var recordDate = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.screen_add_record, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar: Toolbar = requireView().findViewById(R.id.toolbar)
        val title: String = getString(R.string.record)
        val onNavigationClickIcon: Drawable? = getDrawable(R.drawable.ic_back)
        onNavigationClickIcon?.setColorFilter(getColor(R.color.iconPrimary))
        initialToolbar(toolbar, title, homeButtonIndicator = onNavigationClickIcon)
        setupComponents()
        subscribeUi()
    }

    private fun setupComponents() {
        val maxLength = getMaxNumberLength()
        distantWatcher = NumberTextWatcher(maxLength, 2, edt_steps)
        edt_steps.addTextChangedListener(distantWatcher)
        updateUiWhenCurrentUnitChange()
        // This runs before subscribeUi registers the checked-change listener, so this initial
        // check does not reach that listener.
        rdg_distance_unit.check(getRadioButtonIdFromDistanceUnit(currentUnit))
    }

    private fun subscribeUi() {
        btn_add_image.setOnClickListener {
            // The gallery opens immediately only if storage permission is already held.
            if (havePermissions(helper.getPermissionsExternalStorage(), REQ_CODE_PERMISSION_EXTERNAL_STORAGE)) {
                intentToGallery()
            }
        }

        tv_activity_type.setOnClickListener {
            disableAllButton()
            showActivityTypesDialog()
        }

        tv_calendar.setOnClickListener {
            disableAllButton()
            showDatePicker()
        }

        // While swimming is selected, currentUnit stays METRE_UNIT whatever radio check arrives,
        // including the programmatic one made in onItemSelected.
        rdg_distance_unit.setOnCheckedChangeListener { _, rdbId ->
            if (activityType != AC_SWIMMING) {
                currentUnit = getDistanceUnitFromRadioButtonId(rdbId)
                updateUiWhenCurrentUnitChange()
            }
        }

        btn_save.setOnClickListener {
            if (isDataValid()) {
                showConfirmToAddActivityDialog()
            }
        }

        recordViewModel.setOnHandleError(::errorHandler)
    }

    private fun showConfirmToAddActivityDialog() {
        // The amount is shown as typed plus a unit label, for example "2.5" with KILOMETRE_UNIT
        // becomes "2.5 km".
        val distantText: String = when (currentUnit) {
            METRE_UNIT -> "${edt_steps.content()} ${getString(R.string.metre)}"
            KILOMETRE_UNIT -> "${edt_steps.content()} ${getString(R.string.km)}"
            else -> "${edt_steps.content()} ${getString(R.string.steps_2)}"
        }

        // The message is filled with the displayed activity type, the displayed date and the
        // unit-labelled amount, in that order.
        val message = getString(R.string.confirm_add_activity,
            tv_activity_type.text,
            tv_calendar.text,
            distantText)
        val title = getString(R.string.warning)
        val positiveBtn = getString(R.string.confirm)

        showAlertDialog(
            title,
            message,
            negativeText = getString(R.string.edit),
            onPositiveClick = {
                if (isAdded && view != null) {
                    val progressTitle = getString(R.string.send) + "..."
                    showProgressDialog(progressTitle)
                    performAddRecord()
                }
            },
            positiveText = positiveBtn,
            cancelable = false
        )
    }

    private fun performAddRecord() {
        // addRecord runs off the main thread; the dialogs after it are posted back with
        // runOnMainThread. Only a true result is handled in this block.
        launchOnIoThread {
            val completed = recordViewModel.addRecord(
                recordDate,
                activityType,
                getSteps(),
                activityImageUri!!.getRealPath(requireContext())
            )

            if (completed) {
                runOnMainThread {
                    hideProgressDialog()
                    showAlertDialog(
                        getString(R.string.success),
                        getString(R.string.add_data_completed),
                        {
                            // Leaving the screen is guarded the same way, since the success dialog
                            // may be dismissed after the view is gone.
                            if (isAdded && view != null) {
                                onBackPressed()
                            }
                        },
                        cancelable = false
                    )
                }
            }
        }
    }

    private fun isDataValid(): Boolean {
        val rs = validation.isAllDataValid(
            activityImageUri,
            activityType,
            recordDate,
            edt_steps.content(),
            currentUnit
        )
        // RecordValidation returns a string resource id. R.string.ok means every field passed; any
        // other id is shown as the warning text.
        if (rs != R.string.ok) {
            showAlertDialog(getString(R.string.warning), getString(rs))
            return false
        }
        return true
    }

    private fun showActivityTypesDialog() {
        // The toast only tells the user a download is under way; the fetch below runs either way.
        if (recordViewModel.isActivityTypesEmpty()) {
            val msg = getString(R.string.download) + " " + getString(R.string.activity_type) + "..."
            showToast(msg)
        }

        // Blocking further clicks stops a second fetch and dialog from starting while one is
        // pending. It is restored after the fetch and in onDestroyView.
        tv_activity_type.isClickable = false
        launchOnIoThread {
            val activityTypes = recordViewModel.getActivityTypes()
            runOnMainThread {
                // The safe call is needed because the view may be destroyed by the time the fetch
                // returns.
                tv_activity_type?.isClickable = true
                if (activityTypes.isNotEmpty()) {
                    val itemSelectionDialog = ItemSelectionDialog.newInstance(
                        getString(R.string.select_activity_type),
                        activityTypes, false
                    )
                    showDialog(itemSelectionDialog)
                }
            }
        }
    }

    override fun onItemSelected(item: Item) {
        activityType = item.id
        tv_activity_type.text = item.name
        // Choosing swimming forces metres; any other type resets to steps, dropping an earlier
        // kilometre choice.
        currentUnit = if (item.id == AC_SWIMMING) METRE_UNIT else STEP_UNIT

        rdg_distance_unit.check(getRadioButtonIdFromDistanceUnit(currentUnit))

        // Only metres is offered for swimming, and only steps or km for the other types.
        rdb_step.setVisible(item.id != AC_SWIMMING)
        rdb_km.setVisible(item.id != AC_SWIMMING)
        rdb_metre.setVisible(item.id == AC_SWIMMING)

        updateUiWhenCurrentUnitChange()

        ic_distance.setImageResource(getActivityIconRes())
    }

    private fun updateUiWhenCurrentUnitChange() {
        // Clearing the field stops a number typed in the old unit from being read in the new one.
        edt_steps.setText("")
        edt_steps.hint = getString(if (currentUnit == STEP_UNIT) R.string.steps else R.string.distances)
        // Steps accept whole numbers only; distances also set the decimal and signed flags.
        edt_steps.inputType = if (currentUnit == STEP_UNIT) InputType.TYPE_CLASS_NUMBER else InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL
        distantWatcher.setMaxNumberLength(getMaxNumberLength())
    }

    private fun getActivityIconRes() = when (activityType) {
        AC_WALK -> R.drawable.ic_walk
        AC_RUN -> R.drawable.ic_run_green
        AC_SWIMMING -> R.drawable.ic_swimming_blue
        else -> R.drawable.ic_run_green
    }

    /**
     * The typed text is read according to currentUnit. For example "500" in METRE_UNIT goes to
     * metersToSteps(500f), while in STEP_UNIT it is used as 500 steps directly.
     */
    private fun getSteps(): Int {
        val number = edt_steps?.content()
        return when (currentUnit) {
            METRE_UNIT -> metersToSteps(number.toFloatOrZero())
            KILOMETRE_UNIT -> kilometersToStep(number.toFloatOrZero())
            else -> number.toIntOrZero()
        }
    }

    /**
     * These are the digit limits given to the watcher: 4 for metres, 3 for kilometres and 5 for
     * steps.
     */
    private fun getMaxNumberLength() = when (currentUnit) {
        METRE_UNIT -> 4
        KILOMETRE_UNIT -> 3
        else -> 5
    }

    private fun showDatePicker() {
        // The picker opens on the date currently held in recordDate.
        val cal = recordDate.toCalendar("yyyyMMdd")
        val picker = DatePickerDialog(requireContext(), this,
            cal[Calendar.YEAR], cal[Calendar.MONTH], cal[Calendar.DAY_OF_MONTH])

        // Capping maxDate at the current time keeps future days out of the picker.
        picker.datePicker.maxDate = System.currentTimeMillis()

        picker.show()
    }

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        // DatePicker months start at 0, so 1 is added. Month 0 and day 5 become "01" and "05"
        // after to2Digits.
        val date = "${year}${to2Digits(month + 1)}${to2Digits(dayOfMonth)}"

        val calTimeInMill = date.toTimeMillis("yyyyMMdd")

        // On API 21 and below, a future date that gets past maxDate is rejected with a toast
        // rather than stored.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP && calTimeInMill > System.currentTimeMillis()) {
            //Android 5.0
            val msg = getString(R.string.select_your_date_in_valid)
            showToast(msg)
        } else {
            recordDate = date
            // The label is formatted from the stored yyyyMMdd string using the localized month
            // initials.
            tv_calendar?.text = recordDate.toDisplayDate("yyyyMMdd", months = getStringArray(R.array.months_initials))
        }
    }

    private fun intentToGallery() {
        disableAllButton()
        // The chooser result comes back to onActivityResult under REQ_CODE_GALLERY_INTENT.
        startActivityForResult(
            Intent.createChooser(
                helper.provideGalleryIntent(),
                getString(R.string.select_image)
            ),
            REQ_CODE_GALLERY_INTENT
        )
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // This handles the prompt that havePermissions may raise from the add-image button. If
        // every permission was granted, the gallery opens; otherwise the rationale is requested.
        if (requestCode == REQ_CODE_PERMISSION_EXTERNAL_STORAGE) {
            if (allPermissionsGranted(grantResults)) {
                intentToGallery()
            } else {
                shouldShowPermissionRationale(permissions)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled or failed pick leaves the previous image URI and preview in place.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                REQ_CODE_GALLERY_INTENT -> {
                    if (data?.data != null) {
                        activityImageUri = data.data
                        // The preview is loaded from the resolved file path, using the 8dp
                        // dimension resource.
                        activity_image?.let {
                            loadAttachmentImage(
                                it,
                                activityImageUri?.getRealPath(context)?.path,
                                getDimension(R.dimen.space_8dp))
                        }
                    }
                }
            }
        }
    }

    private fun disableAllButton() {
        // Every input is disabled and the keyboard hidden for one second, which blocks repeated
        // taps while a dialog or picker opens. Then the inputs are enabled again; the safe calls
        // cover a view destroyed during the delay.
        launchOnMainThread {
            btn_add_image?.isEnabled = false
            tv_activity_type?.isEnabled = false
            tv_calendar?.isEnabled = false
            edt_steps?.isEnabled = false
            btn_save?.isEnabled = false

            edt_steps?.hideKeyboard()

            delay(1000)

            btn_add_image?.isEnabled = true
            tv_activity_type?.isEnabled = true
            tv_calendar?.isEnabled = true
            edt_steps?.isEnabled = true
            btn_save?.isEnabled = true
        }
    }

    override fun onDestroyView() {
        // This undoes the click block set in showActivityTypesDialog, in case the view is torn
        // down before the fetch finishes.
        tv_activity_type?.isClickable = true
        super.onDestroyView()
    }

    companion object {
        /**
         * Activity type ids are compared against the id of the item picked in the selection
         * dialog.
         */
        const val AC_WALK = 1

        const val AC_RUN = 2

        const val AC_SWIMMING = 3

        /**
         * Unit codes are used for currentUnit and mapped to and from the radio button ids below.
         */
        const val STEP_UNIT = 1

        const val METRE_UNIT = 2

        const val KILOMETRE_UNIT = 3
    }

    /**
     * Any radio id that is not metre or km, including an unknown one, maps to STEP_UNIT.
     */
    private fun getDistanceUnitFromRadioButtonId(rdbId: Int) = when (rdbId) {
        R.id.rdb_metre -> METRE_UNIT
        R.id.rdb_km -> KILOMETRE_UNIT
        else -> STEP_UNIT
    }

    /**
     * The reverse mapping: any unit other than metres or kilometres selects the step button.
     */
    private fun getRadioButtonIdFromDistanceUnit(distanceUnit: Int) = when (distanceUnit) {
        METRE_UNIT -> R.id.rdb_metre
        KILOMETRE_UNIT -> R.id.rdb_km
        else -> R.id.rdb_step
    }

}

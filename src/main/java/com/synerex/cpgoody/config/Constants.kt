/*
 * Top-level compile-time constants shared across the app: the database and preference file names,
 * date and time patterns, app-specific error codes, storage keys, request codes, menu item ids and
 * notification settings. Being const val, each value is inlined wherever it is used, so code that
 * reads one only sees a change once it is rebuilt.
 */
package com.synerex.cpgoody.config

// Device info
const val DEVICE_NAME = "android"

// Database
const val DATABASE_NAME = "cp-goody-db"

// Format
const val SERVER_DATE_FORMAT = "yyyy-MM-dd"
const val SERVER_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss"
const val SERVER_DATE_FORMAT_2 = "yyyyMMdd"
const val DEFAULT_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss"
const val DISPLAY_FEED_FORMAT = "dd *** .. HH:mm"
const val DISPLAY_DATE_FORMAT = "dd *** ...."
const val ONLY_DATE_FORMAT = "dd/MMM/yyyy"
const val ONLY_TIME_FORMAT = "HH:mm"
const val TEMP_FILE_FORMAT = "yyyyMMddHHmmss"

const val ENABLE_EXTENDED_PROFILE_MENU = false

// Error Code
const val ERR_NO_INTERNET_CONNECTION = 480
/**
 * These codes sit outside the range of standard HTTP statuses, and since Result.isSuccessful
 * accepts only 200, a Result carrying any of them always counts as a failure.
 */
const val ERR_SOCKET_EXCEPTION = 481
const val ERR_NETWORK_UNREACHABLE = 482
const val ERR_JSON_FORMAT = 483
const val ERR_UNKNOWN = 999

// Preference
const val PREFERENCES_NAME = "app_preferences"

/**
 * Stored values are looked up by these exact strings, so renaming a key leaves data already saved
 * under the old name unreachable.
 */
const val KEY_EMAIL = "email"
const val KEY_REFRESH_NEWS = "refreshNews"
const val KEY_REFRESH_MONTH_HISTORY = "refreshHistory"
const val KEY_NEWS_IMAGE = "newsImage"
const val KEY_FIREBASE_TOKEN = "firebaseToken"
const val KEY_NIGHT_MODE = "nightMode"
const val KEY_NOTIFICATION_DATA = "KEY_NOTIFICATION_DATA"

const val KEY_PATH = "path"
const val KEY_TYPE = "type"
const val KEY_VERSION = "version"

const val KEY_MONTH = "month"
const val KEY_YEAR = "year"
const val KEY_DEVICE = "device"

// Event's code
const val REQ_CODE_PERMISSION_PROFILE_SCREEN = 1501
const val REQ_CODE_PERMISSION_EXTERNAL_STORAGE = 1500
const val REQ_CODE_NEWS_NOTIFICATION = 1602
const val REQ_CODE_UPDATE_APP = 1700

// Activity's result code & intent request code
const val REQ_CODE_GALLERY_INTENT = 1503
const val REQ_CODE_CAMERA_INTENT = 1502

// Menu's Item ID
const val MENU_PROFILE = 1000
const val MENU_HISTORY = 1001
const val MENU_SIGN_OUT = 1002
const val MENU_CHANGE_PASSWORD = 1005
const val MENU_CHANGE_PROFILE_IMAGE = 1004
const val MENU_OPEN_GALLERY = 1007
const val MENU_OPEN_CAMERA = 1006
const val MENU_CREATE_NEWS = 1008
const val MENU_CREATE_ACTIVITY = 1009

const val MENU_THAI_LANG = 1020
const val MENU_EN_LANG = 1021
const val MENU_DAY_MODE = 1022
const val MENU_NIGHT_MODE = 1023

const val MENU_MENTAL_EDIT = 1030
const val MENU_MENTAL_DELETE = 1031
const val MENU_MENTAL_ADMIN = 1032
const val MENU_MENTAL_ADMIN_HIDE = 1033
const val MENU_MENTAL_ADMIN_SHOW = 1034

// Notification
const val NEWS_NOTIFICATION_CHANNEL_ID = "news"
const val NEWS_NOTIFICATION_ID = 0

/**
 * A distance is found by multiplying a step count by this length, so 1000 steps give 762 meters.
 */
const val STEP_LENGTH = 0.762F // meter
const val MAX_IMAGE_UPLOAD_DIMENSION = 640

package com.ralvoro.android.core.touch

import android.app.Activity
import android.view.WindowManager

/**
 * While not touchable, the window ignores every touch.
 */
fun Activity.setScreenTouchable(touchable: Boolean) {
    if (touchable)
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    else
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
}

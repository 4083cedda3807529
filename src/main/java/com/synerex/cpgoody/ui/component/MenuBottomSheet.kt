package com.synerex.cpgoody.ui.component

import com.synerex.cpgoody.ui.mental.comment.MenuMentalEditBottomSheetDialog

/**
 * The menu sheet (a list of helper.menu.Menu items whose choice goes to the parent fragment's
 * onOptionsItemSelected) already stands as MenuMentalEditBottomSheetDialog; this is its general name.
 */
typealias MenuBottomSheet = MenuMentalEditBottomSheetDialog

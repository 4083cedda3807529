package com.synerex.cpgoody.ui.component.listdecoration

/**
 * Side of the row where a swipe menu sits. END menus are revealed by swiping the row towards the start.
 */
enum class SwipeMenuGravity {
    END
}

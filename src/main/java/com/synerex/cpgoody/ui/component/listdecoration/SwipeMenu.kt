package com.synerex.cpgoody.ui.component.listdecoration

/**
 * One button revealed under a swiped row.
 */
class SwipeMenu(val id: Int, val title: String, val color: Int, val gravity: SwipeMenuGravity)

/*
 * Holds one selectable entry: a numeric id and a display name.
 */
package com.synerex.cpgoody.ui.component.itemselection

data class Item(var id: Int, var name: String)

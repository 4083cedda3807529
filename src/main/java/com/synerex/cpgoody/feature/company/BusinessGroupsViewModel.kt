/*
 * Fetches business groups and their companies from the repository, sorts the groups and each
 * group's companies by name, and turns them into selection items. Until the sorted list is
 * assigned, both item getters return empty lists. companyGroupItems also needs
 * currentBusinessGroupId to be set by the caller.
 */
package com.synerex.cpgoody.feature.company

import androidx.lifecycle.viewModelScope
import com.synerex.cpgoody.datasource.BaseViewModel
import com.synerex.cpgoody.ui.component.itemselection.Item
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class BusinessGroupsViewModel(private val repo: BusinessGroupsRepository) :
    BaseViewModel() {

    /**
     * Assigned only in sortBusinessGroups; every read is guarded by isInitialized.
     */
    private lateinit var businessGroups: List<BusinessGroups>
    var currentBusinessGroupId: Int = 0
    var currentBusinessGroupName: String = ""

    var currentCompanyId: Int = 0
    var currentCompanyName: String = ""

    val isBusinessGroupLoaded: Boolean get() = this::businessGroups.isInitialized

    /**
     * Returns true only when the repository call succeeds. On failure, the status code and message
     * go to onHandleError. A missing payload is sorted as an empty list.
     */
    suspend fun loadBusinessGroup(): Boolean {
        var isSuccess = false
        val job = viewModelScope.launch(Dispatchers.IO) {
            val result = repo.getBusinessGroups()
            isSuccess = result.isSuccessful
            if (result.isSuccessful) {
                val data = result.data
                sortBusinessGroups(data?.businessGroups.orEmpty())
            } else {
                onHandleError(result.statusCode, result.message)
            }
        }
        job.join()
        return isSuccess
    }

    private fun sortBusinessGroups(buGroups: List<BusinessGroups>): Job {
        return viewModelScope.launch {
            for (groups in buGroups) {
                // For example, companies named "B", "A" become "A", "B"; a null list stays null.
                groups.companies = groups.companies?.sortedBy { it.name }
            }

            businessGroups = buGroups.sortedBy { it.name }
        }
    }

    val businessGroupItems: List<Item> get() {
        val itemList = mutableListOf<Item>()
        if (this::businessGroups.isInitialized) {
            for (b in businessGroups) {
                itemList.add(Item(b.id, b.name))
            }
        }
        return itemList
    }

    val companyGroupItems: List<Item> get() {
        val itemList = mutableListOf<Item>()
        if (this::businessGroups.isInitialized) {
            for (b in businessGroups) {
                // Only the first group with a matching id is used; if none matches, the list stays
                // empty.
                if (b.id == currentBusinessGroupId) {
                    for (c in b.companies.orEmpty()) {
                        itemList.add(Item(c.id, c.name))
                    }
                    break
                }
            }
        }
        return itemList
    }

}

/*
 * Fetches the business groups by passing the service's deferred call to the inherited request
 * method and returning the Result it gives.
 */
package com.synerex.cpgoody.feature.company

import com.synerex.cpgoody.datasource.Result
import com.synerex.cpgoody.datasource.remote.RemoteDataSource

class BusinessGroupsRepository(private val service:BusinessGroupsService): RemoteDataSource(){
    suspend fun getBusinessGroups()
            : Result<BusinessGroupsResponse> = request(service.getBusinessGroupAsync())
}

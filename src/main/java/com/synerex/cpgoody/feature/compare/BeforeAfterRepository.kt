/*
 * Fetches the comparison by passing the service's Deferred call to the inherited request helper,
 * returning its Result.
 */
package com.synerex.cpgoody.feature.compare

import com.synerex.cpgoody.datasource.Result
import com.synerex.cpgoody.datasource.remote.RemoteDataSource

class BeforeAfterRepository(
        private val service: BeforeAfterService
): RemoteDataSource() {

    suspend fun getBeforeAfter(): Result<BeforeAfter> = request(service.getBeforeAfterAsync())
}

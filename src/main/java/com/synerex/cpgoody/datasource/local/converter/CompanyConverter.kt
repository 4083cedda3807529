/*
 * Converts a Company to and from its string form through the toObject and toJson helpers, passing
 * null through in both directions.
 */
package com.synerex.cpgoody.datasource.local.converter

import com.synerex.cpgoody.common.toJson
import com.synerex.cpgoody.common.toObject
import com.synerex.cpgoody.feature.company.Company

class CompanyConverter {
    fun fromString(value: String?): Company? {
        return value?.toObject(Company::class.java)
    }

    fun companyToString(company: Company?) : String? {
        return company?.toJson()
    }
}

/*
 * Reads and writes the stored fields of the current business through the imported get and commit
 * helpers, whose blocks refer to the properties declared below. saveBusiness writes the default
 * flag and all eleven Business fields, and obtainBusiness rebuilds a Business from those same
 * eleven values. The narrower savers change only the logo, or only six contact and address fields.
 */
package com.seldevo.invoice.utils.storage

import com.seldevo.invoice.model.Business
import com.seldevo.invoice.utils.L
import com.seldevo.invoice.utils.StringUtils
import com.seldevo.storage.Storable
import com.seldevo.storage.commit
import com.seldevo.storage.get

/**
 * Storage of the current working business.
 */
interface BusinessStorage: Storable {
    companion object {
        val isDefault get() = get { isDefault }
        fun obtainLogo() = get { logo }
        /**
         * Arguments are positional, so this order must match the Business constructor.
         */
        fun obtainBusiness() = Business(
            get { logo },
            get { name },
            get { ownerName },
            get { number },
            get { email },
            get { phone },
            get { mobile },
            get { website },
            get { address1 },
            get { address2 },
            get { address3 }
        )
        /**
         * The default flag is stored beside the business fields rather than inside Business, so
         * obtainBusiness never returns it; read it through isDefault instead.
         */
        fun saveBusiness(business: Business,default:Boolean) = run {
            commit { isDefault = default }
            commit { logo = business.logo }
            commit { name = business.name }
            commit { ownerName = business.ownerName }
            commit { number= business.number }
            commit { email = business.email }
            commit { phone = business.phone }
            commit { mobile = business.mobile }
            commit { website = business.website }
            commit { address1 = business.address1 }
            commit { address2 = business.address2 }
            commit { address3 = business.address3 }
            // Without this, the run block would return the result of the last commit instead of
            // Unit.
            Unit
        }

        /**
         * Unlike the other savers, this returns whatever commit returns.
         */
        fun saveBusinessLogo(logo:String) = run {
            commit { this.logo = logo }
        }
        /**
         * Only these six fields are overwritten; logo, ownerName, number, mobile and website keep
         * their stored values.
         */
        fun saveBusinessInfo(name: String?,email: String?,phone: String?, address1: String?, address2: String?, address3: String?) = run {
            L.d("XXX","name: $name, email: $email, phone: $phone")
            // The stored properties are non-null String, so each nullable argument goes through
            // getNotNullStr before it is assigned.
            commit { this.name = StringUtils.getNotNullStr(name) }
            commit { this.email = StringUtils.getNotNullStr(email) }
            commit { this.phone = StringUtils.getNotNullStr(phone) }
            commit { this.address1 = StringUtils.getNotNullStr(address1) }
            commit { this.address2 = StringUtils.getNotNullStr(address2) }
            commit { this.address3 = StringUtils.getNotNullStr(address3) }
            Unit

        }
    }
    var isDefault: Boolean
    var logo: String
    var name: String
    var ownerName: String
    var number: String
    var email: String
    var phone: String
    var mobile: String
    var website: String
    var address1: String
    var address2: String
    var address3: String
}

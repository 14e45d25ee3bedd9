package com.seldevo.invoice.ui.more.setting.business

import android.content.Context
import android.content.Intent

import com.seldevo.invoice.R
import com.seldevo.invoice.model.Business
import com.seldevo.invoice.utils.L
import com.seldevo.invoice.utils.storage.BusinessStorage
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.base.BaseMvpPresenter

/**
 * Presenter for business.
 */
class BusinessPresenter(iMvpView: IMvpView) : BaseMvpPresenter<IBusinessContract.IView>(iMvpView),
    IBusinessContract.IPresenter
{
    private lateinit var mContext: Context
    // False unless the launching intent sets SET_BUSINESS. In that mode the stored business is
    // edited and the page finishes without a result.
    private var mSetBusiness = false
    // Starts true, so outside SET_BUSINESS mode the entered business is saved as default unless
    // setCheckDefault(false) comes first.
    private var mIsDefault = true
    private var mBusinessLogo: String? = null
    private lateinit var mBusiness: Business


    override fun getEmptyView(): IBusinessContract.IView {
        return IBusinessContract.EmptyView
    }

    override fun loadPage(context: Context, intent: Intent) {
        mContext = context

        mSetBusiness = intent.getBooleanExtra("SET_BUSINESS", false)

        val title = mContext.getString(R.string.BusinessDetails)
        view.setTitleBar(title)

        view.setViewListener()

        initBusiness()
    }


    private fun initBusiness() {
        // Confirm instructions are set.
        if (mSetBusiness) {
            mIsDefault = BusinessStorage.isDefault
        }

        // There is no storage or business information is not set.
        mBusiness = if (mSetBusiness || BusinessStorage.isDefault) {
            // Reusing the stored object keeps any of its fields that clickBack does not copy over.
            BusinessStorage.obtainBusiness()
        } else {
            Business.create()
        }

        mBusinessLogo = mBusiness.logo

        // There are logo is file and can show.
        val logo = mBusinessLogo
        if (!logo.isNullOrEmpty()) {
            view.showBusinessLogo(logo)
        }

        // Show others message.
        view.setViewByBusiness(mBusiness)

        view.setSaveToBusinessBtnStatus(mIsDefault)
    }


    override fun selectedBusinessLogo(logo: String) {
        mBusinessLogo = logo
        // If there is a logo to display.
        view.showBusinessLogo(logo)
        // Ensure that the loading box is hidden.
        view.hideLoad()
    }

    override fun deleteBusinessLogo() {
        // Delete the shown business logo.
        mBusinessLogo = null
        view.deleteBusinessLogo()
    }

    override fun setCheckDefault(isCheck: Boolean) {
        L.d("XXX", "isCheck: $isCheck")
        mIsDefault = isCheck
    }

    override fun clickBack(business: Business?) {
        // The business information is not set.
        if (checkBusinessEmpty(business)) {
            L.d("XXX", "mSetBusiness false or checkBusinessEmpty is null")
            view.finishThis()
        } else { // Set business information.
            // Update local objects.
            mBusiness.logo = mBusinessLogo ?: ""
            // Non-null here, because checkBusinessEmpty returns true for null and takes the other
            // branch.
            mBusiness.name = business!!.name
            mBusiness.ownerName = business.ownerName
            mBusiness.number = business.number
            mBusiness.email = business.email
            mBusiness.phone = business.phone
            mBusiness.mobile = business.mobile
            mBusiness.website = business.website
            mBusiness.address1 = business.address1
            mBusiness.address2 = business.address2
            mBusiness.address3 = business.address3

            // Included within the application of the database.
            if (mSetBusiness || mIsDefault) {
                BusinessStorage.saveBusiness(mBusiness, mIsDefault)
            }

            // Turn off the page to the single time, or to the new page.
            if (mSetBusiness) {
                view.finishThis()
            } else {
                view.finishThisAndResult(mBusiness)
            }
        }
    }


    // True only when no logo and every field is empty.
    private fun checkBusinessEmpty(business: Business?): Boolean {
        if (business == null) {
            return true
        }

        // Uses the presenter's logo, not business.logo, so a logo picked or deleted on this page
        // decides the check.
        val logo = mBusinessLogo
        return logo.isNullOrEmpty() &&
                business.name.isEmpty() &&
                business.ownerName.isEmpty() &&
                business.number.isEmpty() &&
                business.email.isEmpty() &&
                business.phone.isEmpty() &&
                business.mobile.isEmpty() &&
                business.website.isEmpty() &&
                business.address1.isEmpty() &&
                business.address2.isEmpty() &&
                business.address3.isEmpty()
    }
}

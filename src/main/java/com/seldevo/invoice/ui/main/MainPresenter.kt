/*
 * Runs a five-tab main screen and builds invoice PDFs. replaceFragment hides every other cached
 * fragment, then shows or lazily creates the chosen tab's fragment and records that tab together
 * with its radio button id. loadPage runs this for the current tab before calling the view's
 * handlerEvent. For PDFs, createInvoicePDF turns an invoice into a PreviewModel and passes it to
 * the view's loadWebView, while h52Pdf writes a given WebView to the invoice's PDF path and calls
 * finishCreatePDF on the view when the write finishes.
 */
package com.seldevo.invoice.ui.main

import android.webkit.WebView

import androidx.fragment.app.Fragment

import com.seldevo.invoice.GlobalApp
import com.seldevo.invoice.R
import com.seldevo.invoice.callback.H52PdfCallback
import com.seldevo.invoice.db.Client
import com.seldevo.invoice.db.Invoice
import com.seldevo.invoice.db.InvoiceItem
import com.seldevo.invoice.db.Photo
import com.seldevo.invoice.helper.ClientsHelper
import com.seldevo.invoice.helper.InvoiceHelper
import com.seldevo.invoice.model.PreviewModel
import com.seldevo.invoice.model.Tax
import com.seldevo.invoice.ui.clients.ClientsFragment
import com.seldevo.invoice.ui.estimstes.EstimatesFragment
import com.seldevo.invoice.ui.invoice.InvoiceFragment
import com.seldevo.invoice.ui.more.MoreFragment
import com.seldevo.invoice.ui.reports.ReportsFragment
import com.seldevo.invoice.utils.FileUtils
import com.seldevo.invoice.utils.H52PdfTask
import com.seldevo.invoice.utils.L
import com.seldevo.invoice.utils.StringUtils
import com.seldevo.invoice.utils.TimeUtils
import com.seldevo.invoice.utils.contracts.MainTab
import com.seldevo.invoice.utils.storage.ConfigStorage
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.base.BaseMvpPresenter

class MainPresenter(iMvpView: IMvpView
) : BaseMvpPresenter<IMainContract.IView>(iMvpView), IMainContract.IPresenter {

    /**
     * Tab shown last, starting at INVOICE; only setCurChecked changes it, so it always matches
     * mCurrentCheckedId.
     */
    private var mCurrentFragmentIndex: MainTab = MainTab.INVOICE

    // 5个页面
    private val mFragments = arrayOfNulls<androidx.fragment.app.Fragment>(5)
    /**
     * Radio button id of the current tab, returned by getCurrentCheckedId and set in the same call
     * as mCurrentFragmentIndex.
     */
    private var mCurrentCheckedId = R.id.rbInvoice

    override fun getEmptyView(): IMainContract.IView {
        return IMainContract.EmptyView
    }

    override fun loadPage() {
        // The block only delegates to replaceFragment, so the current tab's fragment is in place
        // before handlerEvent runs.
        view.let {
            replaceFragment(mCurrentFragmentIndex)
        }
        view.handlerEvent()
    }

    /**
     * Example: on CLIENTS with slots 0 and 2 filled, the INVOICE fragment is hidden only if
     * visible; slot 2 is skipped by the comparison and then shown or added. An empty slot is
     * filled by newCurrentFragment instead.
     */
    override fun replaceFragment(tab: MainTab) {
        val tabIndex = tabIndex(tab)
        for (f in mFragments) {
            if (f != null && f != mFragments[tabIndex]) {
                hideFragment(f)
            }
        }

        // A cached fragment is reused rather than rebuilt, keeping its state across tab switches.
        if (mFragments[tabIndex] != null) {
            addAndShowFragment(mFragments[tabIndex]!!)
            setCurChecked(tab)
        } else {
            newCurrentFragment(tab)
            setCurChecked(tab)
        }
    }

    override fun getCurrentCheckedId(): Int {
        return mCurrentCheckedId
    }

    override fun createInvoicePDF(invoice: Invoice) {
        // The invoiceId goes along with the model so the PDF step can name its output file.
        view.loadWebView(obtainPreviewModel(invoice), invoice.invoiceId)
    }

    override fun h52Pdf(webView: WebView, invoiceId: String?) {
        // The output path depends only on invoiceId, so repeated exports of one invoice target the
        // same path.
        val filePath = FileUtils.obtainInvoicePDFPath(invoiceId)
        // Only the finish callback is overridden; the view hears nothing here unless
        // onWriteFinished is called.
        H52PdfTask().webViewToPdf(webView, filePath, object : H52PdfCallback() {
            override fun onWriteFinished() {
                view.finishCreatePDF()
            }
        })
    }

    private fun setCurChecked(tab: MainTab) {
        mCurrentFragmentIndex = tab
        when (tab) {
            MainTab.INVOICE -> {
                mCurrentCheckedId = R.id.rbInvoice
            }
            MainTab.ESTIMATES -> {
                mCurrentCheckedId = R.id.rbEstimates
            }
            MainTab.CLIENTS -> {
                mCurrentCheckedId = R.id.rbClients
            }
            MainTab.REPORTS -> {
                mCurrentCheckedId = R.id.rbReports
            }
            MainTab.MORE -> {
                mCurrentCheckedId = R.id.rbMore
            }

        }
    }

    private fun newCurrentFragment(tab: MainTab) {
        // The when covers all five tabs, so f is always set before the null check.
        var f: Fragment? = null
        when (tab) {
            MainTab.INVOICE -> {
                f = InvoiceFragment()
            }
            MainTab.ESTIMATES -> {
                f = EstimatesFragment()
            }
            MainTab.CLIENTS -> {
                f = ClientsFragment()
            }
            MainTab.REPORTS -> {
                f = ReportsFragment()
            }
            MainTab.MORE -> {
                f = MoreFragment()
            }
        }

        if (null != f) {
            // Stored in its slot before being added so later replaceFragment calls find and reuse
            // it.
            mFragments[tabIndex(tab)] = f
            addAndShowFragment(f)
        }
    }

    private fun addAndShowFragment(f: androidx.fragment.app.Fragment) {
        // isAdded decides between showing and adding, so each fragment is added to the view once
        // and only shown after that.
        if (f.isAdded) {
            view.showFragment(f)
        } else {
            view.addFragment(f)
        }
    }

    private fun hideFragment(f: androidx.fragment.app.Fragment) {
        // Fragments that are not visible, whether already hidden or not yet shown, are left alone.
        if (f.isVisible) {
            view.hideFragment(f)
        }
    }

    /**
     * Slot in mFragments from 0 to 4; the five cases match the array size of 5.
     */
    private fun tabIndex(tab: MainTab): Int {
        return when (tab) {
            MainTab.INVOICE -> {
                0
            }
            MainTab.ESTIMATES -> {
                1
            }
            MainTab.CLIENTS -> {
                2
            }
            MainTab.REPORTS -> {
                3
            }
            MainTab.MORE -> {
                4
            }
        }
    }

    private fun obtainPreviewModel(invoice: Invoice): PreviewModel {
        val previewModel = PreviewModel()
        // Type INVOICE maps to "1" and takes the invoice title and the paid and balance lines below;
        // every other type maps to "2" and takes the estimate title.
        previewModel.type = if (invoice.type == Invoice.INVOICE) "1" else "2"

        previewModel.logo =
            FileUtils.obtainUriByPath(GlobalApp.mContext, invoice.businessLogo)?.toString()
        previewModel.businessName = invoice.businessName
        previewModel.businessNumber = invoice.businessNumber
        previewModel.businessOwnerName = invoice.businessOwnerName

        // Non-empty lines are joined with ", " and the trailing separator removed. Example: "12
        // Main St", empty, "Springfield" gives "12 Main St, Springfield"; all empty gives "".
        var address = ""
        if (!invoice.businessAddress1.isNullOrEmpty()) {
            address += invoice.businessAddress1 + ", "
        }
        if (!invoice.businessAddress2.isNullOrEmpty()) {
            address += invoice.businessAddress2 + ", "
        }
        if (!invoice.businessAddress3.isNullOrEmpty()) {
            address += invoice.businessAddress3 + ", "
        }
        previewModel.businessAddress = address.removeSuffix(", ")

        previewModel.businessMobile = invoice.businessMobile
        previewModel.businessPhone = invoice.businessPhone
        previewModel.businessWebsite = invoice.businessWebsite
        previewModel.businessEmail = invoice.businessEmail
        previewModel.invoiceName =
            if (invoice.type == Invoice.INVOICE) ConfigStorage.obtainInvTitle() else ConfigStorage.obtainEstTitle()
        previewModel.invoiceNo = invoice.invNo
        previewModel.invoiceCreateDate =
            TimeUtils.getFormatTimeStr3(invoice.invoiceDate)
        previewModel.invoiceDueDate =
            TimeUtils.getFormatTimeStr3(invoice.invoiceDueOn)
        previewModel.invoicePO = invoice.poNum
        // Client fields are filled only for a positive clientId. The name comes from the invoice
        // itself; if the lookup returns null, the address is "" and the contact fields are null.
        if (invoice.clientId != null && invoice.clientId!! > 0) {
            val client: Client? = ClientsHelper.obtainClientById(invoice.clientId!!)
            previewModel.clientName = invoice.clientName
            var clientAddress = ""
            if (client != null) {
                if (!client.address1.isNullOrEmpty()) {
                    clientAddress += client.address1 + ", "
                }
                if (!client.address2.isNullOrEmpty()) {
                    clientAddress += client.address2 + ", "
                }
                if (!client.address3.isNullOrEmpty()) {
                    clientAddress += client.address3 + ", "
                }
            }
            previewModel.clientAddress = clientAddress.removeSuffix(", ")
            previewModel.clientEmail = client?.email
            previewModel.clientMobile = client?.mobile
            previewModel.clientPhone = client?.phone
            previewModel.clientFax = client?.fax
        }
        // Built from the invoice's tax settings plus the computed discount, then used for each
        // item's tax and for the totals below.
        val tax = Tax()
        tax.rate = invoice.taxRate
        tax.label = invoice.taxLabel
        tax.type = invoice.taxType
        tax.inclusive = invoice.taxInclusive

        tax.discountNum = obtainDiscountNum(invoice)

        val invoiceItems: List<InvoiceItem>? = InvoiceHelper.obtainInvoiceItems(invoice)
        // With null or empty items, previewModel.items stays unset.
        if (!invoiceItems.isNullOrEmpty()) {
            val items = ArrayList<PreviewModel.Items>()
            for (item in invoiceItems) {
                val itemsModel = PreviewModel.Items()
                itemsModel.description = item.description
                itemsModel.rate = StringUtils.double2String2(item.unitCost)
                itemsModel.qty = item.quantity.toString()

                // The leading "-" shows the item discount as a deduction, beside its percentage
                // form.
                itemsModel.discount = "-" + StringUtils.double2String2(item.obtainDiscountAmount())

                itemsModel.discountPercentage =
                    StringUtils.formatPercentage(item.obtainDiscountPercentage()) + "%"

                itemsModel.tax = StringUtils.double2String5(tax.obtainTaxItem(item))

                // The amount is the item's own priceStr, not recomputed from rate, qty or
                // discount.
                itemsModel.amount = item.priceStr
                items.add(itemsModel)
            }
            previewModel.items = items
        }

        val invoicePhotos: List<Photo>? = InvoiceHelper.obtainInvoicePhotos(invoice)
        // Photos become attachments; a path whose URI cannot be obtained leaves attachSrc null.
        if (!invoicePhotos.isNullOrEmpty()) {
            val attaches = ArrayList<PreviewModel.Attaches>()
            for (photo in invoicePhotos) {
                val attachesModel = PreviewModel.Attaches()
                attachesModel.attachTit = photo.description
                attachesModel.attachDesc = photo.details
                attachesModel.attachSrc =
                    FileUtils.obtainUriByPath(GlobalApp.mContext, photo.path)?.toString()
                attaches.add(attachesModel)
            }
            previewModel.attaches = attaches
        }

        // Invoices show the discount with "-", the tax from obtainTaxTotal, a paid line and
        // balance = calAmount - paymentAmount; for example calAmount 120 and paymentAmount 50 give
        // a balance of 70, formatted with double2String5.
        if (invoice.type == Invoice.INVOICE) {
            previewModel.subTotal = StringUtils.double2String2(invoice.amount)
            previewModel.discount =
                "-" + StringUtils.double2String2(obtainDiscountNum(invoice))
            previewModel.tax = StringUtils.double2String5(tax.obtainTaxTotal(invoiceItems))

            previewModel.total = StringUtils.double2String2(invoice.calAmount)
            previewModel.paid = "-" + StringUtils.double2String2(invoice.paymentAmount)

            val balanceDue = invoice.calAmount - invoice.paymentAmount
            previewModel.balanceDue = StringUtils.double2String5(balanceDue)
        } else {
            // Estimates show the discount without "-", tax text from obtainNumText, no paid line,
            // and a balance equal to the total.
            previewModel.subTotal = StringUtils.double2String2(invoice.amount)
            previewModel.discount = StringUtils.double2String2(obtainDiscountNum(invoice))
            previewModel.tax = tax.obtainNumText(GlobalApp.mContext, invoiceItems)
            previewModel.total = StringUtils.double2String2(invoice.calAmount)
            previewModel.balanceDue = StringUtils.double2String2(invoice.calAmount)
        }
        // A null URI is logged as "null" and leaves signSrc null.
        val signImg = FileUtils.obtainUriByPath(GlobalApp.mContext, invoice.signPath)
        L.i("XXX", "uri: ${signImg.toString()}")
        previewModel.signSrc = signImg?.toString()

        previewModel.signDate = TimeUtils.getFormatTimeStr3(invoice.signTime)

        return previewModel
    }

    /**
     * Recomputed at each call from the invoice fields, so both uses in obtainPreviewModel agree.
     * Example: amount 200 with PERCENTAGE and discountNum 10 gives 20.0; FLAT_AMOUNT with 15 gives
     * 15.0; any other type gives 0.0.
     */
    private fun obtainDiscountNum(invoice: Invoice): Double {
        return when (invoice.discountType) {
            // fixed amount
            Invoice.FLAT_AMOUNT -> {
                invoice.discountNum
            }
            // percentage of the amount
            Invoice.PERCENTAGE -> {
                invoice.amount * invoice.discountNum / 100
            }
            else -> {
                0.0
            }
        }
    }

}

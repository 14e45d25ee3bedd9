/*
 * Runs the add or edit invoice screen and keeps its working state: business, invoice details,
 * client, line items, discount, tax, payment instructions and signature. loadPage must be called
 * first, because mContext, mInvoice and mInvoiceDetails are lateinit and are only assigned on the
 * way through handlerIntent. Every item change starts the same chain: calSubtotal, then
 * calDiscount, then saveDiscount, then setViewByTax, which rebuilds the subtotal, discount, tax
 * and total shown by the view. createInvoice copies all of this state into mInvoice and stores it
 * through AddInvoiceHelper, and preview turns the same state into a PreviewModel.
 */
package com.seldevo.invoice.ui.invoice.addinvoice

import android.content.Context
import android.content.Intent
import com.seldevo.invoice.R
import com.seldevo.invoice.db.Client
import com.seldevo.invoice.db.Invoice
import com.seldevo.invoice.db.InvoiceItem
import com.seldevo.invoice.db.Item
import com.seldevo.invoice.helper.AddInvoiceHelper
import com.seldevo.invoice.helper.ClientsHelper
import com.seldevo.invoice.helper.InvoiceHelper
import com.seldevo.invoice.helper.ItemHelper
import com.seldevo.invoice.model.Business
import com.seldevo.invoice.model.InvoiceDetails
import com.seldevo.invoice.model.PaymentInstructions
import com.seldevo.invoice.model.PreviewModel
import com.seldevo.invoice.model.Tax
import com.seldevo.invoice.utils.FileUtils
import com.seldevo.invoice.utils.L
import com.seldevo.invoice.utils.RateGuideUtil
import com.seldevo.invoice.utils.StringUtils
import com.seldevo.invoice.utils.TimeUtils
import com.seldevo.invoice.utils.contracts.InvoiceTerms
import com.seldevo.invoice.utils.storage.BusinessStorage
import com.seldevo.invoice.utils.storage.ConfigStorage
import com.seldevo.invoice.utils.storage.TaxStorage
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.base.BaseMvpPresenter

class AddInvoicePresenter constructor(iMvpView: IMvpView) :
    BaseMvpPresenter<IAddInvoiceContract.IView>(iMvpView),
    IAddInvoiceContract.IPresenter {

    /**
     * Assigned only in loadPage. Every string lookup reads it, so calling any of those methods
     * before loadPage throws UninitializedPropertyAccessException.
     */
    private lateinit var mContext: Context
    /**
     * Read from the "EDIT_INVOICE" intent extra. clickBack uses it to decide whether leaving the
     * screen saves the invoice.
     */
    private var mEditMode = false
    /**
     * Set only by clickBack. It makes createInvoice call finishThis instead of returning a result
     * or showing the rate guide.
     */
    private var mClickBack = false
    private var mBusiness: Business? = null
    private lateinit var mInvoiceDetails: InvoiceDetails
    private var mClient: Client? = null
    /**
     * Stays null on a new invoice until the first item is added. Every reader treats null as an
     * empty list.
     */
    private var mInvoiceItems: MutableList<InvoiceItem>? = null
    /**
     * Subtotal of all item prices, rounded to cents in calSubtotal.
     */
    private var mAmount = 0.0
    /**
     * Subtotal minus discount, plus tax when tax is exclusive. It is recomputed in setViewByTax
     * and is what obtainTotal and createInvoice use.
     */
    private var mCalAmount: Double = 0.0
    /**
     * Holds an Invoice constant (PERCENTAGE, FLAT_AMOUNT or NO_DISCOUNT), not the page type 1, 2
     * or 0 that saveDiscount receives.
     */
    private var mDiscountType = 0
    /**
     * A percent for PERCENTAGE, a currency amount for FLAT_AMOUNT, and 0 for no discount.
     */
    private var mDiscountNum: Double = 0.0
    private var mTax: Tax = Tax()
    private var mPI: PaymentInstructions = PaymentInstructions()
    private var mSignaturePath: String? = null
    private var mSignatureTime: Long = 0
    /**
     * Assigned in handlerIntent: a new Invoice when adding, or the selected invoice when editing.
     * createInvoice writes the edited state back into it.
     */
    private lateinit var mInvoice: Invoice

    override fun getEmptyView(): IAddInvoiceContract.IView {
        return IAddInvoiceContract.EmptyView
    }

    /**
     * The context is stored before handlerIntent runs, because both of its branches look up string
     * resources.
     */
    override fun loadPage(context: Context, intent: Intent) {
        mContext = context
        getView().setViewListener()
        handlerIntent(intent)
    }

    override fun preview() {
        getView().toPreview(obtainPreviewModel())
    }

    /**
     * Replaces the details and refreshes the number, date and due text. obtainDetails returns this
     * same object later.
     */
    override fun setInvoiceDetails(invoiceDetails: InvoiceDetails) {
        mInvoiceDetails = invoiceDetails
        setInvoiceDetails()
    }

    /**
     * The saved business is used only when BusinessStorage marks it as default. Otherwise
     * Business.create() supplies a new one.
     */
    private fun initBusiness() {
        setBusinessInfo(
            if (BusinessStorage.isDefault) {
                BusinessStorage.obtainBusiness()
            } else {
                Business.create()
            }
        )
    }

    private fun initTax() {
        // Goes through saveTax, so the tax row and total are drawn even though there are no items
        // yet.
        saveTax(TaxStorage.obtainTax())
    }

    private fun initPaymentInstructions() {
        setPaymentInstructions(ConfigStorage.obtainPaymentInstructions())
    }

    private fun setDefaultNotes() {
        val notes = ConfigStorage.obtainInvoiceNotes()
        getView().setNotesText(notes)
    }

    /**
     * Copies each channel into mPI with nulls turned into non-null strings. The title becomes
     * Payment once any channel is filled, otherwise Paymentinstructions. The description lists the
     * filled channels.
     */
    private fun setPaymentInstructions(pi: PaymentInstructions) {
        mPI.mPaypalEmail = StringUtils.getNotNullStr(pi.mPaypalEmail)
        mPI.mChecksPayable = StringUtils.getNotNullStr(pi.mChecksPayable)
        mPI.mBankTransfer = StringUtils.getNotNullStr(pi.mBankTransfer)
        mPI.mPaymentOther = StringUtils.getNotNullStr(pi.mPaymentOther)
        val title = if (isSetPayment()) {
            mContext.getString(R.string.Payment)
        } else {
            mContext.getString(R.string.Paymentinstructions)
        }
        val desc = obtainPaymentInsStr()
        getView().setPaymentInstructions(title, desc)
    }

    override fun setBusinessInfo(business: Business) {
        L.d("XXX", "setBusinessInfo")
        mBusiness = business
        setBusinessName()
    }

    private fun setBusinessName() {
        // With no business, or a blank name, the row shows the generic BusinessInfo label.
        if (mBusiness != null && mBusiness!!.name.isNotEmpty()) {
            getView().showBusiness(mBusiness!!.name)
        } else {
            val text = mContext.getString(R.string.BusinessInfo)
            getView().showBusiness(text)
        }
    }

    private fun setInvoiceDetails() {
        // CUSTOM terms show the chosen due date. Any other term shows its own description, for
        // example a fixed number of days, instead of a date.
        val dueOn = if (mInvoiceDetails.terms == InvoiceTerms.CUSTOM) {
            TimeUtils.getFormatTimeStr2(mInvoiceDetails.dueOn)
        } else {
            mInvoiceDetails.terms.desc
        }
        getView().setInvoiceDetails(
            mInvoiceDetails.invNo,
            TimeUtils.getFormatTimeStr2(mInvoiceDetails.date),
            dueOn
        )
    }

    private fun setClientView() {
        if (mClient != null) {
            getView().showSelectClient(StringUtils.getNotNullStr(mClient!!.name))
        } else {
            getView().showAddClient()
        }
    }

    /**
     * Clears the client, so createInvoice stores a null client id and name.
     */
    override fun deleteClient() {
        getView().showAddClient()
        mClient = null
    }

    override fun showSelectClient() {
        // Does nothing when no client is selected. Otherwise the whole Client object is handed to
        // the view, not just the name.
        val client = mClient ?: return
        getView().showSelectClient(client)
    }

    override fun setSelectClient() {
        // Reads the client most recently picked through ClientsHelper. A null result falls back to
        // the add client state.
        mClient = ClientsHelper.obtainSelectClient()
        if (mClient != null) {
            getView().showSelectClient(StringUtils.getNotNullStr(mClient!!.name))
        } else {
            getView().showAddClient()
        }
    }

    /**
     * Takes the item picked through ItemHelper and copies it into a new InvoiceItem. A null
     * selection adds nothing. The view receives the whole list, and then the totals are
     * recomputed.
     */
    override fun addItem() {
        val item = ItemHelper.obtainSelectItem()
        val invoiceItem = balanceItem(item)
        if (invoiceItem != null) {
            if (mInvoiceItems == null) {
                mInvoiceItems = ArrayList()
            }
            mInvoiceItems!!.add(invoiceItem)
            L.v("XXX", "add item -> mInvoiceItems size: ${mInvoiceItems!!.size}")
            getView().addItem(mInvoiceItems!!)
            calSubtotal()
        }
    }

    override fun updateItem(nItem: InvoiceItem, position: Int) {
        // If the list is still null, the set call is skipped, but the view refresh and the
        // recomputation still run. A position outside the list makes set throw
        // IndexOutOfBoundsException.
        mInvoiceItems?.set(position, nItem)
        getView().updateItem(position)
        calSubtotal()
    }

    override fun deleteItem(position: Int) {
        // Positions outside 0 until size are ignored silently. This method does not call the view;
        // it only recomputes the totals.
        if (mInvoiceItems != null && mInvoiceItems!!.size > 0) {
            if (position >= 0 && position < mInvoiceItems!!.size) {
                mInvoiceItems!!.removeAt(position)
                calSubtotal()
            }
        }
    }

    override fun obtainDetails(): InvoiceDetails {
        return mInvoiceDetails
    }

    override fun obtainSignPath(): String {
        // Returns an empty string when there is no signature, never null.
        return mSignaturePath ?: ""
    }

    override fun saveSignature(path: String?) {
        mSignaturePath = path
        // The time is stamped even when the path is null or empty. In that case the view shows the
        // plain Signature label instead of a date.
        mSignatureTime = System.currentTimeMillis()
        val text = if (path.isNullOrEmpty()) {
            mContext.getString(R.string.Signature)
        } else {
            mContext.getString(R.string.SignedOn) + " " + TimeUtils.getFormatTimeStr2(
                mSignatureTime
            )
        }
        getView().setSignatureText(text)
    }

    override fun toSetDiscountPage() {
        // Uses the same PERCENTAGE to 1 and FLAT_AMOUNT to 2 mapping as getDiscountType, so the
        // discount page hands saveDiscount back the type that was stored.
        val type = when (mDiscountType) {
            Invoice.PERCENTAGE -> {
                1
            }
            Invoice.FLAT_AMOUNT -> {
                2
            }
            else -> {
                0
            }
        }
        getView().toDiscount(type, mDiscountNum)
    }

    private fun calDiscount() {
        // Applies the stored discount again to the new subtotal, so a percentage discount follows
        // it. For example, 10 percent shows minus 20 on a subtotal of 200 and minus 30 after it
        // rises to 300.
        val discountType = getDiscountType()
        saveDiscount(discountType, mDiscountNum)
    }

    /**
     * Type 1 is a percentage of the subtotal: mAmount 200 with num 10 shows minus 20. Type 2 is a
     * fixed amount. Any other type stores NO_DISCOUNT and clears the number. Every branch ends in
     * setViewByTax because the total depends on the discount.
     */
    override fun saveDiscount(type: Int, num: Double) {
        val discountText: String
        when (type) {
            1 -> {
                discountText = mContext.getString(R.string.discount) + "(" +
                        StringUtils.formatPercentage(num) + "%)"
                val discount = mAmount * num / 100
                val discountNum = "-" + StringUtils.double2String2(discount)
                getView().setDiscountNum(discountNum)
                mDiscountType = Invoice.PERCENTAGE
                mDiscountNum = num
            }
            2 -> {
                discountText = mContext.getString(R.string.discount)
                val discountNum = "-" + StringUtils.double2String2(num)
                getView().setDiscountNum(discountNum)
                mDiscountType = Invoice.FLAT_AMOUNT
                mDiscountNum = num
            }
            else -> {
                discountText = mContext.getString(R.string.discount)
                getView().hideDiscountNum()
                mDiscountType = Invoice.NO_DISCOUNT
                mDiscountNum = 0.0
            }
        }
        getView().setDiscountText(discountText)
        setViewByTax()
    }

    override fun toSetTaxPage() {
        getView().toTax(mTax)
    }

    override fun saveTax(tax: Tax) {
        // Replacing the tax recomputes the tax row and the total at once.
        mTax = tax
        setViewByTax()
    }

    override fun obtainTaxType(): Int {
        return mTax.type
    }

    override fun obtainTotal(): Double {
        return mCalAmount
    }

    override fun addPayRecord() {
        // Only refreshes the view's payment and balance rows. No amount is computed here.
        getView().setPaymentText()
        getView().setBalanceDue()
    }

    override fun toSetPIPage() {
        getView().toPaymentInstructions(mPI)
    }

    override fun savePI(pi: PaymentInstructions) {
        // mPI now refers to the object that came back from the payment page, and
        // setPaymentInstructions then normalises its fields in place and redraws the row.
        mPI = pi
        setPaymentInstructions(mPI)
    }

    private fun setViewByTax() {
        // The current discount is pushed into the tax first, so that the tax text and amounts
        // below are computed after discount.
        mTax.discountNum = obtainDiscountNum()
        val taxText: String = mTax.obtainTaxText(mContext)
        val taxNum = mTax.obtainNumText(mContext, mInvoiceItems)
        val isTaxNone = mTax.isTaxNone
        getView().setTaxView(taxText, taxNum, isTaxNone)

        // With inclusive tax, the total is subtotal minus discount. With exclusive tax, the tax
        // total is added. For example, subtotal 200, flat discount 20 and tax total 18 give 198
        // exclusive or 180 inclusive, and the result is rounded to cents.
        mCalAmount = StringUtils.double2Cents(if (mTax.inclusive) {
            mAmount - obtainDiscountNum()
        } else {
            mAmount - obtainDiscountNum() + mTax.obtainTaxTotal(mInvoiceItems)
        })
        getView().setBalanceDue()
        val total = StringUtils.double2String2(mCalAmount)
        getView().setTotal(total)
    }

    /**
     * Every piece of screen state is copied onto mInvoice. The items are handed to saveItems
     * before the invoice itself is created.
     */
    override fun createInvoice(notes: String?) {
        mInvoice.setBusinessDetails(mBusiness)
        mInvoice.setInvoiceDetails(mInvoiceDetails)
        mInvoice.clientId = mClient?.baseObjId
        mInvoice.clientName = mClient?.name
        mInvoice.paypalEmail = mPI.mPaypalEmail
        mInvoice.checksPayable = mPI.mChecksPayable
        mInvoice.bankTransfer = mPI.mBankTransfer
        mInvoice.paymentOther = mPI.mPaymentOther
        mInvoice.discountType = mDiscountType
        mInvoice.discountNum = mDiscountNum
        mInvoice.taxRate = mTax.rate
        mInvoice.taxLabel = mTax.label
        mInvoice.taxType = mTax.type
        mInvoice.taxInclusive = mTax.inclusive
        mInvoice.amount = mAmount
        mInvoice.calAmount = mCalAmount
        mInvoice.signPath = mSignaturePath
        mInvoice.signTime = mSignatureTime
        mInvoice.notes = notes
        AddInvoiceHelper.saveItems(mInvoice, mInvoiceItems)
        // Read before createInvoice runs, so it records whether the invoice had no id when the
        // save began. Only such new invoices can trigger the rate guide.
        val isAdd = mInvoice.baseObjId <= 0
        AddInvoiceHelper.createInvoice(mInvoice)
        // Saving after a back press simply closes the screen. Otherwise a new invoice may show the
        // rate guide, and any other save finishes with a result.
        if (mClickBack) {
            getView().finishThis()
        } else {
            if (isAdd && RateGuideUtil.isShowInvoiceRate()) {
                getView().showRateGuide()
            } else {
                getView().finishAndResult()
            }
        }
    }

    override fun clickBack(notes: String?) {
        mClickBack = true
        // In edit mode, pressing back saves the changes. In add mode it closes without saving
        // anything.
        if (mEditMode) {
            createInvoice(notes)
        } else {
            getView().finishThis()
        }
    }

    private fun setTitleBar(isAdd: Boolean) {
        val title = if (isAdd) {
            mContext.getString(R.string.AddInvoice)
        } else {
            mContext.getString(R.string.EditInvoice)
        }
        val rightText: String = mContext.getString(R.string.Preview)
        getView().initTitleBar(title, rightText)
    }

    private fun handlerIntent(intent: Intent) {
        // The edit branch restores everything from the selected invoice. The add branch builds a
        // new invoice typed INVOICE and fills it from stored defaults.
        mEditMode = intent.getBooleanExtra("EDIT_INVOICE", false)
        if (mEditMode) {
            setTitleBar(false)
            mInvoice = InvoiceHelper.obtainSelectInvoice()
            initInvoice()
        } else {
            setTitleBar(true)
            mInvoice = Invoice()
            mInvoice.type = Invoice.INVOICE
            // Must be assigned before setInvoiceDetails() further down, which reads the lateinit
            // field.
            mInvoiceDetails = AddInvoiceHelper.obtainInvoiceDetails()
            mInvoice.setInvoiceDetails(mInvoiceDetails)
            // With "CREATE_FOR_CLIENT" set, the client already chosen in ClientsHelper is
            // preselected.
            val forClient = intent.getBooleanExtra("CREATE_FOR_CLIENT", false)
            if (forClient) {
                mClient = ClientsHelper.obtainSelectClient()
                setClientView()
            } else {
                getView().showAddClient()
            }
            initBusiness()
            setInvoiceDetails()
            initTax()
            initPaymentInstructions()
            setDefaultNotes()
        }
    }

    private fun initInvoice() {
        // The discount and tax are restored before calSubtotal runs. That call recomputes mAmount
        // and mCalAmount from the loaded items, replacing the stored amounts read just below.
        mDiscountType = mInvoice.discountType
        mDiscountNum = mInvoice.discountNum
        mTax.rate = mInvoice.taxRate
        mTax.label = mInvoice.taxLabel
        mTax.type = mInvoice.taxType
        mTax.inclusive = mInvoice.taxInclusive
        mTax.discountNum = obtainDiscountNum()
        mAmount = mInvoice.amount
        mCalAmount = mInvoice.calAmount
        val business = AddInvoiceHelper.obtainBusiness(mInvoice)
        L.v("XXX", business.toString())
        setBusinessInfo(business)
        mInvoiceDetails = AddInvoiceHelper.obtainInvoiceDetails(mInvoice)
        setInvoiceDetails()
        mClient = AddInvoiceHelper.obtainClient(mInvoice)
        setClientView()
        mInvoiceItems = AddInvoiceHelper.obtainItems(mInvoice)
        // The view gets the list only when it holds items. An empty or null list leaves the item
        // area as it is.
        if (!mInvoiceItems.isNullOrEmpty()) {
            getView().addItem(mInvoiceItems!!)
        }
        calSubtotal()
        AddInvoiceHelper.obtainPayments(mInvoice)
        addPayRecord()
        // The stored instructions go through setPaymentInstructions, which copies them into mPI
        // and draws the row.
        val pi = AddInvoiceHelper.obtainPaymentInstructions(mInvoice)
        setPaymentInstructions(pi)
        AddInvoiceHelper.obtainPhotos(mInvoice)
        getView().updatePhotos()
        setSignature()
        val notes: String? = mInvoice.notes
        getView().setNotesText(notes ?: "")
    }

    private fun setSignature() {
        mSignaturePath = mInvoice.signPath
        mSignatureTime = mInvoice.signTime
        val text = if (mSignaturePath.isNullOrEmpty()) {
            mContext.getString(R.string.Signature)
        } else {
            // A stored time of 0 or less shows the current time. mSignatureTime itself keeps the
            // stored value.
            val time = if (mSignatureTime <= 0) System.currentTimeMillis() else mSignatureTime
            mContext.getString(R.string.SignedOn) + " " + TimeUtils.getFormatTimeStr2(time)
        }
        getView().setSignatureText(text)
    }

    /**
     * Builds a fresh InvoiceItem from the picked Item's fields, so the invoice list does not hold
     * the Item itself. A null item returns null.
     */
    private fun balanceItem(item: Item?): InvoiceItem? {
        if (item == null) {
            return null
        }
        val invoiceItem = InvoiceItem()
        invoiceItem.description = item.description
        invoiceItem.unitCost = item.unitCost
        invoiceItem.quantity = item.quantity
        invoiceItem.discount = item.discount
        invoiceItem.discountAmount = item.discountAmount
        invoiceItem.applyTaxes = item.applyTaxes
        invoiceItem.details = item.details
        return invoiceItem
    }

    private fun calSubtotal() {
        // Sums each item's price. For example, prices of 120 and 80 give 200, which is rounded to
        // cents, shown as the subtotal, and then passed on to the discount and tax steps.
        var total = 0.0
        if (mInvoiceItems != null) {
            for (invoiceItem: InvoiceItem in mInvoiceItems!!) {
                total += invoiceItem.price
            }
        }
        mAmount = StringUtils.double2Cents(total)
        val subtotalNum = StringUtils.double2String2(mAmount)
        getView().setSubtotal(subtotalNum)
        calDiscount()
    }

    // Maps the stored discount type (PERCENTAGE or FLAT_AMOUNT) to the page type 1/2, otherwise 0
    private fun getDiscountType(): Int {
        return when (mDiscountType) {
            Invoice.PERCENTAGE -> {
                1
            }
            Invoice.FLAT_AMOUNT -> {
                2
            }
            else -> {
                0
            }
        }
    }

    /**
     * PERCENTAGE gives a percentage of the subtotal (mAmount 250 with mDiscountNum 8 gives 20).
     * FLAT_AMOUNT gives the stored amount. Any other type gives 0.
     */
    private fun obtainDiscountNum(): Double {
        return when (mDiscountType) {
            Invoice.PERCENTAGE -> {
                StringUtils.double2Cents(mAmount * mDiscountNum / 100)
            }
            Invoice.FLAT_AMOUNT -> {
                mDiscountNum
            }
            else -> {
                0.0
            }
        }
    }

    private fun isSetPayment(): Boolean {
        // True when at least one of the four channels is non-empty.
        return !(mPI.mPaypalEmail.isNullOrEmpty() &&
                mPI.mChecksPayable.isNullOrEmpty() &&
                mPI.mBankTransfer.isNullOrEmpty() &&
                mPI.mPaymentOther.isNullOrEmpty())
    }

    private fun obtainPaymentInsStr(): String {
        // Joins the labels of the filled channels with a comma and no space, in a fixed order:
        // PayPal, check, bank transfer, other. For example, PayPal and bank transfer give the
        // PaypalEmail label, a comma, then the BankTransfer label.
        var desc = ""
        if (mPI.mPaypalEmail.isNullOrEmpty()) {
            desc = ""
        } else {
            desc = mContext.getString(R.string.PaypalEmail)
        }
        if (!mPI.mChecksPayable.isNullOrEmpty()) {
            if (desc.isNotEmpty()) {
                desc += ","
            }
            desc += mContext.getString(R.string.Check)
        }
        if (!mPI.mBankTransfer.isNullOrEmpty()) {
            if (desc.isNotEmpty()) {
                desc += ","
            }
            desc += mContext.getString(R.string.BankTransfer)
        }
        if (!mPI.mPaymentOther.isNullOrEmpty()) {
            if (desc.isNotEmpty()) {
                desc += ","
            }
            desc += mContext.getString(R.string.Other)
        }
        return desc
    }

    private fun obtainPreviewModel(): PreviewModel {
        // Built fresh from the current state on every preview, so nothing is cached between calls.
        val model = PreviewModel()
        model.type = "1"
        L.d("XXX", "obtainPreviewModel business logo: ${mBusiness?.logo}")
        val uri = FileUtils.obtainUriByPath(mContext, mBusiness?.logo)
        model.logo = uri?.toString()
        model.businessName = mBusiness?.name
        model.businessNumber = mBusiness?.number
        model.businessOwnerName = mBusiness?.ownerName

        // Joins the non-empty address lines with ", " and drops the trailing separator. For
        // example, lines "A", "" and "C" give "A, C". Business lines are checked with isNotEmpty,
        // while client lines below allow null.
        var address = ""
        mBusiness?.apply {
            if (address1.isNotEmpty()) {
                address += address1 + ", "
            }
            if (address2.isNotEmpty()) {
                address += address2 + ", "
            }
            if (address3.isNotEmpty()) {
                address += address3 + ", "
            }
        }
        model.businessAddress = address.removeSuffix(", ")
        model.businessMobile = mBusiness?.mobile
        model.businessPhone = mBusiness?.phone
        model.businessWebsite = mBusiness?.website
        model.businessEmail = mBusiness?.email

        // The title comes from stored config, while the dates use format 3 instead of the format 2
        // shown on the edit screen.
        model.invoiceName = ConfigStorage.obtainInvTitle()
        model.invoiceNo = mInvoiceDetails.invNo
        model.invoiceCreateDate = TimeUtils.getFormatTimeStr3(mInvoiceDetails.date)
        model.invoiceDueDate = TimeUtils.getFormatTimeStr3(mInvoiceDetails.dueOn)
        model.invoicePO = mInvoiceDetails.poNum

        model.clientName = mClient?.name

        var clientAddress = ""
        mClient?.apply {
            if (!address1.isNullOrEmpty()) {
                clientAddress += address1 + ", "
            }
            if (!address2.isNullOrEmpty()) {
                clientAddress += address2 + ", "
            }
            if (!address3.isNullOrEmpty()) {
                clientAddress += address3 + ", "
            }
        }
        model.clientAddress = clientAddress.removeSuffix(", ")
        model.clientEmail = mClient?.email
        model.clientMobile = mClient?.mobile
        model.clientPhone = mClient?.phone
        model.clientFax = mClient?.fax

        model.paymentPaypal = mPI.mPaypalEmail
        model.paymentBank = mPI.mBankTransfer
        model.paymentOther = mPI.mPaymentOther
        model.paymentPayableTo = mPI.mChecksPayable

        // model.items is set only when there is at least one item. Each row reuses the current tax
        // settings to compute that item's tax.
        if (mInvoiceItems != null && mInvoiceItems!!.isNotEmpty()) {
            val items = ArrayList<PreviewModel.Items>()
            for (item in mInvoiceItems!!) {
                val modelItem = PreviewModel.Items()
                modelItem.description = item.description
                modelItem.rate = StringUtils.double2String2(item.unitCost)
                modelItem.qty = item.quantity.toString()
                modelItem.discount =
                    "-" + StringUtils.double2String2(item.obtainDiscountAmount())
                modelItem.discountPercentage =
                    StringUtils.formatPercentage(item.obtainDiscountPercentage()) + "%"
                modelItem.tax = StringUtils.double2String5(mTax.obtainTaxItem(item))
                modelItem.amount = item.priceStr
                items.add(modelItem)
            }
            model.items = items
        }

        // Photos come from AddInvoiceHelper, not from fields of this presenter. Each path is
        // turned into a URI string, or null when no URI is found.
        val photoList = AddInvoiceHelper.obtainAllPhoto()
        if (photoList.isNotEmpty()) {
            val attaches = ArrayList<PreviewModel.Attaches>()
            for (photo in photoList) {
                val attach = PreviewModel.Attaches()
                attach.attachTit = photo.description
                attach.attachDesc = photo.details
                val photoUri = FileUtils.obtainUriByPath(mContext, photo.path)
                attach.attachSrc = photoUri?.toString()
                attaches.add(attach)
            }
            model.attaches = attaches
        }

        // The amounts shown are the same values the screen computed. Paid is shown as a negative,
        // and the balance is the total minus the paid total; for example, a total of 198 with 50
        // paid gives 148.
        model.subTotal = StringUtils.double2String2(mAmount)
        model.discount = "-" + StringUtils.double2String2(obtainDiscountNum())
        model.tax = StringUtils.double2String5(mTax.obtainTaxTotal(mInvoiceItems))
        model.total = StringUtils.double2String2(mCalAmount)
        model.paid = "-" + StringUtils.double2String2(AddInvoiceHelper.obtainPaidTotal())
        val balanceDue = obtainTotal() - AddInvoiceHelper.obtainPaidTotal()
        model.balanceDue = StringUtils.double2String5(balanceDue)

        // The signature URI may be null. The date is formatted from mSignatureTime whether or not
        // a signature exists.
        val signUri = FileUtils.obtainUriByPath(mContext, mSignaturePath)
        L.i("XXX", "uri: $signUri")
        model.signSrc = signUri?.toString()
        model.signDate = TimeUtils.getFormatTimeStr3(mSignatureTime)
        return model
    }

    override fun onDestroy() {
        // The helper's temporary data is deleted before the base presenter's own teardown.
        AddInvoiceHelper.deleteTempData()
        super.onDestroy()
    }
}

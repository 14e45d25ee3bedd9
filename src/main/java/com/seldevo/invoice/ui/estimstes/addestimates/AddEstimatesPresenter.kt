/*
 * Runs the add and edit screen for an estimate. It keeps the estimate's business, client, items,
 * discount, tax, signature, details and status, and pushes formatted text to the view after each
 * change. loadPage must run first: it stores the context and then either loads the selected
 * estimate or starts a new Invoice of type ESTIMATES with default values. Money moves in one
 * direction: item changes call calSubtotal, which sets mAmount, reapplies the discount through
 * saveDiscount, and then setViewByTax sets mCalAmount. createEstimates copies all of this state
 * into the Invoice and saves it, and obtainPreviewModel formats the same state for the preview
 * page.
 */
package com.seldevo.invoice.ui.estimstes.addestimates

import android.content.Context
import android.content.Intent

import com.seldevo.invoice.R
import com.seldevo.invoice.db.Client
import com.seldevo.invoice.db.Invoice
import com.seldevo.invoice.db.InvoiceItem
import com.seldevo.invoice.db.Item
import com.seldevo.invoice.helper.AddEstimatesHelper
import com.seldevo.invoice.helper.ClientsHelper
import com.seldevo.invoice.helper.EstimatesHelper
import com.seldevo.invoice.helper.ItemHelper
import com.seldevo.invoice.model.Business
import com.seldevo.invoice.model.EstStatus
import com.seldevo.invoice.model.InvoiceDetails
import com.seldevo.invoice.model.PreviewModel
import com.seldevo.invoice.model.Tax
import com.seldevo.invoice.utils.FileUtils
import com.seldevo.invoice.utils.L
import com.seldevo.invoice.utils.RateGuideUtil
import com.seldevo.invoice.utils.StringUtils
import com.seldevo.invoice.utils.TimeUtils
import com.seldevo.invoice.utils.storage.BusinessStorage
import com.seldevo.invoice.utils.storage.ConfigStorage
import com.seldevo.invoice.utils.storage.TaxStorage
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.base.BaseMvpPresenter

/**
 * Presenter for the estimate editor; every view update goes through getView(), and all state lives
 * in the fields below until createEstimates writes it out.
 */
class AddEstimatesPresenter : BaseMvpPresenter<IAddEstimatesContract.IView>, IAddEstimatesContract.IPresenter {

    /**
     * Assigned only in handlerIntent, so any method that reads it before loadPage throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mEstimates: Invoice
    private var mBusiness: Business? = null
    private var mClient: Client? = null
    private var mTax: Tax = Tax()
    /**
     * Stays null until an item is added or an existing estimate is loaded; calSubtotal and the tax
     * calls treat null as no items.
     */
    private var mEstimateItems: MutableList<InvoiceItem>? = null    //项目
    private var mDiscountNum = 0.0  //折扣 - 值
    /**
     * Holds one of Invoice.PERCENTAGE, FLAT_AMOUNT or NO_DISCOUNT, not the UI codes 1, 2 and 0
     * that saveDiscount receives.
     */
    private var mDiscountType = 0   //折扣 - 类型
    private lateinit var mEstimateDetails: InvoiceDetails
    private lateinit var mEstStatus: EstStatus
    /**
     * Set only by calSubtotal (and by initEstimate before that), rounded through double2Cents.
     */
    private var mAmount = 0.0       //总金额
    /**
     * Subtotal minus discount, plus tax when tax is not inclusive; written by setViewByTax.
     */
    private var mCalAmount = 0.0    //结果总金额
    private var mSignaturePath: String? = null  //签名路径
    /**
     * Stays 0 until saveSignature or setSignature sets it.
     */
    private var mSignatureTime:Long = 0L        //签名时间


    /**
     * Set by clickBack so that createEstimates closes the screen with finishThis instead of
     * returning a result.
     */
    private var mClickBack = false
    /**
     * Read from the "EDIT_INVOICE" intent extra; decides whether the back press saves.
     */
    private var mEditMode = false
    private lateinit var mContext: Context


    constructor(iMvpView: IMvpView) : super(iMvpView)

    override fun getEmptyView(): IAddEstimatesContract.IView {
        return IAddEstimatesContract.EmptyView
    }

    /**
     * mContext is stored before handlerIntent runs because the setup path calls getString on it.
     */
    override fun loadPage(context: Context, intent: Intent) {
        mContext = context
        getView().setViewListener()
        handlerIntent(intent)
    }

    override fun preview() {
        getView().toPreview(obtainPreviewModel())
    }


    private fun initBusiness() {
        // Uses the stored business only when BusinessStorage marks it as default; otherwise a
        // blank Business.create() is shown.
        val business = if (BusinessStorage.isDefault) BusinessStorage.obtainBusiness() else Business.create()
        setBusinessInfo(business)
    }

    override fun setBusinessInfo(business: Business) {
        L.d("XXX", "setBusinessInfo")
        this.mBusiness = business
        setBusinessName()
    }

    private fun initTax() {
        saveTax(TaxStorage.obtainTax())
    }



    /**
     * A date of 0 or less is shown as an empty string rather than a formatted time.
     */
    private fun setEstimateDetails() {
        var date: String = ""
        if (mEstimateDetails.date > 0) {
            date = TimeUtils.getFormatTimeStr2(mEstimateDetails.date)
        }
        getView().setEstimateDetails(mEstimateDetails.invNo, date)
    }

    private fun setEstimateStatus(){
        val statusStr = AddEstimatesHelper.obtainStatusStr(mContext, mEstStatus.status)
        getView().setEstimateStatus(statusStr)
    }

    private fun setDefaultNotes() {
        val notes = ConfigStorage.obtainEstimateNotes()
        getView().setNotesText(notes)
    }

    override fun obtainDetails(): InvoiceDetails {
        return mEstimateDetails
    }

    override fun setEstimateDetails(details: InvoiceDetails) {
        mEstimateDetails = details
        setEstimateDetails()
    }

    override fun obtainStatus(): EstStatus {
        return mEstStatus
    }

    override fun setEstimateStatus(status: EstStatus) {
        mEstStatus = status
        setEstimateStatus()
    }

    /**
     * Reads the client chosen on another screen through ClientsHelper; a null result clears
     * mClient and shows the add-client entry.
     */
    override fun setSelectClient() {
        mClient = ClientsHelper.obtainSelectClient()
        if (null != mClient) {
            getView().showSelectClient(StringUtils.getNotNullStr(mClient!!.name))
        } else {
            getView().showAddClient()
        }
    }

    override fun showSelectClient() {
        if (null != mClient) {
            getView().showSelectClient(mClient!!)
        }
    }

    /**
     * Only the in-memory client is cleared; the stored estimate keeps its client until
     * createEstimates writes clientId and clientName as null.
     */
    override fun deleteClient() {
        getView().showAddClient()
        mClient = null
    }

    /**
     * The selected catalog Item is copied into a new InvoiceItem; when nothing was selected,
     * neither the list nor the totals change. The view receives the whole list, not just the new
     * item.
     */
    override fun addItem() {
        val item = balanceItem(ItemHelper.obtainSelectItem())
        if (null != item) {
            if (null == mEstimateItems) {
                mEstimateItems = arrayListOf()
            }
            mEstimateItems!!.add(item)
            L.v("XXX", "add item -> mInvoiceItems size: ${mEstimateItems!!.size}")
            getView().addItem(mEstimateItems!!)
            calSubtotal()
        }
    }

    /**
     * A position outside 0 until size is ignored without any message; this method recomputes
     * totals but does not tell the view to remove a row.
     */
    override fun deleteItem(position: Int) {
        if (null != mEstimateItems) {
            if (mEstimateItems!!.size > 0 && position >= 0) {
                if (position < mEstimateItems!!.size) {
                    mEstimateItems!!.removeAt(position)
                    calSubtotal()
                }
            }
        }
    }

    /**
     * There is no bounds check, so a position outside the list throws IndexOutOfBoundsException.
     * When the list is null the view is still updated and totals are recomputed.
     */
    override fun updateItem(item: InvoiceItem, position: Int) {
        if (null != mEstimateItems) {
            mEstimateItems!![position] = item
        }
        getView().updateItem(position)
        calSubtotal()
    }

    override fun obtainTaxType(): Int {
        return mTax.type
    }

    /**
     * UI type 1 is a percentage, 2 a fixed amount, anything else clears the discount. They are
     * stored as PERCENTAGE, FLAT_AMOUNT and NO_DISCOUNT, which toSetDiscountPage() and
     * getDiscountType() map back.
     */
    override fun saveDiscount(type: Int, num: Double) {
        var discount = ""
        when (type) {
            1 -> {
                discount = mContext.getString(R.string.discount) + "(" + StringUtils.formatPercentage(num) + "%)"

                val discountAmount: Double = mAmount * num / 100//金额
                val numStr = StringUtils.double2String2(discountAmount)

                // The shown amount uses the unrounded product, while obtainDiscountNum rounds the
                // same value with double2Cents before it is used in the total.
                getView().setDiscountNum(  "-" + numStr)

                mDiscountType = Invoice.PERCENTAGE
                mDiscountNum = num
            }

            2 -> {
                discount = mContext.getString(R.string.discount)
                val numStr = StringUtils.double2String2(num)

                getView().setDiscountNum(  "-" + numStr)
                mDiscountType = Invoice.FLAT_AMOUNT
                mDiscountNum = num
            }
            else -> {
                discount = mContext.getString(R.string.discount)
                getView().hideDiscountNum()
                mDiscountType = Invoice.NO_DISCOUNT
                mDiscountNum = 0.0
            }
        }
        getView().setDiscountText(discount)
        // Runs after the discount fields are stored, so the total is recomputed with the new
        // discount.
        setViewByTax()
    }

    /**
     * Turns the stored Invoice constant back into the UI code; any other value opens the discount
     * page with type 0.
     */
    override fun toSetDiscountPage() {
        var type = 0
        when (mDiscountType) {
            Invoice.PERCENTAGE -> {
                type = 1
            }

            Invoice.FLAT_AMOUNT -> {
                type = 2
            }
        }
        getView().toDiscount(type, mDiscountNum)
    }

    override fun toSetTaxPage() {
        getView().toTax(mTax)
    }

    /**
     * Replaces the whole Tax object, then refreshes the tax rows and the total.
     */
    override fun saveTax(tax: Tax) {
        mTax = tax
        setViewByTax()
    }


    /**
     * Returns an empty string when no signature has been saved.
     */
    override fun obtainSignPath(): String {
        return mSignaturePath ?: ""
    }

    override fun saveSignature(signPath: String?) {
        mSignaturePath = signPath
        // The time is set to now on every call, including when the signature is cleared with a
        // null or empty path.
        mSignatureTime = System.currentTimeMillis()
        var signStr = if (null == signPath || signPath.isEmpty()) {
            mContext.getString(R.string.Signature)
        } else {
            mContext.getString(R.string.SignedOn) + " " + TimeUtils.getFormatTimeStr2(mSignatureTime)
        }
        getView().setSignatureText(signStr)
    }


    /**
     * Copies every piece of screen state into mEstimates, then saves the items and the estimate
     * through AddEstimatesHelper. How the screen closes depends on mClickBack and on whether the
     * estimate is new.
     */
    override fun createEstimates(notes: String?) {
        mEstimates.setBusinessDetails(mBusiness)
        mEstimates.setInvoiceDetails(mEstimateDetails)
        mEstimates.clientId = mClient?.baseObjId
        mEstimates.clientName = mClient?.name
        //discount
        mEstimates.discountType = mDiscountType
        mEstimates.discountNum = mDiscountNum
        //tax
        mEstimates.taxRate = mTax.rate
        mEstimates.taxLabel = mTax.label
        mEstimates.taxType = mTax.type
        mEstimates.taxInclusive = mTax.inclusive
        //pay
        mEstimates.amount = mAmount
        mEstimates.calAmount = mCalAmount
        //signature
        mEstimates.signPath = mSignaturePath
        mEstimates.signTime = mSignatureTime

        mEstimates.estStatus = mEstStatus.status
        mEstimates.estAccepted = mEstStatus.accepted
        mEstimates.estAcceptedBy = mEstStatus.acceptedBy

        mEstimates.notes = notes

        // Read before the save calls, so it shows whether the estimate had an id when this call
        // started.
        val isNew = mEstimates.baseObjId <= 0
        AddEstimatesHelper.saveItems(mEstimates, mEstimateItems)  //保存项目
        AddEstimatesHelper.createEstimate(mEstimates)             //保存账单信息

        // After a back press the screen always closes with finishThis. Otherwise a new estimate
        // may show the rate guide when RateGuideUtil allows it, and every other case returns a
        // result.
        if (mClickBack) {
            getView().finishThis()
        } else {
            if (isNew && RateGuideUtil.isShowEstimateRate()) {
                getView().showRateGuide()
            } else {
                getView().finishAndResult()
            }
        }
    }

    /**
     * In edit mode a back press saves the changes. In add mode it closes without saving anything.
     */
    override fun clickBack(notes: String?) {
        mClickBack = true
        if (mEditMode) {
            createEstimates(notes)
        } else {
            getView().finishThis()
        }
    }

    /**
     * Falls back to the R.string.BusinessInfo label when there is no business or its name is
     * empty.
     */
    private fun setBusinessName() {
        var businessName = ""
        if (null != mBusiness && mBusiness!!.name.isNotEmpty()) {
            businessName = mBusiness!!.name
        } else {
            businessName = mContext.getString(R.string.BusinessInfo)
        }
        getView().showBusiness(businessName)
    }

    //设置客户视图
    private fun setClientView() {
        if (null != mClient) {
            getView().showSelectClient(StringUtils.getNotNullStr(mClient!!.name))
        } else {
            getView().showAddClient()
        }
    }

    //计算项目总和
    private fun calSubtotal() {
        // Adds up item prices. For example, prices 10.5 and 4.25 give 14.75. mAmount stores the
        // cents-rounded sum, but the subtotal text formats the unrounded sum.
        var all = .0
        mEstimateItems?.forEach {
            all += it.price
        }
        mAmount = StringUtils.double2Cents(all)
        val allStr = StringUtils.double2String2(all)
        getView().setSubtotal(allStr)
        calDiscount()
    }

    //折扣计算
    private fun calDiscount() {
        // Sends the stored type back through saveDiscount, so a percentage discount is worked out
        // again against the new subtotal while a flat amount stays the same.
        saveDiscount(getDiscountType(), mDiscountNum)
    }

    /**
     * The reverse of the mapping in saveDiscount; any unknown type becomes 0, which saveDiscount
     * treats as no discount.
     */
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

    //条目选择 -> 条目 转 发票条目
    private fun balanceItem(item: Item?): InvoiceItem? {
        // Returns a new InvoiceItem with the Item's fields copied, so the estimate line is a
        // separate object from the selected Item.
        item ?: return null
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

    //设置签名
    private fun setSignature() {
        // Restores the signature saved on the estimate; a stored time of 0 or less is shown as the
        // current time.
        mSignaturePath = mEstimates.signPath
        mSignatureTime = mEstimates.signTime
        var signStr = if (mSignaturePath.isNullOrEmpty()) {
            mContext.getString(R.string.Signature)
        } else {
            val signTimestamp = if (mSignatureTime <= 0) System.currentTimeMillis() else mSignatureTime
            mContext.getString(R.string.SignedOn) + " " + TimeUtils.getFormatTimeStr2(signTimestamp)
        }
        getView().setSignatureText(signStr)
    }

    private fun setViewByTax() {
        // The current discount is stored on mTax first, so the Tax object holds it when its text
        // and totals are computed.
        mTax.discountNum = obtainDiscountNum()
        val taxText = mTax.obtainTaxText(mContext)
        val taxNumText = mTax.obtainNumText(mContext, mEstimateItems)
        val noneTax = mTax.isTaxNone
        getView().setTaxView(taxText, taxNumText, noneTax)

        //重新计算
        // Inclusive tax is already inside the item prices, so only the discount is subtracted.
        // Otherwise tax is added, e.g. subtotal 100, 10% discount (10), tax total 9 gives 99.
        val totalAmount = if (mTax.inclusive) {
            //包含
            mAmount - obtainDiscountNum()
        } else {
            //不包含
            mAmount - obtainDiscountNum() + mTax.obtainTaxTotal(mEstimateItems)
        }
        // The total is rounded to cents before it is stored and shown; createEstimates and the
        // preview both use this rounded value.
        mCalAmount = StringUtils.double2Cents(totalAmount)
        var totalAmountText = StringUtils.double2String2(mCalAmount)
        getView().setTotal(totalAmountText)
    }

    /**
     * Returns the discount as money. PERCENTAGE is a percentage of the subtotal, e.g. 250 at 20
     * gives 50. FLAT_AMOUNT is a fixed amount, and any other code gives 0.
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

    //处理Intent
    private fun handlerIntent(intent: Intent) {
        // Edit mode loads the estimate chosen through EstimatesHelper. Add mode builds a new
        // Invoice with default details, status, business, tax and notes.
        mEditMode = intent.getBooleanExtra("EDIT_INVOICE", false)
        if (mEditMode) {
            //编辑
            setTitleBar(false)
            mEstimates = EstimatesHelper.obtainSelectEstimate()
            initEstimate()
        } else {
            //添加
            mEstimates = Invoice()
            mEstimates.type = Invoice.ESTIMATES
            mEstimateDetails = AddEstimatesHelper.obtainEstimateDetails()
            mEstStatus = AddEstimatesHelper.obtainEstimateStatus()
            setTitleBar(true)
            // When "CREATE_FOR_CLIENT" is true, the client chosen before opening this screen is
            // filled in; otherwise the add-client entry is shown.
            val createForClient = intent.getBooleanExtra("CREATE_FOR_CLIENT", false)
            if (createForClient) {
                mClient = ClientsHelper.obtainSelectClient()    //用于为client添加账单
                setClientView()
            } else {
                getView().showAddClient()
            }
            // These steps need mContext and the view, so they run only after loadPage has set
            // both.
            initBusiness()
            setEstimateDetails()
            setEstimateStatus()
            initTax()
            setDefaultNotes()
        }
    }

    private fun setTitleBar(add: Boolean) {
        var title = if (add) {
            mContext.getString(R.string.AddEstimates)
        } else {
            mContext.getString(R.string.EditEstimates)
        }
        var preViewText = mContext.getString(R.string.Preview)
        getView().setTitleBar(title, preViewText)
    }

    /**
     * Restores all saved fields into presenter state and the view. calSubtotal then recomputes
     * mAmount from the loaded items and replaces the stored amount, discount, tax and total on
     * screen.
     */
    private fun initEstimate() {
        //折扣
        mDiscountType = mEstimates.discountType
        mDiscountNum = mEstimates.discountNum
        //税费
        mTax.rate = mEstimates.taxRate
        mTax.label = mEstimates.taxLabel
        mTax.type = mEstimates.taxType
        mTax.inclusive = mEstimates.taxInclusive
        mTax.discountNum = obtainDiscountNum()
        //总金额和结果金额
        mAmount = mEstimates.amount
        mCalAmount = mEstimates.calAmount
        //商户信息
        val business = AddEstimatesHelper.obtainBusiness(mEstimates)
        L.v("XXX", business.toString())
        setBusinessInfo(business)
        //账单信息
        mEstimateDetails = AddEstimatesHelper.obtainDetails(mEstimates)
        setEstimateDetails()
        //账单状态
        mEstStatus = AddEstimatesHelper.obtainStatus(mEstimates)
        setEstimateStatus()
        //客户信息
        mClient = AddEstimatesHelper.obtainClient(mEstimates)
        setClientView()
        //账单条目信息
        mEstimateItems = AddEstimatesHelper.obtainItems(mEstimates)?.toMutableList()
        if (null != mEstimateItems && mEstimateItems!!.isNotEmpty()) {
            getView().addItem(mEstimateItems!!)
        }
        calSubtotal()
        //photos
        AddEstimatesHelper.obtainPhotos(mEstimates)
        getView().updatePhotos()
        //signature
        setSignature()
        //notes
        getView().setNotesText(mEstimates.notes?:"")

    }


    /**
     * Builds the preview from the current unsaved state. Business and client addresses are joined
     * with ", " and empty parts are skipped: "A", empty, "C" gives "A, C".
     */
    private fun obtainPreviewModel():PreviewModel{
       val model = PreviewModel()
        model.type = "2"
        //logo
        model.logo = "${FileUtils.obtainUriByPath(mContext, mBusiness?.logo)}"
        //商家信息
        model.businessName = mBusiness?.name
        model.businessNumber = mBusiness?.number
        model.businessOwnerName = mBusiness?.ownerName
        //商家地址
        var address = ""
        if (null != mBusiness) {
            // Business address parts are checked with isNotEmpty, while client parts below use
            // isNullOrEmpty because they may be null.
            if (mBusiness!!.address1.isNotEmpty()) {
                address += mBusiness!!.address1 + ", "
            }
            if (mBusiness!!.address2.isNotEmpty()) {
                address += mBusiness!!.address2 + ", "
            }
            if (mBusiness!!.address3.isNotEmpty()) {
                address += mBusiness!!.address3 + ", "
            }
        }
        model.businessAddress = address.removeSuffix(", ")
        //商家联系方式
        model.businessMobile = mBusiness?.mobile
        model.businessPhone = mBusiness?.phone
        model.businessWebsite = mBusiness?.website
        model.businessEmail = mBusiness?.email
        //bill 信息
        model.invoiceName = ConfigStorage.obtainEstTitle()
        model.invoiceNo = mEstimateDetails.invNo
        //时间处理
        model.invoiceCreateDate = TimeUtils.getFormatTimeStr3(mEstimateDetails.date)
        model.invoiceDueDate = TimeUtils.getFormatTimeStr3(mEstimateDetails.dueOn)

        model.invoicePO = mEstimateDetails.poNum
        //客户信息
        model.clientName = mClient?.name
        //客户地址
        address = ""
        if (null != mClient) {
            if (!mClient!!.address1.isNullOrEmpty()) {
                address += mClient!!.address1 + ", "
            }
            if (!mClient!!.address2.isNullOrEmpty()) {
                address += mClient!!.address2 + ", "
            }
            if (!mClient!!.address3.isNullOrEmpty()) {
                address += mClient!!.address3 + ", "
            }
        }
        model.clientAddress = address.removeSuffix(", ")
        model.clientEmail = mClient?.email
        model.clientMobile = mClient?.mobile
        model.clientPhone = mClient?.phone
        model.clientFax = mClient?.fax
        //项目处理
        var items = mEstimateItems
        // When there are no items, model.items is left unset instead of being given an empty list.
        if (null != items && !items.isEmpty()) {
            val itemList = arrayListOf<PreviewModel.Items>()
            items.forEach { item ->
                val itemModel = PreviewModel.Items()
                itemModel.description = item.description
                itemModel.rate = StringUtils.double2String2(item.unitCost)
                itemModel.qty = "${item.quantity}"
                // Per-item discount, discount percentage and tax text come from the item and from
                // mTax, formatted separately from the estimate totals.
                itemModel.discount = "-" + StringUtils.double2String2(item.obtainDiscountAmount())
                itemModel.discountPercentage = StringUtils.formatPercentage(item.obtainDiscountPercentage()) + "%"
                itemModel.tax = StringUtils.double2String5(mTax.obtainTaxItem(item))
                itemModel.amount = item.priceStr

                itemList.add(itemModel)
            }
            model.items = itemList
        }
        //photo
        val attachList = AddEstimatesHelper.obtainAllPhoto()
        if (attachList.isNotEmpty()) {
            val attaches = arrayListOf<PreviewModel.Attaches>()
            attachList.forEach {
                val attach = PreviewModel.Attaches()

                attach.attachTit = it.description
                attach.attachDesc = it.details
                attach.attachSrc = "${FileUtils.obtainUriByPath(mContext, it.path)}"

                attaches.add(attach)
            }
            model.attaches = attaches
        }

        model.subTotal = StringUtils.double2String2(mAmount)

        // Uses the rounded money value from obtainDiscountNum, not the percentage.
        model.discount = StringUtils.double2String2(obtainDiscountNum())

        model.tax = mTax.obtainNumText(mContext, mEstimateItems)

        model.total =StringUtils.double2String2(mCalAmount)

        // The balance due is always the same as the total here; nothing is subtracted for
        // payments.
        model.balanceDue = StringUtils.double2String2(mCalAmount)

        val uri = FileUtils.obtainUriByPath(mContext, mSignaturePath)
        L.i("XXX", "uri: $uri")
        model.signSrc =  uri?.toString()
        // Formatted even when no signature was made and the time is still 0.
        model.signDate = TimeUtils.getFormatTimeStr3(mSignatureTime)
        return model
    }

    override fun onDestroy() {
        // Temporary helper data is removed before the base presenter tears down.
        AddEstimatesHelper.deleteTempData()
        super.onDestroy()
    }
}

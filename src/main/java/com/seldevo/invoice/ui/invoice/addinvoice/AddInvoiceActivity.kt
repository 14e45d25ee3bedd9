/*
 * Runs the screen where an invoice is built or edited. The launch intent goes to
 * AddInvoicePresenter, which calls back through the IAddInvoiceContract.IView methods here to fill
 * in the business, details, client, items, discount, tax, payments, instructions, notes and
 * signature rows. Tapping a row either opens a dialog or starts an editor activity for a result.
 * onActivityResult matches the request code and hands the returned extras back to the presenter,
 * which then refreshes the views. Photos, saved clients and saved items are read through
 * AddInvoiceHelper, ClientsHelper and ItemHelper, while preview, finish and back each pass through
 * the presenter.
 */
package com.seldevo.invoice.ui.invoice.addinvoice

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.adapter.AddItemAdapter
import com.seldevo.invoice.adapter.InvoicePhotoAdapter
import com.seldevo.invoice.base.BaseActivity
import com.seldevo.invoice.callback.AddItemClickCallback
import com.seldevo.invoice.callback.EditItemCallback
import com.seldevo.invoice.callback.OnDialogDismissCallback
import com.seldevo.invoice.callback.SelectPhotoCallback
import com.seldevo.invoice.callback.UpdateClientCallback
import com.seldevo.invoice.db.Client
import com.seldevo.invoice.db.Invoice
import com.seldevo.invoice.db.InvoiceItem
import com.seldevo.invoice.db.Photo
import com.seldevo.invoice.dialog.EditClientDialog
import com.seldevo.invoice.dialog.EditItemDialog
import com.seldevo.invoice.dialog.RateGuideDialog
import com.seldevo.invoice.dialog.SelectPhotoDialog
import com.seldevo.invoice.helper.AddInvoiceHelper
import com.seldevo.invoice.helper.ClientsHelper
import com.seldevo.invoice.helper.ItemHelper
import com.seldevo.invoice.model.Business
import com.seldevo.invoice.model.InvoiceDetails
import com.seldevo.invoice.model.PaymentInstructions
import com.seldevo.invoice.model.PreviewModel
import com.seldevo.invoice.model.Tax
import com.seldevo.invoice.ui.clients.editclient.EditClientsActivity
import com.seldevo.invoice.ui.invoice.discount.DiscountActivity
import com.seldevo.invoice.ui.invoice.editphoto.EditPhotoActivity
import com.seldevo.invoice.ui.invoice.invoicedetails.InvoiceDetailsActivity
import com.seldevo.invoice.ui.invoice.payments.PaymentsActivity
import com.seldevo.invoice.ui.invoice.preview.PreviewActivity
import com.seldevo.invoice.ui.invoice.selectclient.SelectClientActivity
import com.seldevo.invoice.ui.invoice.send.SendInvoiceActivity
import com.seldevo.invoice.ui.invoice.signature.SignatureActivity
import com.seldevo.invoice.ui.more.items.ItemsActivity
import com.seldevo.invoice.ui.more.items.edititem.EditItemActivity
import com.seldevo.invoice.ui.more.setting.business.BusinessActivity
import com.seldevo.invoice.ui.more.setting.paymentinstructions.PaymentInstructionsActivity
import com.seldevo.invoice.ui.more.setting.tax.TaxActivity
import com.seldevo.invoice.utils.ClickUtil
import com.seldevo.invoice.utils.GlideEngine
import com.seldevo.invoice.utils.L
import com.seldevo.invoice.utils.ScreenUtil
import com.seldevo.invoice.utils.StringUtils
import com.seldevo.invoice.utils.T
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.callback.SelectCallback
import com.permissionx.guolindev.PermissionX
import kotlinx.android.synthetic.main.activity_add_invoice.*

@ViewInDef(bindLayoutId = R.layout.activity_add_invoice)
class AddInvoiceActivity : BaseActivity(),
    IAddInvoiceContract.IView, View.OnClickListener {

    companion object {

        /**
         * Opens the screen for a new invoice, putting isHasClient under CREATE_FOR_CLIENT.
         * initView hands the whole launch intent to the presenter's loadPage.
         */
        fun start(context: Context, isHasClient: Boolean) {
            context.startActivity(
                Intent(context, AddInvoiceActivity::class.java).apply {
                    putExtra("CREATE_FOR_CLIENT", isHasClient)
                }
            )
        }

        /**
         * Opens the screen in edit mode by setting EDIT_INVOICE to true. No CREATE_FOR_CLIENT
         * extra is added, so only loadPage's handling of that key decides the client flag.
         */
        fun start(context: Context) {
            context.startActivity(
                Intent(context, AddInvoiceActivity::class.java).apply {
                    putExtra("EDIT_INVOICE", true)
                }
            )
        }

        /**
         * Request codes must stay distinct from one another and from the editors' codes 256, 512
         * and 1024 matched in onActivityResult. The values here run from 17 to 153, so none of
         * them collide.
         */
        private const val REQUEST_BUSINESS_CODE = 0X99
        private const val REQUEST_DETAILS_CODE = 0X88
        private const val REQUEST_ADD_CLIENT_CODE = 0X77
        private const val REQUEST_ADD_ITEM_CODE = 0X66
        private const val REQUEST_DISCOUNT_CODE = 0X44
        private const val REQUEST_TAX_CODE = 0X33
        private const val REQUEST_PAYMENT_CODE = 0X22
        private const val REQUEST_PI_CODE = 0X11
        private const val REQUEST_SIGNATURE_CODE = 0X55
    }

    // The presenter is built with this activity as its view, so the two share the activity's
    // lifetime, and every view callback below may be triggered from it.
    private val mPresenter = AddInvoicePresenter(this)

    // Both adapters are created lazily the first time their list arrives. Later calls only swap
    // the data, so the RecyclerView setup and click callbacks run once.
    private var mItemAdapter: AddItemAdapter? = null
    private var mPhotoAdapter: InvoicePhotoAdapter? = null

    override fun initView() {
        // Loading the page first lets the presenter push business, details, client and items
        // before the user can tap anything.
        mPresenter.loadPage(mContext, intent)

        // Swiping is turned off, so the client row's delete menu opens only through mImageDelete
        // (showRightMenuView) and closes through mTvCancel or a delete.
        mSwipeMenuLayout?.isSwipeEnable = false
    }

    // The title bar's back action uses the same clickBack path as the system back key, and its
    // right text starts the preview.
    override fun initTitleBar(title: String, rightText: String) {
        initTitleBar(
            title,
            { clickBack() },
            rightText, { onTitleRightClick() })
    }

    private fun onTitleRightClick() {
        // ClickUtil.isTooFast drops rapid repeat taps so that a double tap cannot open the preview
        // twice.
        if (ClickUtil.isTooFast()) return
        mPresenter.preview()
    }

    override fun toPreview(invoice: PreviewModel) {
        PreviewActivity.start(mContext, invoice)
    }

    // Every view registered here is dispatched by id in onClick. A new clickable view needs both a
    // line here and a branch there.
    override fun setViewListener() {
        mBusinessLayout.setOnClickListener(this)
        mDueOnReceiptLayout.setOnClickListener(this)
        mAddClientLayout.setOnClickListener(this)
        mAddItemsLayout.setOnClickListener(this)
        mDiscountLayout.setOnClickListener(this)
        mTaxLayout.setOnClickListener(this)
        mPaymentsLayout.setOnClickListener(this)
        mPaymentInstructionsLayout.setOnClickListener(this)
        mImageAddPhoto.setOnClickListener(this)
        mSignatureLayout.setOnClickListener(this)

        mImageFinish.setOnClickListener(this)
        mImageDelete.setOnClickListener(this)
        mTvCancel.setOnClickListener(this)
        mTvDelete.setOnClickListener(this)
        mSelectClientLayout.setOnClickListener(this)
    }

    override fun showBusiness(businessName: String) {
        mTvBusiness?.text = businessName
    }

    override fun setInvoiceDetails(invNo: String, date: String, dueOn: String) {
        mTvInvoiceNo.text = invNo
        mTvInvoiceDate.text = date
        mTvDueOnReceipt.text = dueOn
    }

    // Switches from the add-client row to the swipeable client row and shows the chosen name.
    override fun showSelectClient(clientName: String) {
        mSwipeMenuLayout?.visibility = View.VISIBLE
        mAddClientLayout?.visibility = View.GONE
        mTvClientName?.text = clientName
    }

    override fun showSelectClient(client: Client) {
        // The client is recorded as selected in ClientsHelper before the edit dialog opens. When
        // the dialog reports an update, the presenter reloads the selected client.
        ClientsHelper.setSelectIndex(client)
        EditClientDialog.newInstance()
            .apply {
                show(supportFragmentManager, "EditClient")
                setCallback(object : UpdateClientCallback {
                    override fun updateClient() {
                        mPresenter.setSelectClient()
                    }
                })
            }
    }

    override fun showAddClient() {
        mSwipeMenuLayout?.visibility = View.GONE
        mAddClientLayout?.visibility = View.VISIBLE
    }

    // On the first call the adapter is bound to the list instance passed in. Later calls replace
    // its contents with setList.
    override fun addItem(items: MutableList<InvoiceItem>) {
        if (mItemAdapter == null) {
            mItemAdapter = AddItemAdapter(items)
            mRvItems.layoutManager = LinearLayoutManager(mContext)
            mRvItems.adapter = mItemAdapter

            mItemAdapter?.setCallback(object : AddItemClickCallback {
                override fun onItemClick(position: Int) {
                    // The tapped position goes to editItem together with the item, so the dialog's
                    // result updates that same row.
                    editItem(mItemAdapter!!.getItem(position), position)
                }

                override fun deleteItem(position: Int) {
                    // The presenter is told to delete the row before the adapter is notified, so
                    // both refer to the same position when the removal is animated.
                    mPresenter.deleteItem(position)
                    mItemAdapter?.notifyItemRemoved(position)
                }
            })
        } else {
            mItemAdapter?.setList(items)
        }
    }

    // Refreshes only the row the presenter has just changed, for example after an edit made in
    // EditItemDialog.
    override fun updateItem(position: Int) {
        mItemAdapter?.notifyItemChanged(position)
    }

    override fun setSubtotal(subtotal: String) {
        mTvSubtotal?.text = subtotal
    }

    override fun setSignatureText(signText: String) {
        mTvSignature?.text = signText
    }

    override fun setNotesText(notes: String) {
        mEtNotes?.setText(notes)
    }

    override fun showLoad() {
        showLoading()
    }

    override fun hideLoad() {
        hideLoading()
    }

    override fun finishThis() {
        finish()
    }

    override fun finishAndResult() {
        // Opens the send screen, then sets RESULT_OK before finishing so that an activity which
        // started this one for a result sees success.
        SendInvoiceActivity.start(
            mContext, true
        )
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun showRateGuide() {
        // The rate dialog defers leaving the screen: finishAndResult runs only from the dialog's
        // dismiss callback.
        RateGuideDialog.newInstance()
            .apply {
                show(supportFragmentManager, "Rate")
                setCallback(object : OnDialogDismissCallback{
                    override fun onDismiss() {
                        finishAndResult()
                    }
                })
            }
    }

    // Discount, tax and payment instructions go through the presenter, which calls back
    // toDiscount, toTax or toPaymentInstructions with the invoice's current values. The other rows
    // open their screens or dialogs directly.
    override fun onClick(v: View?) {
        if (ClickUtil.isTooFast()) return
        when (v?.id) {
            R.id.mBusinessLayout -> toBusiness()
            R.id.mDueOnReceiptLayout -> toInvoiceDetails()
            R.id.mAddClientLayout -> toAddClient()
            R.id.mAddItemsLayout -> toAddItems()
            R.id.mDiscountLayout -> mPresenter.toSetDiscountPage()
            R.id.mTaxLayout -> mPresenter.toSetTaxPage()
            R.id.mPaymentsLayout -> toPayments()
            R.id.mPaymentInstructionsLayout -> mPresenter.toSetPIPage()
            R.id.mImageAddPhoto -> showAddPhotoDialog()
            R.id.mSignatureLayout -> toSignature()
            R.id.mImageFinish -> invoiceFinish()
            R.id.mImageDelete -> showRightMenuView()
            R.id.mTvCancel -> hideRightMenuView()
            R.id.mTvDelete -> deleteSelectClient()
            R.id.mSelectClientLayout -> mPresenter.showSelectClient()
        }
    }

    // Each branch except payments needs RESULT_OK. A branch that reads extras returns early when
    // the intent is null, so a result without data is ignored.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_BUSINESS_CODE && resultCode == Activity.RESULT_OK) {
            if (data == null) return
            val business =
                data.getSerializableExtra("BUSINESS_INFO") as Business
            mPresenter.setBusinessInfo(business)
        } else if (requestCode == REQUEST_DETAILS_CODE && resultCode == Activity.RESULT_OK) {
            if (data == null) return
            val details =
                data.getSerializableExtra("INVOICE_DETAILS") as InvoiceDetails
            mPresenter.setInvoiceDetails(details)
        } else if (requestCode == REQUEST_ADD_CLIENT_CODE && resultCode == Activity.RESULT_OK) {
            // Picking a client from the list and creating one in the editor both end the same way:
            // the presenter reloads the selected client.
            mPresenter.setSelectClient()
        } else if (
            requestCode == EditClientsActivity.REQUEST_CODE &&
            resultCode == Activity.RESULT_OK
        ) {
            mPresenter.setSelectClient()
        } else if ((requestCode == EditItemActivity.REQUEST_CODE ||
                    requestCode == REQUEST_ADD_ITEM_CODE) &&
            resultCode == Activity.RESULT_OK
        ) {
            L.d("XXX", "add item")
            // The item editor (used when no items exist yet) and the item list both return here,
            // and the presenter re-adds the chosen item.
            mPresenter.addItem()
        } else if (requestCode == REQUEST_SIGNATURE_CODE && resultCode == Activity.RESULT_OK) {
            if (data == null) return
            val signature = data.getStringExtra("SIGNATURE")
            mPresenter.saveSignature(signature)
        } else if (requestCode == EditPhotoActivity.REQUEST_CODE &&
            resultCode == Activity.RESULT_OK
        ) {
            updatePhotos()
        } else if (requestCode == REQUEST_DISCOUNT_CODE &&
            resultCode == Activity.RESULT_OK)
        {
            if (data == null) return
            // Missing extras fall back to type 0 and amount 0.0 before they reach saveDiscount.
            val discountType = data.getIntExtra("DISCOUNT_TYPE", 0)
            val discountNum = data.getDoubleExtra("DISCOUNT_NUM", 0.0)
            mPresenter.saveDiscount(discountType, discountNum)
        } else if (requestCode == REQUEST_TAX_CODE &&
            resultCode == Activity.RESULT_OK)
        {
            if (data == null) return
            val tax = data.getSerializableExtra("INVOICE_TAX") as Tax
            mPresenter.saveTax(tax)
        } else if (requestCode == REQUEST_PAYMENT_CODE) {
            // The payment branch does not check resultCode, so pay records are reloaded even when
            // the payments screen is cancelled.
            mPresenter.addPayRecord()
        } else if (requestCode == REQUEST_PI_CODE && resultCode == Activity.RESULT_OK) {
            // The edited instructions of this invoice come back in the result.
            if (data == null) return
            // The extra key matches the one toPaymentInstructions puts in the bundle when it opens
            // the editor.
            val pi = data.getSerializableExtra("PAYMENT_INSTRUCTIONS") as PaymentInstructions
            mPresenter.savePI(pi)
        }
    }

    // Photos are always read again from AddInvoiceHelper, so the list reflects photos saved by
    // takePicture, gallery or the photo editor.
    override fun updatePhotos() {
        var photos: MutableList<Photo>
        if (mPhotoAdapter == null) {
            photos = AddInvoiceHelper.obtainAllPhoto()
            mPhotoAdapter = InvoicePhotoAdapter(photos)
            mRvPhotos.layoutManager = LinearLayoutManager(
                mContext, LinearLayoutManager.HORIZONTAL, false
            )
            mRvPhotos.adapter = mPhotoAdapter
            mPhotoAdapter?.setOnItemClickListener { _, _, position ->
                AddInvoiceHelper.setSelectEditPhotoIndex(position)
                EditPhotoActivity.start(
                    mContext,
                    mPhotoAdapter!!.data[position].path,
                    true, EditPhotoActivity.TYPE_INVOICE
                )
            }
        } else {
            photos = AddInvoiceHelper.obtainAllPhoto()
            mPhotoAdapter?.setList(photos)
        }
        // The width is recalculated after every reload, because the photo count decides whether
        // the add button fits.
        calRvListWidth(photos.size)
    }

    // Treats each photo as 100 dp wide. From five photos on, the add button is hidden and the list
    // wraps its content. Otherwise the list is capped so the add button keeps 100 dp. For example,
    // with a screen width of 1080 and dip2px(100f) giving 300, three photos leave 1080 - 900 =
    // 180, which is at most 300, so the width becomes 780. Two photos leave 480, so the list
    // wraps.
    private fun calRvListWidth(size: Int) {
        if (size >= 5) {
            mImageAddPhoto?.visibility = View.GONE
            val lp = mRvPhotos.layoutParams
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
            mRvPhotos.layoutParams = lp
        } else {
            mImageAddPhoto?.visibility = View.VISIBLE
            val w = ScreenUtil.getScreenWidth(mContext)
            if ((w - ScreenUtil.dip2px(mContext, size * 100f)) <=
                ScreenUtil.dip2px(mContext, 100f)
            ) {
                val lp = mRvPhotos.layoutParams
                lp.width = w - ScreenUtil.dip2px(mContext, 100f)
                mRvPhotos.layoutParams = lp
            } else {
                val lp = mRvPhotos.layoutParams
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
                mRvPhotos.layoutParams = lp
            }
        }
    }

    private fun toBusiness() {
        val bundle = Bundle()
        // SET_BUSINESS is passed as false. The edited business comes back under BUSINESS_INFO and
        // goes to setBusinessInfo.
        bundle.putBoolean("SET_BUSINESS", false)
        startActivityForResult(BusinessActivity::class.java, bundle, REQUEST_BUSINESS_CODE)
    }

    private fun toInvoiceDetails() {
        val bundle = Bundle()
        // The current details are sent under the same INVOICE_DETAILS key that onActivityResult
        // reads back.
        bundle.putSerializable("INVOICE_DETAILS", mPresenter.obtainDetails())
        startActivityForResult(InvoiceDetailsActivity::class.java, bundle, REQUEST_DETAILS_CODE)
    }

    private fun toAddClient() {
        // With no saved clients, the client editor opens directly, and its result is matched by
        // EditClientsActivity.REQUEST_CODE. Otherwise the selection list opens with
        // REQUEST_ADD_CLIENT_CODE.
        if (ClientsHelper.isNullClient()) {
            EditClientsActivity.start(mContext, false, true)
        } else {
            startActivityForResult(
                SelectClientActivity::class.java,
                REQUEST_ADD_CLIENT_CODE
            )
        }
    }

    private fun toAddItems() {
        // Works like toAddClient: with no saved items the item editor opens, and otherwise the
        // item list opens in selection mode under SELECT_ITEM.
        if (ItemHelper.isNullItem()) {
            EditItemActivity.start(mContext, null, true)
        } else {
            val bundle = Bundle()
            bundle.putBoolean("SELECT_ITEM", true)
            startActivityForResult(ItemsActivity::class.java, bundle, REQUEST_ADD_ITEM_CODE)
        }
    }

    private fun editItem(item: InvoiceItem, position: Int) {
        // The dialog receives true only when the presenter's tax type is PER_ITEM.
        val showEditTax = mPresenter.obtainTaxType() == Invoice.PER_ITEM
        // The position captured here is what the callback passes to updateItem, so the result
        // replaces the row that was tapped.
        EditItemDialog.newInstance(item, showEditTax)
            .apply {
                show(supportFragmentManager, "EditItem")
                setCallback(object : EditItemCallback {
                    override fun updateItem(nItem: InvoiceItem) {
                        mPresenter.updateItem(nItem, position)
                    }
                })
            }
    }

    // Sends the current type and amount under the same keys the discount result is read from.
    override fun toDiscount(type: Int, num: Double) {
        val bundle = Bundle()
        bundle.putInt("DISCOUNT_TYPE", type)
        bundle.putDouble("DISCOUNT_NUM", num)
        startActivityForResult(DiscountActivity::class.java, bundle, REQUEST_DISCOUNT_CODE)
    }

    // The amount view is shown again on every update, because hideDiscountNum may have hidden it
    // earlier.
    override fun setDiscountNum(num: String) {
        mTvDiscountNum?.visibility = View.VISIBLE
        mTvDiscountNum?.text = num
    }

    override fun setDiscountText(text: String) {
        mTvDiscount?.text = text
    }

    override fun hideDiscountNum() {
        mTvDiscountNum?.visibility = View.GONE
    }

    override fun toTax(tax: Tax) {
        val bundle = Bundle()
        bundle.putSerializable("INVOICE_TAX", tax)
        startActivityForResult(TaxActivity::class.java, bundle, REQUEST_TAX_CODE)
    }

    // isNone chooses between two text colors for the tax amount, so an empty tax looks different
    // from a set one.
    override fun setTaxView(taxText: String, numText: String, isNone: Boolean) {
        mTvTaxText?.text = taxText
        mTvTax?.text = numText
        if (isNone) {
            mTvTax?.setTextColor(resources.getColor(R.color.color_FF4B00))
        } else {
            mTvTax?.setTextColor(resources.getColor(R.color.color_616161))
        }
    }

    override fun setTotal(total: String) {
        mTvTotal?.text = total
    }

    private fun toPayments() {
        val bundle = Bundle()
        // The invoice total goes to the payments screen. Its result always leads to addPayRecord
        // in onActivityResult.
        bundle.putDouble("PAYMENT_TOTAL", mPresenter.obtainTotal())
        startActivityForResult(PaymentsActivity::class.java, bundle, REQUEST_PAYMENT_CODE)
    }

    // When paid, the label becomes the Paid string followed by the last paid date in parentheses,
    // such as "Paid(date)", and the paid total is shown. Otherwise the label resets and the amount
    // is cleared.
    override fun setPaymentText() {
        if (AddInvoiceHelper.isPaid()) {
            val date = AddInvoiceHelper.obtainLastPaidDate()
            val paymentText = "${getString(R.string.Paid)}($date)"
            mTvPaymentText?.text = paymentText
            val paidTotal = AddInvoiceHelper.obtainPaidTotal()
            mTvPaidAmount?.text = StringUtils.double2String3(paidTotal)
        } else {
            mTvPaymentText?.text = getString(R.string.Payments)
            mTvPaidAmount?.text = ""
        }
    }

    override fun setBalanceDue() {
        // The balance is the presenter's total minus the helper's paid total. For example, a total
        // of 100.0 with 40.0 paid shows 60.0 after formatting, and an overpayment gives a negative
        // value.
        val balanceDue = mPresenter.obtainTotal() - AddInvoiceHelper.obtainPaidTotal()
        mTvBalanceDue?.text = StringUtils.double2String5(balanceDue)
    }

    override fun setPaymentInstructions(piText1: String, piText2: String) {
        mTvPaymentInstructions?.text = piText1
        mTvPaymentInstructionsText?.text = piText2
    }

    override fun toPaymentInstructions(pi: PaymentInstructions) {
        val bundle = Bundle()
        bundle.putSerializable("PAYMENT_INSTRUCTIONS", pi)
        startActivityForResult(PaymentInstructionsActivity::class.java, bundle, REQUEST_PI_CODE)
    }

    private fun showAddPhotoDialog() {
        // The photo source dialog opens only when both the camera and storage permissions are
        // granted. If either is refused, a short toast is shown instead.
        PermissionX.init(this)
            .permissions(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ).request { allGranted, _, _ ->
                if (allGranted) {
                    supportFragmentManager.let {
                        SelectPhotoDialog.newInstance(false)
                            .apply {
                                show(it, "SelectPhotoDialog")
                                setSelectCallback(object : SelectPhotoCallback {
                                    override fun takePhoto() {
                                        takePicture()
                                    }

                                    override fun chooseFromLibrary() {
                                        gallery()
                                    }

                                    // The delete choice has no action on this screen.
                                    override fun deletePhoto() {

                                    }
                                })
                            }
                    }
                } else {
                    T.showShort("You have denied the necessary permissions")
                }
            }
    }

    private fun toSignature() {
        // An existing signature path is handed to the signature screen. Without one, the screen
        // starts with no extras. Both cases return the SIGNATURE string to saveSignature.
        val signature = mPresenter.obtainSignPath()
        if (signature.isNotEmpty()) {
            val bundle = Bundle()
            bundle.putString("SIGNATURE", signature)
            startActivityForResult(SignatureActivity::class.java, bundle, REQUEST_SIGNATURE_CODE)
        } else {
            startActivityForResult(SignatureActivity::class.java, REQUEST_SIGNATURE_CODE)
        }
    }

    private fun invoiceFinish() {
        // Notes are read from the text field only here and in clickBack, so the presenter receives
        // whatever text is there at that moment.
        val notes = mEtNotes?.text.toString()
        mPresenter.createInvoice(notes)
    }

    private fun showRightMenuView() {
        mSwipeMenuLayout?.smoothExpand()
    }

    private fun hideRightMenuView() {
        mSwipeMenuLayout?.smoothClose()
    }

    private fun deleteSelectClient() {
        // The presenter drops the client first, and then the swipe menu closes.
        mPresenter.deleteClient()
        mSwipeMenuLayout?.smoothClose()
    }

    // Launches the EasyPhotos camera with a FileProvider authority. Only the first returned path
    // is kept: it is saved as a Photo with empty description and details, and then the photo list
    // reloads.
    fun takePicture() {
        // mContext is cast to AppCompatActivity because EasyPhotos needs an activity to launch
        // from.
        EasyPhotos.createCamera(mContext as AppCompatActivity, true)
            .setFileProviderAuthority("invoice.invoicemaker.invoicegenerator.receiptmaker.fileprovider")
            .start(object : SelectCallback() {
                override fun onResult(
                    photos: java.util.ArrayList<com.huantansheng.easyphotos.models.album.entity.Photo>?,
                    isOriginal: Boolean
                ) {
                    if (photos != null && photos.size > 0) {
                        val path = photos[0].path
                        L.d("XXX", "path: $path")
                        if (!path.isNullOrEmpty()) {
                            val photo = Photo()
                            photo.description = ""
                            photo.details = ""
                            photo.path = path
                            AddInvoiceHelper.saveInvoicePhoto(photo)

                            updatePhotos()
                        }
                    }
                }

                override fun onCancel() {

                }
            })
    }

    // Opens the EasyPhotos album using the Glide image engine. As with the camera, only the first
    // selected photo is saved, and a cancel changes nothing.
    fun gallery() {
        EasyPhotos.createAlbum(
            mContext as AppCompatActivity, false,
            true, GlideEngine.getInstance()
        )
            .start(object : SelectCallback() {
                override fun onResult(
                    photos: java.util.ArrayList<com.huantansheng.easyphotos.models.album.entity.Photo>?,
                    isOriginal: Boolean
                ) {
                    if (photos != null && photos.size > 0) {
                        val path = photos[0].path
                        L.d("XXX", "path: $path")
                        if (!path.isNullOrEmpty()) {
                            val photo = Photo()
                            photo.description = ""
                            photo.details = ""
                            photo.path = path
                            AddInvoiceHelper.saveInvoicePhoto(photo)

                            updatePhotos()
                        }
                    }
                }

                override fun onCancel() {

                }
            })

    }

    // super.onBackPressed is not called, so the system back key does not close the screen by
    // itself. Leaving goes through clickBack and the presenter.
    override fun onBackPressed() {
        clickBack()
    }

    private fun clickBack() {
        val notes = mEtNotes?.text.toString()
        // The notes typed so far go with the back action, so the presenter can act on them before
        // the screen closes.
        mPresenter.clickBack(notes)
    }



}

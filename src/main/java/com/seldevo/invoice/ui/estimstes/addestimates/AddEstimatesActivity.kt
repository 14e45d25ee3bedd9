/*
 * Runs the screen for creating or editing an estimate, acting as the view half of a presenter
 * contract: user taps are forwarded to AddEstimatesPresenter, and the presenter pushes display
 * strings back through the IView methods implemented here. Sub-screens for business, details,
 * status, client, items, discount, tax and signature are opened for result, and onActivityResult
 * routes each returned extra into the matching presenter setter. Line items and photos appear in
 * two RecyclerViews whose adapters are built on first use and only refilled afterwards. Photos are
 * stored in AddEstimatesHelper and re-read from there after the camera, the album or the photo
 * editor returns.
 */
package com.seldevo.invoice.ui.estimstes.addestimates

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
import com.seldevo.invoice.dialog.EditClientDialog
import com.seldevo.invoice.dialog.EditItemDialog
import com.seldevo.invoice.dialog.RateGuideDialog
import com.seldevo.invoice.dialog.SelectPhotoDialog
import com.seldevo.invoice.helper.AddEstimatesHelper
import com.seldevo.invoice.helper.ClientsHelper
import com.seldevo.invoice.helper.ItemHelper
import com.seldevo.invoice.model.Business
import com.seldevo.invoice.model.EstStatus
import com.seldevo.invoice.model.InvoiceDetails
import com.seldevo.invoice.model.PreviewModel
import com.seldevo.invoice.model.Tax
import com.seldevo.invoice.ui.clients.editclient.EditClientsActivity
import com.seldevo.invoice.ui.estimstes.estimatesdetails.EstimatesDetailsActivity
import com.seldevo.invoice.ui.estimstes.status.EstimatesStatusActivity
import com.seldevo.invoice.ui.invoice.discount.DiscountActivity
import com.seldevo.invoice.ui.invoice.editphoto.EditPhotoActivity
import com.seldevo.invoice.ui.invoice.preview.PreviewActivity
import com.seldevo.invoice.ui.invoice.selectclient.SelectClientActivity
import com.seldevo.invoice.ui.invoice.send.SendInvoiceActivity
import com.seldevo.invoice.ui.invoice.signature.SignatureActivity
import com.seldevo.invoice.ui.more.items.ItemsActivity
import com.seldevo.invoice.ui.more.items.edititem.EditItemActivity
import com.seldevo.invoice.ui.more.setting.business.BusinessActivity
import com.seldevo.invoice.ui.more.setting.tax.TaxActivity
import com.seldevo.invoice.utils.ClickUtil
import com.seldevo.invoice.utils.GlideEngine
import com.seldevo.invoice.utils.L
import com.seldevo.invoice.utils.ScreenUtil
import com.seldevo.invoice.utils.T
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.permissionx.guolindev.PermissionX
import kotlinx.android.synthetic.main.activity_add_estimates.*

@ViewInDef(bindLayoutId = R.layout.activity_add_estimates)
class AddEstimatesActivity : BaseActivity(), IAddEstimatesContract.IView, View.OnClickListener {
    // Built eagerly with this view; the estimate's details, status, tax type and signature path
    // are read back from it through obtain* calls rather than kept in fields here.
    private val mPresenter = AddEstimatesPresenter(this)
    // Null until the first addItem call builds it; later calls reuse it and only replace its list.
    private var mItemAdapter: AddItemAdapter? = null
    // Null until updatePhotos first runs, and its null state is what makes updatePhotos choose
    // between building the list and refilling it.
    private var mPhotoAdapter: InvoicePhotoAdapter? = null

    companion object {
        /**
         * Request codes for the sub-screens; onActivityResult takes the first branch whose code
         * matches, so any code equal to another one it checks (including EditClientsActivity,
         * EditItemActivity and EditPhotoActivity REQUEST_CODE) would send a result to the wrong
         * handler.
         */
        private const val REQUEST_BUSINESS_CODE = 0x1001
        private const val REQUEST_DETAILS_CODE = 0x1002
        private const val REQUEST_STATUS_CODE = 0x1003
        private const val REQUEST_CLIENT_CODE = 0x1004
        private const val REQUEST_ITEM_CODE = 0x1005
        private const val REQUEST_DISCOUNT_CODE = 0x1006
        private const val REQUEST_TAX_CODE = 0x1007
        private const val REQUEST_SIGNATURE_CODE = 0x1008


        /**
         * Opens the screen for a new estimate, passing the flag as CREATE_FOR_CLIENT inside the
         * intent that initView later hands to the presenter.
         */
        fun start(context: Context, isHasClient: Boolean) {
            val intent = Intent(context, AddEstimatesActivity::class.java)
            intent.putExtra("CREATE_FOR_CLIENT", isHasClient)
            context.startActivity(intent)
        }

        /**
         * Opens the screen in edit mode by setting EDIT_INVOICE to true; this overload sends no
         * CREATE_FOR_CLIENT extra.
         */
        fun start(context: Context) {
            val intent = Intent(context, AddEstimatesActivity::class.java)
            intent.putExtra("EDIT_INVOICE", true)
            context.startActivity(intent)
        }


    }

    override fun initView() {
        // The launch intent carries the mode chosen by the start overloads, so it is passed whole
        // to the presenter.
        mPresenter.loadPage(mContext, intent)
    }

    override fun setTitleBar(title: String, rightText: String) {
        // The left action runs the same clickBack path as the system Back button; the right action
        // runs preview, guarded by the too-fast check so a double tap does not open two previews.
        initTitleBar(title, { clickBack() }, rightText, {
            if (ClickUtil.isTooFast()) {
                return@initTitleBar
            }
            mPresenter.preview()
        })
    }

    override fun setViewListener() {
        // Every view registered here is dispatched in onClick by its id, so a new clickable view
        // needs both a registration here and a branch there.
        mImageFinish.setOnClickListener(this)
        mBusinessLayout.setOnClickListener(this)
        mEstimatesLayout.setOnClickListener(this)
        mStatusLayout.setOnClickListener(this)
        mAddClientLayout.setOnClickListener(this)
        mAddItemsLayout.setOnClickListener(this)
        mDiscountLayout.setOnClickListener(this)
        mTaxLayout.setOnClickListener(this)
        mImageAddPhoto.setOnClickListener(this)
        mImageDelete.setOnClickListener(this)
        mTvCancel.setOnClickListener(this)
        mTvDelete.setOnClickListener(this)
        mSignatureLayout.setOnClickListener(this)
        mSelectClientLayout.setOnClickListener(this)
    }

    override fun toPreview(preview: PreviewModel) {
        PreviewActivity.start(mContext, preview)
    }

    override fun showBusiness(businessName: String) {
        mTvBusiness?.text = businessName
    }

    override fun showSelectClient(clientName: String) {
        // Swaps the add-client row for the swipe row that shows the chosen client; showAddClient
        // does the reverse, so the two rows are never shown together by these methods.
        mSwipeMenuLayout?.visibility = View.VISIBLE
        mAddClientLayout?.visibility = View.GONE
        mTvClientName?.text = clientName
    }

    override fun showSelectClient(client: Client) {
        // Records the client in ClientsHelper before the edit dialog opens; when the dialog
        // reports an update, setSelectClient asks the presenter to refresh the selected client.
        ClientsHelper.setSelectIndex(client)
        val dialog = EditClientDialog.newInstance()
        dialog.show(supportFragmentManager, "EditClient")
        dialog.setCallback(object : UpdateClientCallback {
            override fun updateClient() {
                mPresenter.setSelectClient()
            }
        })
    }

    override fun showAddClient() {
        mSwipeMenuLayout?.visibility = View.GONE
        mAddClientLayout?.visibility = View.VISIBLE
    }

    override fun setEstimateDetails(estNo: String, date: String) {
        mTvEstimatesNo?.text = estNo
        mTvEstimatesDate?.text = date
    }

    override fun setEstimateStatus(status: String) {
        mTvStatus?.text = status
    }

    override fun addItem(items: MutableList<InvoiceItem>) {
        // The first call builds the adapter around the given list and wires the row click and
        // delete callbacks; later calls swap the list in with setList instead.
        if (mItemAdapter == null) {
            mItemAdapter = AddItemAdapter(items)
            mRvItems.layoutManager = LinearLayoutManager(mContext)
            mRvItems.adapter = mItemAdapter
            mItemAdapter!!.setCallback(object : AddItemClickCallback {
                override fun onItemClick(position: Int) {
                    // The item is taken from the adapter at the tapped position, and that same
                    // position is carried through to the presenter's updateItem.
                    editItem(mItemAdapter!!.getItem(position), position)
                }

                override fun deleteItem(position: Int) {
                    // The presenter removes the item first and the row is then animated out at the
                    // same position.
                    mPresenter.deleteItem(position)
                    mItemAdapter?.notifyItemRemoved(position)
                }
            })
        } else {
            mItemAdapter!!.setList(items)
        }
    }

    private fun editItem(item: InvoiceItem, position: Int) {
        // The tax field in the edit dialog is shown only when the presenter's tax type equals
        // Invoice.PER_ITEM.
        val showEditTax = mPresenter.obtainTaxType() == Invoice.PER_ITEM
        val dialog = EditItemDialog.newInstance(item, showEditTax)
        dialog.show(supportFragmentManager, "EditItem")
        dialog.setCallback(object : EditItemCallback {
            override fun updateItem(nItem: InvoiceItem) {
                // The edited copy goes back with the original row position so the presenter knows
                // which entry to replace.
                mPresenter.updateItem(nItem, position)
            }

        })
    }

    override fun setSubtotal(subtotal: String) {
        mTvSubtotal?.text = subtotal
    }

    override fun updateItem(position: Int) {
        // Redraws only the row at this position instead of the whole list.
        mItemAdapter?.notifyItemChanged(position)
    }

    override fun setDiscountNum(numText: String) {
        // Setting a number makes the view visible again, since hideDiscountNum sets it to GONE.
        mTvDiscountNum?.visibility = View.VISIBLE
        mTvDiscountNum?.text = numText
    }

    override fun hideDiscountNum() {
        mTvDiscountNum?.visibility = View.GONE
    }

    override fun setDiscountText(text: String) {
        mTvDiscount?.text = text
    }

    override fun setTaxView(taxText: String, numText: String, isNone: Boolean) {
        mTvTaxText?.text = taxText
        mTvTax?.text = numText
        // isNone picks color_FF4B00 for the tax amount; any other case uses color_616161.
        if (isNone) {
            mTvTax?.setTextColor(resources.getColor(R.color.color_FF4B00))
        } else {
            mTvTax?.setTextColor(resources.getColor(R.color.color_616161))
        }
    }

    override fun setTotal(total: String) {
        mTvTotal?.text = total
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
        // Opens the send screen, sets RESULT_OK for any caller that started this screen for
        // result, then closes this one.
        SendInvoiceActivity.start(mContext, false)
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun showRateGuide() {
        // The screen stays open while the rate dialog is up; only its dismissal leads on to
        // finishAndResult.
        val dialog = RateGuideDialog.newInstance()
        dialog.show(supportFragmentManager, "Rate")
        dialog.setCallback(object : OnDialogDismissCallback {
            override fun onDismiss() {
                finishAndResult()
            }

        })
    }

    override fun onClick(v: View?) {
        // Taps that ClickUtil.isTooFast() flags are dropped before dispatch; a null view or an id
        // not listed here does nothing.
        if (ClickUtil.isTooFast()) {
            return
        }
        when (v?.id) {
            R.id.mImageFinish -> {
                // Saving reads the notes field at this moment, through createEstimates.
                createEstimates()
            }
            R.id.mBusinessLayout -> {
                business()
            }
            R.id.mEstimatesLayout -> {
                toEstimatesDetails()
            }
            R.id.mStatusLayout -> {
                toEstimatesStatus()
            }
            R.id.mAddClientLayout -> {
                addClient()
            }
            R.id.mAddItemsLayout -> {
                toAddItems()
            }
            R.id.mDiscountLayout -> {
                // Discount and tax go through the presenter; toDiscount and toTax below are the
                // IView methods that open those pages with its current values.
                mPresenter.toSetDiscountPage()
            }
            R.id.mTaxLayout -> {
                mPresenter.toSetTaxPage()
            }
            R.id.mImageAddPhoto -> {
                showSelectPhotoDialog()
            }
            R.id.mSignatureLayout -> {
                signature()
            }
            R.id.mImageDelete -> {
                // show delete menu
                showRightMenuView()
            }
            R.id.mTvCancel -> {
                // hide delete menu
                hideRightMenuView()
            }
            R.id.mTvDelete -> {
                // delete select client
                deleteSelectClient()
            }
            R.id.mSelectClientLayout -> {
                mPresenter.showSelectClient()
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every branch requires RESULT_OK, so a cancelled sub-screen changes nothing. Branches
        // that read extras return early when data is null; the client, item and photo branches
        // ignore the intent and only trigger a refresh.
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_BUSINESS_CODE && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return
            }
            // Expects a Business under BUSINESS_INFO; the other branches likewise expect the
            // matching type under the same key this activity used when it started the page.
            val business = data.getSerializableExtra("BUSINESS_INFO") as Business
            mPresenter.setBusinessInfo(business)
        } else if (requestCode == REQUEST_DETAILS_CODE && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return
            }
            val details = data.getSerializableExtra("INVOICE_DETAILS") as InvoiceDetails
            mPresenter.setEstimateDetails(details)
        } else if (requestCode == REQUEST_STATUS_CODE && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return
            }
            val status = data.getSerializableExtra("ESTIMATE_STATUS") as EstStatus
            mPresenter.setEstimateStatus(status)
        } else if ((requestCode == REQUEST_CLIENT_CODE
                    || requestCode == EditClientsActivity.REQUEST_CODE) && resultCode == Activity.RESULT_OK
        ) {
            // Reached both from the client picker and from the edit-client page that addClient
            // opens through EditClientsActivity.start.
            mPresenter.setSelectClient()
        } else if ((requestCode == REQUEST_ITEM_CODE || requestCode == EditItemActivity.REQUEST_CODE)
            && resultCode == Activity.RESULT_OK
        ) {
            L.d("XXX", "add item")
            // Reached both from the item picker and from the edit-item page that toAddItems opens
            // through EditItemActivity.start.
            mPresenter.addItem()
        } else if (requestCode == REQUEST_DISCOUNT_CODE && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return
            }
            // Missing extras fall back to discount type 0 and amount 0.0 before being saved.
            val discountType = data.getIntExtra("DISCOUNT_TYPE", 0)
            val discount = data.getDoubleExtra("DISCOUNT_NUM", 0.0)
            mPresenter.saveDiscount(discountType, discount)
        } else if (requestCode == REQUEST_TAX_CODE && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return
            }
            val tax = data.getSerializableExtra("INVOICE_TAX") as Tax
            mPresenter.saveTax(tax)
        } else if (requestCode == EditPhotoActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The photo editor returns no data here; the list is rebuilt from AddEstimatesHelper
            // instead.
            updatePhotos()
        } else if (requestCode == REQUEST_SIGNATURE_CODE && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return
            }
            val signature = data.getStringExtra("SIGNATURE")
            // The stored path is what signature() later reads back through obtainSignPath.
            mPresenter.saveSignature(signature)
        }
    }

    private fun createEstimates() {
        // Notes are not tracked while typing; they are read from the field only when saving or
        // going back.
        val notes = mEtNotes?.text.toString()
        mPresenter.createEstimates(notes)
    }

    private fun business() {
        val b = Bundle()
        // Opens the business page with SET_BUSINESS set to false; its answer comes back under
        // BUSINESS_INFO.
        b.putBoolean("SET_BUSINESS", false)
        startActivityForResult(BusinessActivity::class.java, b, REQUEST_BUSINESS_CODE)
    }

    private fun toEstimatesDetails() {
        val b = Bundle()
        // The current details are sent so the details page opens with the values already chosen;
        // the edited copy returns under the same INVOICE_DETAILS key.
        b.putSerializable("INVOICE_DETAILS", mPresenter.obtainDetails())
        startActivityForResult(EstimatesDetailsActivity::class.java, b, REQUEST_DETAILS_CODE)
    }

    private fun toEstimatesStatus() {
        val b = Bundle()
        // Works like toEstimatesDetails, sending and receiving the status under ESTIMATE_STATUS.
        b.putSerializable("ESTIMATE_STATUS", mPresenter.obtainStatus())
        startActivityForResult(EstimatesStatusActivity::class.java, b, REQUEST_STATUS_CODE)
    }

    private fun addClient() {
        // When ClientsHelper.isNullClient() is true the edit-client page opens directly; otherwise
        // the client picker opens. Both paths end in the same onActivityResult branch.
        if (ClientsHelper.isNullClient()) {
            // go to edit client info page
            EditClientsActivity.start(mContext, false, true)
        } else {
            // go to select client list page
            startActivityForResult(SelectClientActivity::class.java, REQUEST_CLIENT_CODE)
        }
    }

    private fun toAddItems() {
        // When ItemHelper.isNullItem() is true the edit-item page opens with no item; otherwise
        // the items page opens with SELECT_ITEM set, and both paths end in the same
        // onActivityResult branch.
        if (ItemHelper.isNullItem()) {
            //  go to add item info  page
            EditItemActivity.start(mContext, null, true)
        } else {
            // go to select item page
            val b = Bundle()
            b.putBoolean("SELECT_ITEM", true)
            startActivityForResult(ItemsActivity::class.java, b, REQUEST_ITEM_CODE)
        }
    }

    override fun toDiscount(type: Int, num: Double) {
        // The current discount type and amount are sent so the page opens prefilled; results come
        // back under the same two keys.
        val b = Bundle()
        b.putInt("DISCOUNT_TYPE", type)
        b.putDouble("DISCOUNT_NUM", num)
        startActivityForResult(DiscountActivity::class.java, b, REQUEST_DISCOUNT_CODE)
    }

    override fun toTax(tax: Tax) {
        val b = Bundle()
        // The current tax goes out and the edited one returns under the same INVOICE_TAX key.
        b.putSerializable("INVOICE_TAX", tax)
        startActivityForResult(TaxActivity::class.java, b, REQUEST_TAX_CODE)
    }


    override fun updatePhotos() {
        // Every call reads the full photo list from AddEstimatesHelper. The first call builds a
        // horizontal list and its click handler; later calls replace the data. Both paths then
        // resize the list for the new count.
        if (mPhotoAdapter == null) {
            val data = AddEstimatesHelper.obtainAllPhoto()
            mPhotoAdapter = InvoicePhotoAdapter(data.toMutableList())
            mRvPhotos.layoutManager =
                LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
            mRvPhotos.adapter = mPhotoAdapter
            mPhotoAdapter?.setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    // The tapped index is stored in AddEstimatesHelper before the editor opens,
                    // and the editor also gets that photo's path and TYPE_ESTIMATE.
                    AddEstimatesHelper.setSelectEditPhotoIndex(position)
                    EditPhotoActivity.start(mContext, mPhotoAdapter!!.data[position].path, true, EditPhotoActivity.TYPE_ESTIMATE)
                }
            })
            calRvListWidth(data.size)
        } else {
            val data = AddEstimatesHelper.obtainAllPhoto()
            mPhotoAdapter?.setList(data)
            calRvListWidth(data.size)
        }
    }

    private fun calRvListWidth(size: Int) {
        // With five or more photos the add button is hidden and the list wraps its content.
        // Otherwise realW is the screen width minus 100 per photo after dip2px; if that leaves no
        // more than dip2px(100f), the list is capped at the screen width minus that amount,
        // leaving room for the add button. Example with a linear dip2px of 3 and a 1080 screen:
        // three photos give 1080 - 900 = 180, which is at most 300, so the width becomes 780; two
        // photos give 480, so the list wraps.
        if (size >= 5) {
            mImageAddPhoto?.visibility = View.GONE
            val layoutParams = mRvPhotos.layoutParams
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            mRvPhotos.layoutParams = layoutParams
        } else {
            mImageAddPhoto?.visibility = View.VISIBLE
            val totalWidth = ScreenUtil.getScreenWidth(mContext)
            val realW = totalWidth - ScreenUtil.dip2px(mContext, size * 100f)
            if (realW <= ScreenUtil.dip2px(mContext, 100f)) {
                val layoutParams: ViewGroup.LayoutParams = mRvPhotos.layoutParams
                layoutParams.width = totalWidth - ScreenUtil.dip2px(mContext, 100f)
                mRvPhotos.layoutParams = layoutParams
            } else {
                val layoutParams = mRvPhotos.layoutParams
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                mRvPhotos.layoutParams = layoutParams
            }
        }
    }

    private fun showRightMenuView() {
        // Expanding the swipe row reveals the delete and cancel actions; Cancel calls
        // hideRightMenuView to close it again.
        mSwipeMenuLayout?.smoothExpand()
    }

    private fun hideRightMenuView() {
        mSwipeMenuLayout?.smoothClose()
    }

    private fun deleteSelectClient() {
        // The client is cleared through the presenter first, then the swipe menu is closed.
        mPresenter.deleteClient()
        mSwipeMenuLayout?.smoothClose()
    }

    private fun showSelectPhotoDialog() {
        // Camera and storage access must both be granted before the picker dialog opens; if either
        // is refused, the else branch runs with the denial text instead.
        PermissionX.init(this).permissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
            .request { allGranted, _, _ ->
                if (allGranted) {
                    val dialog = SelectPhotoDialog.newInstance(false)
                    dialog.show(supportFragmentManager, "SelectPhotoDialog")
                    dialog.setSelectCallback(object : SelectPhotoCallback {
                        override fun takePhoto() {
                            takePicture()
                        }

                        override fun chooseFromLibrary() {
                            gallery()
                        }

                        override fun deletePhoto() {

                        }
                    })
                } else {
                    T.showShort("You have denied the necessary permissions")
                }
            }
    }

    internal fun takePicture() {
        // Only the first returned photo is used, and only when its path is non-empty; it is saved
        // as a new Photo with empty description and details, then the list is rebuilt.
        EasyPhotos.createCamera(mContext as AppCompatActivity, true)
            .setFileProviderAuthority("invoice.invoicemaker.invoicegenerator.receiptmaker.fileprovider")
            .start(object : SelectCallback() {
                override fun onResult(photos: ArrayList<Photo>?, isOriginal: Boolean) {
                    if (photos != null && photos.size > 0) {
                        val path = photos[0].path
                        L.d("XXX", "path: " + path)
                        if (path != null && path.isNotEmpty()) {
                            val invoicePhoto = com.seldevo.invoice.db.Photo()
                            invoicePhoto.description = ""
                            invoicePhoto.details = ""
                            invoicePhoto.path = path
                            AddEstimatesHelper.saveInvoicePhoto(invoicePhoto)
                            updatePhotos()
                        }
                    }

                }

                override fun onCancel() {

                }
            })
    }


    internal fun gallery() {
        // Album pick, handled the same way as takePicture: only photos[0] is stored, even if the
        // picker returns more.
        EasyPhotos.createAlbum(mContext as AppCompatActivity, false, true, GlideEngine.getInstance())
            .start(object : SelectCallback() {
                override fun onResult(photos: ArrayList<Photo>?, isOriginal: Boolean) {
                    if (photos != null && photos.size > 0) {
                        val path = photos[0].path
                        L.d("XXX", "path: " + path)
                        if (path != null && path.isNotEmpty()) {
                            val invoicePhoto = com.seldevo.invoice.db.Photo()
                            invoicePhoto.description = ""
                            invoicePhoto.details = ""
                            invoicePhoto.path = path
                            AddEstimatesHelper.saveInvoicePhoto(invoicePhoto)
                            updatePhotos()
                        }
                    }
                }

                override fun onCancel() {

                }
            })
    }

    private fun signature() {
        // An existing signature path is sent under SIGNATURE so the page starts from it; with an
        // empty path the page opens without that extra.
        val path = mPresenter.obtainSignPath()
        if (path.isNotEmpty()) {
            val b = Bundle()
            b.putString("SIGNATURE", path)
            startActivityForResult(SignatureActivity::class.java, b, REQUEST_SIGNATURE_CODE)
        } else {
            startActivityForResult(SignatureActivity::class.java, REQUEST_SIGNATURE_CODE)
        }
    }

    override fun onBackPressed() {
        // Back does not call the default handler, so the activity does not close by itself here;
        // clickBack passes the current notes to the presenter instead.
        clickBack()
    }

    private fun clickBack() {
        val notes = mEtNotes?.text.toString()
        mPresenter.clickBack(notes)
    }
}

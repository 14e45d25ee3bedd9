/*
 * Creates or edits a client on a form of thirteen text fields. start launches the screen for a
 * result with two boolean extras, and initView hands the whole intent to the presenter. The
 * presenter then calls back to choose the new, edit or temporary title bar, fill the fields, show
 * or hide the save-to-client area and toggle loading. Back, the title bar's save button and the
 * system back key all gather every field and pass them to the presenter's clickBack; save first
 * requires a client name. Picking a phone contact asks for READ_CONTACTS, opens the system picker,
 * and passes the chosen contact to the presenter.
 */
package com.seldevo.invoice.ui.clients.editclient

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.ContactsContract
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.base.BaseActivity
import com.seldevo.invoice.dialog.NormalTipDialog
import com.seldevo.invoice.utils.ClickUtil
import com.seldevo.invoice.utils.ScreenUtil
import com.seldevo.invoice.utils.SystemUtils
import com.seldevo.invoice.utils.T
import com.permissionx.guolindev.PermissionX

@ViewInDef(bindLayoutId = R.layout.activity_edit_client)
class EditClientsActivity : BaseActivity(), IEditClientsContract.IView {
    /**
     * Created when the activity object is built, so it already exists when initView calls
     * loadPage.
     */
    private val mPresenter = EditClientsPresenter(this)

    companion object {
        // Kept different from REQUEST_CODE, 0x100 against 0x200, so onActivityResult can tell a
        // contact pick apart from other results.
        private const val CONTACT_REQUEST_CODE = 0x100

        const val REQUEST_CODE = 0x200

        // The cast requires an Activity context and throws ClassCastException for any other
        // Context; the result comes back to that activity under REQUEST_CODE.
        fun start(context: Context, isEdit: Boolean, isTemp: Boolean) {
            val intent = Intent(context, EditClientsActivity::class.java)
            // Both flags travel in the intent that initView passes unchanged to the presenter.
            intent.putExtra("EDIT_CLIENT", isEdit)
            intent.putExtra("TEMP_CLIENT", isTemp)
            (context as Activity).startActivityForResult(intent, REQUEST_CODE)
        }
    }

    override fun initView() {
        mPresenter.loadPage(intent)
    }

    override fun setViewListener() {
        findViewById<ImageView>(R.id.mImageContracts).setOnClickListener(View.OnClickListener {
            // ClickUtil.isTooFast drops a repeated tap so the permission request and the picker
            // open once.
            if (ClickUtil.isTooFast()) {
                return@OnClickListener
            }
            startToContact()
        })
        // The hint of an empty name field turns to the warning color once the field loses focus
        findViewById<EditText>(R.id.mEtClientName)!!.setOnFocusChangeListener { v: View?, hasFocus: Boolean ->
            if (!hasFocus) {
                val text = findViewById<EditText>(R.id.mEtClientName)!!.text
                if (text == null || text.isEmpty()) {
                    findViewById<EditText>(R.id.mEtClientName)!!.hint = getString(R.string.ClientNameHint)
                    findViewById<EditText>(R.id.mEtClientName)!!.setHintTextColor(resources.getColor(R.color.color_FF4B00))
                }
            } else {
                // When the field regains focus and is still empty, the hint goes back to its
                // normal color, undoing the warning color set on blur.
                val text = findViewById<EditText>(R.id.mEtClientName)!!.text
                if (text == null || text.isEmpty()) {
                    findViewById<EditText>(R.id.mEtClientName)!!.hint = getString(R.string.ClientNameHint)
                    findViewById<EditText>(R.id.mEtClientName)!!.setHintTextColor(resources.getColor(R.color.color_B8B8B8))
                }
            }
        }
    }

    override fun showSaveToClientView() {
        findViewById<FrameLayout>(R.id.mSaveToClientLayout)!!.visibility = View.VISIBLE
    }

    /**
     * GONE rather than INVISIBLE, so the area also stops taking up layout space.
     */
    override fun hideSaveToClientView() {
        findViewById<FrameLayout>(R.id.mSaveToClientLayout)!!.visibility = View.GONE
    }

    override fun showAddClientView() {
        val title = getString(R.string.Newclient)
        val saveText = getString(R.string.Save)
        // The trailing lambda is the save button's handler and the middle lambda is the back
        // handler; return@initTitleBar leaves only the lambda, not this method.
        initTitleBar(title, {
            if (ClickUtil.isTooFast()) {
                return@initTitleBar
            }
            clickBack()
        }, saveText) {
            if (ClickUtil.isTooFast()) {
                return@initTitleBar
            }
            clickSave()
        }
    }

    override fun showEditClientView() {
        // Only the edit mode shows the delete view, and a tap opens a confirmation dialog instead
        // of deleting at once.
        findViewById<View>(R.id.mTvDelete).apply { visibility = View.VISIBLE; setOnClickListener { showDeleteDialog() } }
        val title = getString(R.string.EditClient)
        val saveText = getString(R.string.Save)
        initTitleBar(title,{
            if (ClickUtil.isTooFast()) {
                return@initTitleBar
            }
            clickBack()
        }, saveText) {
            if (ClickUtil.isTooFast()) {
                return@initTitleBar
            }
            clickSave()
        }
    }

    override fun initViewByClient(
        name: String?, email: String?, phone: String?,
        mobile: String?, fax: String?, address1: String?,
        address2: String?, address3: String?,
        city: String?, region: String?, postalCode: String?,
        country: String?, notes: String?
    ) {
        // Each field is filled only when the layout contains it; a null value leaves that EditText
        // empty.
        if (findViewById<EditText>(R.id.mEtClientName) != null) {
            findViewById<EditText>(R.id.mEtClientName).setText(name)
        }
        if (findViewById<EditText>(R.id.mEtEmail) != null){
            findViewById<EditText>(R.id.mEtEmail).setText(email)
        }
        if (findViewById<EditText>(R.id.mEtPhone) != null){
            findViewById<EditText>(R.id.mEtPhone).setText(phone)
        }
        if (findViewById<EditText>(R.id.mEtMobile) != null){
            findViewById<EditText>(R.id.mEtMobile).setText(mobile)
        }
        if (findViewById<EditText>(R.id.mEtFax) != null){
            findViewById<EditText>(R.id.mEtFax).setText(fax)
        }
        if (findViewById<EditText>(R.id.mEtAddressLine1) != null){
            findViewById<EditText>(R.id.mEtAddressLine1).setText(address1)
        }
        if (findViewById<EditText>(R.id.mEtAddressLine2) != null){
            findViewById<EditText>(R.id.mEtAddressLine2).setText(address2)
        }
        if (findViewById<EditText>(R.id.mEtAddressLine3) != null){
            findViewById<EditText>(R.id.mEtAddressLine3).setText(address3)
        }
        if (findViewById<EditText>(R.id.mEtCity) != null){
            findViewById<EditText>(R.id.mEtCity).setText(city)
        }
        if (findViewById<EditText>(R.id.mEtRegion) != null){
            findViewById<EditText>(R.id.mEtRegion).setText(region)
        }
        if (findViewById<EditText>(R.id.mEtPostalCode) != null){
            findViewById<EditText>(R.id.mEtPostalCode).setText(postalCode)
        }
        if (findViewById<EditText>(R.id.mEtCountry) != null){
            findViewById<EditText>(R.id.mEtCountry).setText(country)
        }
        if (findViewById<EditText>(R.id.mEtNotes) != null){
            findViewById<EditText>(R.id.mEtNotes).setText(notes)
        }
    }

    /**
     * Same back and save handling as the new-client mode; only the title text differs.
     */
    override fun showTempClientView() {
        val title = getString(R.string.Addclient)
        val saveText = getString(R.string.Save)
        initTitleBar(title, {
            if (ClickUtil.isTooFast()) {
                return@initTitleBar
            }
            clickBack()
        }, saveText) {
            if (ClickUtil.isTooFast()) {
                return@initTitleBar
            }
            clickSave()
        }
    }

    override fun showSelectContact(name: String, phone: String) {
        if (findViewById<EditText>(R.id.mEtClientName) != null){
            findViewById<EditText>(R.id.mEtClientName).setText(name)
        }
        if (findViewById<EditText>(R.id.mEtPhone) != null){
            findViewById<EditText>(R.id.mEtPhone).setText(phone)
        }
        // The keyboard opens on the name field so the user can adjust the picked name straight
        // away.
        ScreenUtil.showKeyboard(this, findViewById<EditText>(R.id.mEtClientName))
    }

    override fun finishThis() {
        finish()
    }

    override fun finishThisAndResult() {
        // RESULT_OK tells the activity that called start that the client changed; finishThis
        // closes without a result.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun showExitTipDialog() {
        val tipText = getString(R.string.ExitEditingTipText)
        val discardText = getString(R.string.Discard)
        val editText = getString(R.string.Edit)
        // Choosing Discard finishes the screen without going through the presenter; the Edit
        // choice has no callback and only closes the dialog.
        NormalTipDialog(tipText, discardText, editText,
            { v: View? -> finish() }, null
        ).show(supportFragmentManager, "ExitEdit")
    }

    override fun showLoad() {
        showLoading()
    }

    override fun hideLoad() {
        hideLoading()
    }

    private fun startToContact() {
        // The keyboard is hidden before the permission prompt and the picker appear over the form.
        ScreenUtil.hintKeyboard(this, findViewById<EditText>(R.id.mEtClientName))
        PermissionX.init(this)
            .permissions(Manifest.permission.READ_CONTACTS)
            .request { allGranted: Boolean, grantedList: MutableList<String>, deniedList: MutableList<String> ->
                if (allGranted) {
                    // Runs only once READ_CONTACTS is granted; the picked contact arrives in
                    // onActivityResult under CONTACT_REQUEST_CODE.
                    startActivityForResult(
                        Intent(
                            Intent.ACTION_PICK,
                            ContactsContract.Contacts.CONTENT_URI
                        ), CONTACT_REQUEST_CODE
                    )
                } else {
                    T.showShort("You have denied the necessary permissions")
                }
            }
    }

    private fun showDeleteDialog() {
        val deleteTip = getString(R.string.DeleteClientTip)
        val cancelText = getString(R.string.Cancel)
        val deleteText = getString(R.string.Delete)
        NormalTipDialog(deleteTip, cancelText, deleteText,
            null
        ) { v: View? -> mPresenter.deleteClient() }.show(
            supportFragmentManager,
            "DeleteClient"
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CONTACT_REQUEST_CODE) {
            // The keyboard returns for every contact pick result, including a cancelled one.
            ScreenUtil.showKeyboard(this, findViewById<EditText>(R.id.mEtClientName))
        }
        // A contact is read only when the pick succeeded and carries a URI; a cancelled pick
        // leaves the form untouched.
        if (requestCode == CONTACT_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null && data.data != null) {
            val uri = data.data
            val contact = SystemUtils.getPhoneContacts(uri!!)
            mPresenter.selectedContact(contact)
        }
    }

    private fun clickBack() {
        // Every field is read, whatever the mode, so the presenter gets the full form state to
        // compare, save or discard.
        val nameStr: String = findViewById<EditText>(R.id.mEtClientName)?.text.toString()
        val emailStr: String = findViewById<EditText>(R.id.mEtEmail)?.text.toString()
        val phoneStr: String = findViewById<EditText>(R.id.mEtPhone)?.text.toString()
        val mobileStr: String = findViewById<EditText>(R.id.mEtMobile)?.text.toString()
        val faxStr: String = findViewById<EditText>(R.id.mEtFax)?.text.toString()
        val address1Str: String = findViewById<EditText>(R.id.mEtAddressLine1)?.text.toString()
        val address2Str: String = findViewById<EditText>(R.id.mEtAddressLine2)?.text.toString()
        val address3Str: String = findViewById<EditText>(R.id.mEtAddressLine3)?.text.toString()
        val cityStr: String = findViewById<EditText>(R.id.mEtCity)?.text.toString()
        val regionStr: String = findViewById<EditText>(R.id.mEtRegion)?.text.toString()
        val postalCodeStr: String = findViewById<EditText>(R.id.mEtPostalCode)?.text.toString()
        val countryStr: String = findViewById<EditText>(R.id.mEtCountry)?.text.toString()
        val notesStr: String = findViewById<EditText>(R.id.mEtNotes)?.text.toString()
        // The presenter decides the outcome, such as finishing, showing the exit dialog or saving,
        // through the view callbacks.
        mPresenter.clickBack(
            nameStr, emailStr, phoneStr, mobileStr,
            faxStr, address1Str, address2Str, address3Str,
            cityStr, regionStr, postalCodeStr, countryStr, notesStr
        )
    }

    private fun clickSave() {
        // The name is required: "" shows the hint text as a toast and stops, while "Acme" goes on
        // to the same clickBack path as back.
        if (findViewById<EditText>(R.id.mEtClientName)?.text.toString().isEmpty()) {
            val hint = getString(R.string.ClientNameHint)
            T.showShort(hint)
            return
        }
        clickBack()
    }

    override fun onBackPressed() {
        // super is not called, so the back key does not close the activity by itself; it closes
        // only through the presenter's finish callbacks or the exit dialog.
        clickBack()
    }
}

/*
 * Shows a full-width, bottom-anchored dialog for editing the currently selected client. initView
 * loads that client from ClientsHelper, fills thirteen text fields with its values and wires up
 * the buttons. Save copies every field back into the same Client object, persists it through
 * ClientsHelper.updateClient, notifies the callback and then closes the dialog. The contacts icon
 * asks for READ_CONTACTS and opens the system contact picker. onActivityResult then copies the
 * picked name and phone into both the client and the fields. mClient is the state shared by
 * loading, contact picking and saving.
 */
package com.seldevo.invoice.dialog

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.base.BaseDialogFragment
import com.seldevo.invoice.callback.UpdateClientCallback
import com.seldevo.invoice.db.Client
import com.seldevo.invoice.helper.ClientsHelper
import com.seldevo.invoice.utils.ScreenUtil
import com.seldevo.invoice.utils.SystemUtils
import com.seldevo.invoice.utils.T
import com.permissionx.guolindev.PermissionX

@ViewInDef(bindLayoutId = R.layout.dialog_edit_client)
class EditClientDialog : BaseDialogFragment() {

	/**
	 * Set by the host through setCallback; while it is null, saves are not reported to anyone.
	 */
	private var mCallback: UpdateClientCallback? = null

	/**
	 * Stays null when no client is selected. The fields then stay empty, and every ?. write in
	 * updateClient is skipped.
	 */
	private var mClient: Client? = null

	fun setCallback(callback: UpdateClientCallback?) {
		mCallback = callback
	}

	override fun initView(view: View) {
		// Must be assigned before setViewByClient runs, because that method returns early when the
		// client is null.
		mClient = ClientsHelper.obtainSelectClient()
		setViewByClient()

		this.view!!.findViewById<TextView>(R.id.mTvCancel)
				.setOnClickListener {
					dismiss()
				}

		this.view!!.findViewById<TextView>(R.id.mTvSave)
				.setOnClickListener {
					// updateClient runs before dismiss so the edits are read from the views while
					// the dialog is still showing.
					updateClient()
					dismiss()
				}

		this.view!!.findViewById<ImageView>(R.id.mImageContracts)
				.setOnClickListener {
					startToContact()
				}

		// Changes the hint only while the name box is empty. The hint is grey while the box has
		// focus and orange once focus leaves, which marks the missing name.
		this.view!!.findViewById<EditText>(R.id.mEtClientName)
				.setOnFocusChangeListener { _, hasFocus ->
					if (this.view!!.findViewById<EditText>(R.id.mEtClientName).text.isEmpty()) {
						this.view!!.findViewById<EditText>(R.id.mEtClientName).hint = getString(R.string.ClientNameHint)
						if (hasFocus) {
							this.view!!.findViewById<EditText>(R.id.mEtClientName).setHintTextColor(resources.getColor(R.color.color_B8B8B8))
						} else {
							this.view!!.findViewById<EditText>(R.id.mEtClientName).setHintTextColor(resources.getColor(R.color.color_FF4B00))
						}
					}
				}

	}

	private fun setViewByClient() {
		if (mClient == null) return
		view?.findViewById<EditText>(R.id.mEtClientName)?.setText(mClient?.name)
		view?.findViewById<EditText>(R.id.mEtEmail)?.setText(mClient?.email)
		view?.findViewById<EditText>(R.id.mEtPhone)?.setText(mClient?.phone)
		view?.findViewById<EditText>(R.id.mEtMobile)?.setText(mClient?.mobile)
		view?.findViewById<EditText>(R.id.mEtFax)?.setText(mClient?.fax)
		view?.findViewById<EditText>(R.id.mEtAddressLine1)?.setText(mClient?.address1)
		view?.findViewById<EditText>(R.id.mEtAddressLine2)?.setText(mClient?.address2)
		view?.findViewById<EditText>(R.id.mEtAddressLine3)?.setText(mClient?.address3)
		view?.findViewById<EditText>(R.id.mEtCity)?.setText(mClient?.city)
		view?.findViewById<EditText>(R.id.mEtRegion)?.setText(mClient?.region)
		view?.findViewById<EditText>(R.id.mEtPostalCode)?.setText(mClient?.postalCode)
		view?.findViewById<EditText>(R.id.mEtCountry)?.setText(mClient?.country)
		view?.findViewById<EditText>(R.id.mEtNotes)?.setText(mClient?.notes)
	}

	private fun updateClient() {
		// Each field overwrites the stored value, so a cleared box saves an empty string rather
		// than keeping the old value.
		mClient?.name = view?.findViewById<EditText>(R.id.mEtClientName)?.text.toString()
		mClient?.email = view?.findViewById<EditText>(R.id.mEtEmail)?.text.toString()
		mClient?.phone = view?.findViewById<EditText>(R.id.mEtPhone)?.text.toString()
		mClient?.mobile = view?.findViewById<EditText>(R.id.mEtMobile)?.text.toString()
		mClient?.fax = view?.findViewById<EditText>(R.id.mEtFax)?.text.toString()
		mClient?.address1 = view?.findViewById<EditText>(R.id.mEtAddressLine1)?.text.toString()
		mClient?.address2 = view?.findViewById<EditText>(R.id.mEtAddressLine2)?.text.toString()
		mClient?.address3 = view?.findViewById<EditText>(R.id.mEtAddressLine3)?.text.toString()
		mClient?.city = view?.findViewById<EditText>(R.id.mEtCity)?.text.toString()
		mClient?.region = view?.findViewById<EditText>(R.id.mEtRegion)?.text.toString()
		mClient?.postalCode = view?.findViewById<EditText>(R.id.mEtPostalCode)?.text.toString()
		mClient?.country = view?.findViewById<EditText>(R.id.mEtCountry)?.text.toString()
		mClient?.notes = view?.findViewById<EditText>(R.id.mEtNotes)?.text.toString()

		// Persists first and notifies the host afterwards.
		ClientsHelper.updateClient(mClient)
		mCallback?.updateClient()
	}


	private fun startToContact() {
		// Hides the keyboard before the picker opens; onActivityResult shows it again after a
		// contact is chosen.
		ScreenUtil.hintKeyboard(mContext as Activity, view!!.findViewById(R.id.mEtClientName))
		PermissionX.init(this)
			.permissions(Manifest.permission.READ_CONTACTS)
			.request { allGranted, _, _ ->
				if (allGranted) {
					val contact = Intent(
						Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI
					)
					// The picked contact comes back through onActivityResult under SELECT_CONTACT.
					startActivityForResult(contact, SELECT_CONTACT)
				} else {
					T.showShort("You have denied the necessary permissions")
				}
			}

	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// A cancelled pick or a result with no URI leaves the client and the fields unchanged.
		if (requestCode == SELECT_CONTACT && resultCode == Activity.RESULT_OK && data?.data != null) {
			val contactData: Uri = data.data!!
			// Index 0 is taken as the name and index 1 as the phone number.
			val arr = SystemUtils.getPhoneContacts(contactData)
			mClient?.name = arr[0]
			mClient?.phone = arr[1]
			// The views are updated as well as mClient, because Save re-reads every value from the
			// views.
			view?.findViewById<EditText>(R.id.mEtClientName)?.setText(arr[0])
			view?.findViewById<EditText>(R.id.mEtPhone)?.setText(arr[1])
			ScreenUtil.showKeyboard(mContext as Activity, view!!.findViewById(R.id.mEtClientName))
		}
	}

	override fun setDialogWidth(): Int {
		return ScreenUtil.getScreenWidth(mContext)
	}

	override fun setDialogHeight(): Int {
		// Leaves a 91 dp gap above the dialog. For example, if dip2px converts at density 2, 91 dp
		// is 182 px, so a 1600 px screen gives a 1418 px tall dialog.
		return ScreenUtil.getScreenHeight(mContext) - ScreenUtil.dip2px(mContext, 91f)
	}

	override fun onStart() {
		super.onStart()
		// Set here in onStart, where the dialog's window is available.
		dialog?.window?.setWindowAnimations(R.style.dialogWindowAnim)
	}

	override fun setDialogGravity(): Int {
		return Gravity.BOTTOM
	}

	companion object {

		/**
		 * Request code that pairs the contact picker call with its result in onActivityResult.
		 */
		private const val SELECT_CONTACT = 392

		fun newInstance(): EditClientDialog {
			return EditClientDialog()
		}
	}
}

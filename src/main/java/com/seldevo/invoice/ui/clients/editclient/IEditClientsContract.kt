/*
 * Defines the contract between the client add/edit screen and its presenter. The view exposes
 * show, hide, fill and finish operations. The presenter accepts the intent, a picked contact, the
 * field values on exit, and delete requests. EmptyView is a do-nothing IView, which
 * EditClientsPresenter returns from getEmptyView.
 */
package com.seldevo.invoice.ui.clients.editclient

import android.content.Intent
import com.seldevo.mvp.ILifeCircle
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.MvpControl

interface IEditClientsContract {
    interface IView : IMvpView {
        fun setViewListener()

        /**
         * add client
         */
        fun showAddClientView()

        /**
         * edit client
         */
        fun showEditClientView()

        /**
         * init view with client
         */
        fun initViewByClient(name: String?, email: String?, phone: String?,
                             mobile: String?, fax: String?, address1: String?,
                             address2: String?, address3: String?, city: String?,
                             region: String?, postalCode: String?, country: String?,
                             notes: String?)

        /**
         * Called for every non-temp page, whether adding or editing. showSaveToClientView is its
         * counterpart for temp clients.
         */
        fun hideSaveToClientView()

        /**
         * Receives the first two entries given to selectedContact: name, then phone.
         */
        fun showSelectContact(name: String, phone: String)





        /**
         * 显示不填写联系人姓名返回提示
         */
        fun showExitTipDialog()

        /**
         * Called only in temp mode, together with showTempClientView.
         */
        fun showSaveToClientView()

        fun showTempClientView()


        /**
         * 返回页面
         */
        fun finishThis()

        /**
         * 返回上个页面，并显示结果
         */
        fun finishThisAndResult()

        /**
         * Shown only while a new client is being saved. The presenter hides it 500 ms later, just
         * before finishThisAndResult.
         */
        fun showLoad()

        fun hideLoad()
    }

    /**
     * loadPage has to run before clickBack, because the presenter's page type is unset until then.
     */
    interface IPresenter : ILifeCircle {

        /**
         * 从intent加载页面
         */
        fun loadPage(intent: Intent)

        /**
         * 联系人选择
         * @param contact
         */
        fun selectedContact(contact: List<String>)

        /**
         * The field order matches initViewByClient. The presenter checks only the name and whether
         * all fields are empty, and a null or empty name blocks both saving and updating.
         */
        fun clickBack(name: String?, email: String?, phone: String?,
                      mobile: String?, fax: String?, address1: String?,
                      address2: String?, address3: String?, city: String?,
                      region: String?, postalCode: String?, country: String?,
                      notes: String?)




        /**
         * 删除客户
         */
        fun deleteClient()
    }

    /**
     * Every override is empty, so calls routed here change nothing on screen.
     */
    object EmptyView : IView {
        /**
         * A new MvpControl is created on each call, so callers share no state through it.
         */
        override fun getMvpControl(): MvpControl {
            return MvpControl()
        }


        override fun setViewListener() {}

        override fun showAddClientView() {}

        override fun showEditClientView() {}

        override fun initViewByClient(name: String?, email: String?, phone: String?, mobile: String?, fax: String?, address1: String?, address2: String?, address3: String?, city: String?, region: String?, postalCode: String?, country: String?, notes: String?) {}

        override fun hideSaveToClientView() {}

        override fun showSelectContact(name: String, phone: String) {}

        override fun showExitTipDialog() {}

        override fun finishThis() {}

        override fun finishThisAndResult() {}

        override fun showSaveToClientView() {}

        override fun showTempClientView() {}

        override fun showLoad() {}

        override fun hideLoad() {}
    }
}

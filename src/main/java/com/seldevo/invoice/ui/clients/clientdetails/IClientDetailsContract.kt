/*
 * Defines the contract for a client details screen as a view interface, a presenter interface and
 * a do-nothing view. The presenter starts from loadPage with a LifecycleOwner and receives the
 * user's actions: switching between the activity and details tabs, editing the client, and
 * emailing, messaging or calling. It drives the view by switching each contact action on or off,
 * marking the selected tab, filling the details or the invoice activity pane, and handing off to
 * editing or to the email, message and call actions. EmptyView implements every view method with
 * an empty body, so it can stand in wherever an IView is expected.
 */
package com.seldevo.invoice.ui.clients.clientdetails

import androidx.lifecycle.LifecycleOwner
import com.seldevo.invoice.db.Client
import com.seldevo.invoice.db.Invoice
import com.seldevo.mvp.ILifeCircle
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.MvpControl

interface IClientDetailsContract {
    interface IView : IMvpView{
        fun enableEmail()

        fun disableEmail()

        fun enableMessage()

        fun disableMessage()

        fun enableCall()

        fun disableCall()

        fun setViewListener()

        fun setSelectActivity()

        fun setSelectDetails()

        fun setClientName(name: String)

        /**
         * All four contact values arrive as non-null Strings, so the presenter must supply a
         * value, such as an empty string, for any that the client lacks.
         */
        fun initDetailsView(email: String, phone: String, mobile: String, fax: String)

        fun initActivityView(invoices: MutableList<Invoice>)

        fun showActivityView()

        fun showDetailsView()

        fun showEmptyView()

        /**
         * The year and the balance arrive already formatted as text, so the view does no number or
         * date formatting.
         */
        fun setActivityTopView(year: String, balance: String)

        fun toEditClient(client: Client)

        fun sendEmail(email: String)

        fun sendMessage(phone: String)

        fun callPhone(phone: String)
    }
    interface IPresenter : ILifeCircle {
        fun loadPage(owner: LifecycleOwner)

        fun clickActivity()

        fun clickDetails()

        fun editClient()

        fun email()

        fun message()

        fun call()
    }

    /**
     * Every method returns without effect; getMvpControl builds a new MvpControl on each call, so
     * no control state is kept between calls.
     */
    companion object EmptyView : IView {
        override fun enableEmail() {}

        override fun disableEmail() {}

        override fun enableMessage() {}

        override fun disableMessage() {}

        override fun enableCall() {}

        override fun disableCall() {}

        override fun setViewListener() {}

        override fun setSelectActivity() {}

        override fun setSelectDetails() {}

        override fun setClientName(name: String) {}

        override fun initDetailsView(
            email: String,
            phone: String,
            mobile: String,
            fax: String
        ) {
        }

        override fun initActivityView(invoices: MutableList<Invoice>) {}

        override fun showActivityView() {}

        override fun showDetailsView() {}

        override fun showEmptyView() {}

        override fun setActivityTopView(year: String, balance: String) {}

        override fun getMvpControl(): MvpControl {
            return MvpControl()
        }

        override fun toEditClient(client: Client) {}

        override fun sendEmail(email: String) {}

        override fun sendMessage(phone: String) {}

        override fun callPhone(phone: String) {}
    }
}

/*
 * Defines the contract between the add-invoice screen and its presenter. IView lists what the
 * presenter can ask the screen to display or navigate to, IPresenter lists the actions and queries
 * the screen forwards to it, and EmptyView is an IView that does nothing. Several members pair up
 * across the two sides with matching arguments: toDiscount(type, num) with saveDiscount(type,
 * num), toTax with saveTax, and toPaymentInstructions with savePI. Changing one signature of a
 * pair usually means changing its partner. IView extends IMvpView and IPresenter extends
 * ILifeCircle, so implementations must also provide those types' members.
 */
package com.seldevo.invoice.ui.invoice.addinvoice

import android.content.Context
import android.content.Intent
import com.seldevo.invoice.db.Client
import com.seldevo.invoice.db.InvoiceItem
import com.seldevo.invoice.model.Business
import com.seldevo.invoice.model.InvoiceDetails
import com.seldevo.invoice.model.PaymentInstructions
import com.seldevo.invoice.model.PreviewModel
import com.seldevo.invoice.model.Tax
import com.seldevo.mvp.ILifeCircle
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.MvpControl

interface IAddInvoiceContract {

    /**
     * Subtotal, total, discount and tax arrive as ready-made strings, and items arrive as a list
     * or a position. setBalanceDue and setPaymentText take no value, so this call does not pass in
     * what they show.
     */
    interface IView : IMvpView {
        /**
         * 初始化标题栏
         * @param title
         * @param rightText 右上角按钮
         */
        fun initTitleBar(title: String, rightText: String)

        /**
         * 设置监听事件
         */
        fun setViewListener()

        /**
         * 显示编辑商家信息界面
         */
        fun showBusiness(businessName: String)

        /**
         * 显示选择或新增客户页面
         * @param clientName
         */
        fun showSelectClient(clientName: String)

        /**
         * 显示选择界面
         */
        fun showSelectClient(client: Client)

        /**
         * 显示新建Client
         */
        fun showAddClient()

        /**
         * 显示Rate引导
         */
        fun showRateGuide()

        /**
         * 添加Item对象
         * @param items
         */
        fun addItem(items: MutableList<InvoiceItem>)

        /**
         * 修改Item对象
         * @param position
         */
        fun updateItem(position: Int)

        /**
         * 更新小计
         */
        fun setSubtotal(subtotal: String)

        /**
         * 更新总计
         */
        fun setTotal(total: String)

        /**
         * 更新BalanceDue
         */
        fun setBalanceDue()

        /**
         * 跳转到付款说明界面
         */
        fun toPaymentInstructions(pi: PaymentInstructions)

        /**
         * 设置Payment
         */
        fun setPaymentText()

        /**
         * 跳转到Preview界面
         */
        fun toPreview(invoice: PreviewModel)

        /**
         * 结束当前页面并带有结果码
         */
        fun finishAndResult()

        /**
         * 显示Loading界面
         */
        fun showLoad()

        /**
         * 隐藏Loading界面
         */
        fun hideLoad()

        /**
         * 设置Tax内容
         */
        fun setTaxView(taxText: String, numText: String, isNone: Boolean)

        /**
         * 设置Signature内容
         */
        fun setSignatureText(signText: String)

        /**
         * 设置备注
         */
        fun setNotesText(notes: String)

        /**
         * 更新图片
         */
        fun updatePhotos()

        /**
         * 设置paymentInfo
         */
        fun setPaymentInstructions(piText1: String, piText2: String)

        /**
         * 设置Discount
         */
        fun setDiscountText(text: String)

        /**
         * 跳转Discount界面
         */
        fun toDiscount(type: Int, num: Double)

        /**
         * 跳转Tax界面
         */
        fun toTax(tax: Tax)

        /**
         * Unlike finishAndResult, this takes no arguments and its declaration names no result.
         */
        fun finishThis()

        /**
         * Together with setDiscountNum below, the discount figure is either hidden or passed as
         * already formatted text.
         */
        fun hideDiscountNum()

        fun setDiscountNum(num: String)

        /**
         * 设置发票编辑中的详情
         */
        fun setInvoiceDetails(invNo: String, date: String, dueOn: String)

    }

    /**
     * Screen setup goes through loadPage, which takes both the Context and the launching Intent.
     * clickBack and createInvoice accept null notes, saveSignature accepts a null path, and
     * obtainDetails may return null, so implementations and callers must handle those nulls.
     */
    interface IPresenter : ILifeCircle {
        /**
         * 页面加载
         */
        fun loadPage(context: Context, intent: Intent)

        /**
         * 更新Item对象
         * @param nItem 新对象
         * @param position 位置
         */
        fun updateItem(nItem: InvoiceItem, position: Int)

        /**
         * 添加Item对象
         */
        fun addItem()

        /**
         * 删除Item对象
         * @param position
         */
        fun deleteItem(position: Int)

        /**
         * 处理事件
         */
        fun showSelectClient()

        /**
         * 点击退出编辑
         * @param notes
         */
        fun clickBack(notes: String?)

        /**
         * 删除界面显示的Client
         */
        fun deleteClient()

        /**
         * 选择客户后的调用
         */
        fun setSelectClient()

        /**
         * 设置商家信息后的调用
         * @param business
         */
        fun setBusinessInfo(business: Business)

        /**
         * 生成发票单据
         */
        fun createInvoice(notes: String?)

        /**
         * 保存付款说明
         */
        fun savePI(pi: PaymentInstructions)

        /**
         * 点击付款说明跳转界面
         */
        fun toSetPIPage()

        /**
         * 获取Tax
         */
        fun obtainTaxType(): Int

        /**
         * 获取Signature
         */
        fun obtainSignPath(): String

        /**
         * 保存Signature
         */
        fun saveSignature(path: String?)

        /**
         * 添加付款记录
         */
        fun addPayRecord()

        /**
         * 跳转到设置Tax界面
         */
        fun toSetTaxPage()

        /**
         * 保存Tax
         */
        fun saveTax(tax: Tax)

        /**
         * 预览
         */
        fun preview()

        /**
         * 保存折扣
         */
        fun saveDiscount(type: Int, num: Double)

        /**
         * 跳转到设置Discount界面
         */
        fun toSetDiscountPage()

        /**
         * 获取发票在编辑中的详情
         */
        fun obtainDetails(): InvoiceDetails?

        /**
         * 设置发票在编辑中的详情
         */
        fun setInvoiceDetails(invoiceDetails: InvoiceDetails)

        /**
         * 获取总价
         */
        fun obtainTotal(): Double
    }

    /**
     * A stateless singleton. Every override below ignores its arguments and returns nothing except
     * getMvpControl, so calls made on it are silently dropped wherever it stands in for a real
     * screen.
     */
    object EmptyView : IView {
        /**
         * Builds a new MvpControl on every call, so no control is kept between calls and two calls
         * never return the same instance.
         */
        override fun getMvpControl(): MvpControl = MvpControl()

        /**
         * Title and right-button text are discarded.
         */
        override fun initTitleBar(title: String, rightText: String) {

        }

        override fun setViewListener() {

        }

        override fun showBusiness(businessName: String) {

        }

        /**
         * The two showSelectClient overloads are chosen by argument type, a String name or a
         * Client object, and here both do nothing.
         */
        override fun showSelectClient(clientName: String) {

        }

        override fun showSelectClient(client: Client) {

        }

        override fun showAddClient() {

        }

        override fun showRateGuide() {

        }

        /**
         * The item list is neither read nor kept.
         */
        override fun addItem(items: MutableList<InvoiceItem>) {

        }

        override fun updateItem(position: Int) {

        }

        /**
         * The formatted subtotal is dropped, and setTotal below drops the total the same way.
         */
        override fun setSubtotal(subtotal: String) {

        }

        override fun setTotal(total: String) {

        }

        override fun setBalanceDue() {

        }

        /**
         * No payment-instructions screen opens, and the passed PaymentInstructions is ignored.
         */
        override fun toPaymentInstructions(pi: PaymentInstructions) {

        }

        override fun setPaymentText() {

        }

        /**
         * The PreviewModel is discarded, so no preview is shown.
         */
        override fun toPreview(invoice: PreviewModel) {

        }

        /**
         * Neither this nor finishThis ends anything here.
         */
        override fun finishAndResult() {

        }

        /**
         * showLoad and hideLoad are both no-ops, so an unpaired call leaves nothing visible.
         */
        override fun showLoad() {

        }

        override fun hideLoad() {

        }

        /**
         * The tax text, number text and the isNone flag are all ignored.
         */
        override fun setTaxView(taxText: String, numText: String, isNone: Boolean) {

        }

        override fun setSignatureText(signText: String) {

        }

        override fun setNotesText(notes: String) {

        }

        /**
         * Photo updates are ignored.
         */
        override fun updatePhotos() {

        }

        /**
         * Both payment-instruction text lines are dropped.
         */
        override fun setPaymentInstructions(piText1: String, piText2: String) {

        }

        override fun setDiscountText(text: String) {

        }

        /**
         * The discount type and amount are ignored, and toTax below ignores its Tax the same way.
         */
        override fun toDiscount(type: Int, num: Double) {

        }

        override fun toTax(tax: Tax) {
        }

        override fun finishThis() {
        }

        override fun hideDiscountNum() {
        }

        override fun setDiscountNum(num: String) {
        }

        /**
         * The invoice number, date and due date are all discarded.
         */
        override fun setInvoiceDetails(invNo: String, date: String, dueOn: String) {
        }
    }
}

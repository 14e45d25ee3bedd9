package com.seldevo.invoice.ui.estimstes.addestimates

import android.content.Context
import android.content.Intent
import com.seldevo.invoice.db.Client
import com.seldevo.invoice.db.InvoiceItem
import com.seldevo.invoice.model.Business
import com.seldevo.invoice.model.EstStatus
import com.seldevo.invoice.model.InvoiceDetails
import com.seldevo.invoice.model.PreviewModel
import com.seldevo.invoice.model.Tax
import com.seldevo.mvp.ILifeCircle
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.MvpControl

/**
 * Contract for the add-estimate screen. The view side takes display and navigation calls. The
 * presenter side holds the estimate's state behind setters and obtain* getters.
 */
interface IAddEstimatesContract {


    interface IView : IMvpView {
        // 初始化，绑定View监听事件
        fun setViewListener()

        // 关闭
        fun finishThis()

        // 关闭，并且携带返回数据
        fun finishAndResult()

        // 显示提示loading
        fun showLoad()

        // 隐藏提示loading
        fun hideLoad()

        // 隐藏折扣数量控件
        fun hideDiscountNum()

        // 折扣数字
        fun setDiscountNum(numText:String)

        // 设置折扣文本
        fun setDiscountText(text:String)

        // Item列表增加一个布局
        fun addItem(items:MutableList<InvoiceItem>)

        // 更新指定的Item
        fun updateItem(position:Int)

        // 设置账单状态
        fun setEstimateStatus(status:String)

        // 更新图片数
        fun updatePhotos()

        // 显示添加客户对话框
        fun showAddClient()

        // 显示店家信息
        fun showBusiness(businessName:String)

        // 显示选择客户信息
        fun showSelectClient(clientName:String)

        // 显示选择客户信息
        fun showSelectClient(client: Client)

        // 设置相关税
        fun setTaxView(taxText:String,numText:String,isNone:Boolean)

        // 显示税率说明
        fun showRateGuide()

        // 设置小计
        fun setSubtotal(subtotal:String)

        // 设置折扣视图
        fun toDiscount(type:Int,num:Double)

        // 设置总计
        fun setTotal(total:String)

        // 设置签名视图
        fun setSignatureText(signText:String)

        // 跳转预览页面
        fun toPreview(preview:PreviewModel)

        // 跳转设置税页面
        fun toTax(tax: Tax)

        // 设置Notes文本
        fun setNotesText(notes:String)

        // 设置账单编号和日期
        fun setEstimateDetails(estNo:String,date:String)

        // 设置标题
        fun setTitleBar(title: String, rightText: String)

    }

    /**
     * updateItem takes an item with its position.
     * obtainSignPath, obtainDetails, obtainStatus and obtainTaxType return non-null types, so an
     * implementation needs a value before any setter runs. createEstimates and clickBack both take
     * the notes text, so the view must pass in its current notes on save and on back.
     */
    interface IPresenter : ILifeCircle {
        // 初始化数据
        fun loadPage(context: Context, intent: Intent)

        // 创建账单
        fun createEstimates(notes:String?)

        // 删除Item项
        fun deleteItem(position: Int)

        // 添加Item项
        fun addItem()

        // 更新指定位置的Item
        fun updateItem(item:InvoiceItem,position:Int)

        // 显示选择客户界面
        fun showSelectClient()

        // 显示选择客户
        fun setSelectClient()

        // 删除客户
        fun deleteClient()

        // 跳转设置税页面
        fun toSetTaxPage()

        // 保存税项
        fun saveTax(tax:Tax)

        // 跳转设置折扣页面
        fun toSetDiscountPage()

        // 保存折扣
        fun saveDiscount(type:Int,num:Double)

        // 回退按钮
        fun clickBack(notes : String?)

        // 设置签名图片路径
        fun saveSignature(signPath: String?)

        // 获取当前签名路径
        fun obtainSignPath():String

        // 预览
        fun preview()

        // 设置店铺实体类，来改变界面显示
        fun setBusinessInfo(business: Business)

        // 设置“EstimateDetails”
        fun setEstimateDetails(details: InvoiceDetails)

        // 获取“EstimateDetails”
        fun obtainDetails():InvoiceDetails

        // 设置账单状态
        fun setEstimateStatus(status: EstStatus)

        // 获取账单状态
        fun obtainStatus():EstStatus

        // 获取保存TaxType
        fun obtainTaxType():Int
    }

    /**
     * Same no-op pattern as the list screen: every IView method is empty and returns nothing. It
     * can be called in any order without effect.
     */
    object EmptyView : IView {
        /**
         * Returns a fresh MvpControl per call. No state is kept between calls.
         */
        override fun getMvpControl(): MvpControl {
            return MvpControl()
        }

        override fun finishThis() {
            // EmptyImplement
        }

        override fun finishAndResult() {
            // EmptyImplement
        }

        override fun showLoad() {
            // EmptyImplement
        }

        override fun hideLoad() {
            // EmptyImplement
        }

        override fun hideDiscountNum() {
            // EmptyImplement
        }

        override fun setDiscountText(text: String) {
            // EmptyImplement
        }

        override fun setDiscountNum(numText: String) {
            // EmptyImplement
        }

        /**
         * Receives the whole item list rather than a single new item.
         */
        override fun addItem(items: MutableList<InvoiceItem>) {
            // EmptyImplement
        }

        override fun updateItem(position: Int) {
            // EmptyImplement
        }

        override fun updatePhotos() {
            // EmptyImplement
        }

        override fun setViewListener() {
            // EmptyImplement
        }

        override fun showAddClient() {
            // EmptyImplement
        }

        override fun setEstimateStatus(status: String) {
            // EmptyImplement
        }

        override fun showBusiness(businessName: String) {
            // EmptyImplement
        }

        /**
         * showSelectClient has two overloads, one taking a display name and one taking a whole
         * Client. Both are stubbed here, so neither form of the call does anything.
         */
        override fun showSelectClient(clientName: String) {
            // EmptyImplement
        }

        override fun showSelectClient(client: Client) {
            // EmptyImplement
        }

        override fun setTaxView(taxText: String, numText: String, isNone: Boolean) {
            // EmptyImplement
        }

        override fun showRateGuide() {
            // EmptyImplement
        }

        override fun setSubtotal(subtotal: String) {
            // EmptyImplement
        }

        /**
         * Takes the same type code and number pair that the presenter's saveDiscount accepts.
         */
        override fun toDiscount(type: Int, num: Double) {
            // EmptyImplement
        }

        override fun setTotal(total: String) {
            // EmptyImplement
        }

        override fun setSignatureText(signText: String) {
            // EmptyImplement
        }

        override fun toPreview(preview: PreviewModel) {
            // EmptyImplement
        }

        override fun setNotesText(notes: String) {
            // EmptyImplement
        }

        override fun setEstimateDetails(estNo: String, date: String) {
            // EmptyImplement
        }

        override fun setTitleBar(title: String, rightText: String) {
            // EmptyImplement
        }

        override fun toTax(tax: Tax) {
            // EmptyImplement
        }
    }
}

/*
 * Holds one invoice or estimate as a LitePal record that is also Serializable, with business,
 * client, payment, signature and estimate data stored as flat columns. setInvoiceDetails and
 * setBusinessDetails copy values from InvoiceDetails and Business objects into those columns.
 * obtainStatusStr branches on type and returns a colored SpannableString. For invoices the label
 * comes from comparing paymentAmount with calAmount and the due date with the current time. For
 * estimates the label comes from estStatus. The companion object holds the integer codes these
 * fields are compared against.
 */
package com.seldevo.invoice.db

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.seldevo.invoice.R
import com.seldevo.invoice.model.Business
import com.seldevo.invoice.model.InvoiceDetails
import com.seldevo.invoice.utils.TimeUtils
import java.io.Serializable
import kotlin.math.abs
import org.litepal.crud.LitePalSupport

class Invoice : LitePalSupport(), Serializable {
    var invoiceId: String? = null
    var type: Int = INVOICE          //默认为发票
    var amount: Double = 0.0
    var date: Int = 0
    /**
     * Total that obtainInvoiceStatus compares payments against and that obtainInvoiceAmount
     * returns; amount is not read by either.
     */
    var calAmount:Double = 0.0
    //折扣
    var discountType:Int = NO_DISCOUNT
    /**
     * Read according to discountType, which holds one of NO_DISCOUNT, FLAT_AMOUNT or PERCENTAGE.
     */
    var discountNum:Double = 0.0
    //税
    var taxType:Int = NONE
    /**
     * taxType holds one of NONE, ON_THE_TOTAL, DEDUCTED or PER_ITEM.
     */
    var taxLabel:String = "Tax"
    var taxRate:Double = 0.0
    var taxInclusive:Boolean = false
    //其他
    var status:Int = UNPAID                 //默认未结清
    var isSend: Boolean = false             //是否发送
    var paymentStamp: Long = 0L             //支付日期
    /**
     * Once this reaches calAmount the invoice shows as paid, and paymentStamp becomes the date
     * shown.
     */
    var paymentAmount: Double = 0.0         //支付金额
    var paymentRecord: String? = null       //支付记录

    //公司信息
    var businessLogo: String? = null
    var businessName: String? = null
    var businessOwnerName: String? = null
    var businessNumber: String? = null
    var businessEmail: String? = null
    var businessPhone: String? = null
    var businessMobile: String? = null
    var businessWebsite: String? = null
    var businessAddress1: String? = null
    var businessAddress2: String? = null
    var businessAddress3: String? = null

    //客户信息
    var clientId: Long? = null
    var clientName: String? = null

    //商品项
    var itemIds: String? = null

    //签名
    var signTime:Long = 0L
    var signPath:String? = null

    //报价单状态
    var estStatus:Int = PENDING
    /**
     * Acceptance time and acceptor for an estimate; estStatus holds one of ACCEPTED, REJECTED,
     * PENDING or CLOSED.
     */
    var estAccepted:Long = 0L
    var estAcceptedBy:String? = null

    //发票详情
    var invNo: String? = null
    /**
     * Millisecond timestamps; an invoiceDueOn of 0 or less means no due date, and an unpaid
     * invoice then shows an empty status.
     */
    var invoiceDate: Long = 0L
    var terms: String? = null
    var invoiceDueOn: Long = 0L
    var poNum: String? = null

    //其他设置
    var photos:String? = null
    //支付方式
    var paypalEmail:String? = null
    var checksPayable:String? = null
    var bankTransfer:String? = null
    var paymentOther:String? = null
    //备注
    var notes:String? = null


    /**
     * Copies the detail fields; terms is stored only as its desc text, not as the terms object.
     */
    fun setInvoiceDetails(invoiceDetails: InvoiceDetails) {
        invNo = invoiceDetails.invNo
        invoiceDate = invoiceDetails.date
        terms = invoiceDetails.terms.desc
        invoiceDueOn = invoiceDetails.dueOn
        poNum = invoiceDetails.poNum
    }

    /**
     * Copies every business field into the matching column; a null business returns early and
     * leaves the current values untouched.
     */
    fun setBusinessDetails(business: Business?){
        business?:return

        businessLogo = business.logo
        businessName = business.name
        businessOwnerName = business.ownerName
        businessNumber = business.number
        businessEmail = business.email
        businessPhone = business.phone
        businessMobile = business.mobile
        businessWebsite = business.website
        businessAddress1 = business.address1
        businessAddress2 = business.address2
        businessAddress3 = business.address3
    }

    /**
     * Any type other than INVOICE, including ESTIMATES, gets the estimate status.
     */
    fun obtainStatusStr(context: Context):SpannableString{
        return if (type == INVOICE){
            obtainInvoiceStatus(context)
        }else{
            obtainEstimateStatus(context)
        }
    }


    fun obtainInvoiceStatus(context: Context):SpannableString{
        // Paid once paymentAmount is at least calAmount, e.g. 100 against 100 is paid but 99.5 is
        // not.
        return if (paymentAmount >= calAmount){
            //已支付
            if (paymentAmount <= 0){
                SpannableString("")
            }else{
                // The payment date label is colored green over its full length.
                val payStr = context.getString(R.string.PaymentDate) + TimeUtils.getFormatTimeStr2(paymentStamp)
                SpannableString(payStr).apply {
                    setSpan(ForegroundColorSpan(Color.parseColor("#50A50B")), 0, payStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }

        }else{
            //未支付
            if (invoiceDueOn <= 0L){
                // No due date is set, so no status text is shown.
                SpannableString("")
            }else{
                val now = TimeUtils.obtainCurTimeMillis()
                // TimeUtils.compareDateDiff gives the day count between now and the due date that
                // the branch below reads.
                val day = TimeUtils.compareDateDiff(now, invoiceDueOn)
                // Due today (0) or later reads as due. A negative count shows as overdue with
                // the sign dropped, e.g. -3 shows as 3.
                if (day >= 0){
                    val dueInDays = String.format(context.getString(R.string.DueInDays), day)
                    SpannableString(dueInDays).apply {
                        setSpan(ForegroundColorSpan(Color.parseColor("#FF4B00")), 0, dueInDays.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }else{
                    val overdueDays = String.format(context.getString(R.string.OverdueDays), abs(day))
                    SpannableString(overdueDays).apply {
                        setSpan(ForegroundColorSpan(Color.parseColor("#F80707")), 0, overdueDays.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            }
        }

    }

    /**
     * Maps estStatus to a colored label; CLOSED and any unknown code both fall to the gray Close
     * label.
     */
    fun obtainEstimateStatus(context: Context):SpannableString{
        return when(estStatus){
            ACCEPTED ->{
                val accept = context.getString(R.string.Accepted)
                SpannableString(accept).apply {
                    setSpan(ForegroundColorSpan(Color.parseColor("#50A50B")), 0, accept.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            REJECTED ->{
                val reject = context.getString(R.string.Rejected)
                SpannableString(reject).apply {
                    setSpan(ForegroundColorSpan(Color.parseColor("#F80707")), 0, reject.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            PENDING ->{
                val pending = context.getString(R.string.Pending)
                SpannableString(pending).apply {
                    setSpan(ForegroundColorSpan(Color.parseColor("#FF4B00")), 0, pending.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            else ->{
                val closed = context.getString(R.string.Close)
                SpannableString(closed).apply {
                    setSpan(ForegroundColorSpan(Color.parseColor("#676767")), 0, closed.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
    }

    /**
     * Returns the computed total calAmount, not amount.
     */
    fun obtainInvoiceAmount():Double{
        return calAmount
    }


    /**
     * Leaves out calAmount, the discount, tax and estimate fields, photos, the payment methods and
     * notes.
     */
    override fun toString(): String {
        return "Invoice(invoiceId=$invoiceId, type=$type, amount=$amount, date=$date, " +
                "status=$status, isSend=$isSend, paymentStamp=$paymentStamp, paymentAmount=$paymentAmount, paymentRecord=$paymentRecord, " +
                "businessLogo=$businessLogo, businessName=$businessName, " +
                "businessOwnerName=$businessOwnerName, businessNumber=$businessNumber, businessEmail=$businessEmail, businessPhone=$businessPhone, " +
                "businessMobile=$businessMobile, businessWebsite=$businessWebsite, businessAddress1=$businessAddress1, " +
                "businessAddress2=$businessAddress2, businessAddress3=$businessAddress3, clientId=$clientId, " +
                "clientName=$clientName, itemIds=$itemIds, signTime=$signTime, signPath=$signPath, " +
                "invNo=$invNo, invoiceDate=$invoiceDate, terms=$terms, invoiceDueOn=$invoiceDueOn, " +
                "poNum=$poNum)"
    }

    /**
     * Integer codes stored in type, taxType, discountType, estStatus and status; CLOSED is only
     * reached through the else branch of obtainEstimateStatus.
     */
    companion object {
        const val INVOICE = 2730
        const val ESTIMATES = 3003

        const val NONE = 1792
        const val ON_THE_TOTAL = 1793
        const val DEDUCTED = 1794
        const val PER_ITEM = 1795

        const val NO_DISCOUNT = 3276
        const val FLAT_AMOUNT = 3822
        const val PERCENTAGE = 3549

        const val ACCEPTED = 257
        const val REJECTED = 258
        const val PENDING = 260
        const val CLOSED = 259


        const val PAID = 261
        const val UNPAID = 262

    }

    /**
     * Makes LitePal's base object id readable from outside the class by overriding it as public.
     */
    public override fun getBaseObjId():Long{
        return super.getBaseObjId()
    }
}

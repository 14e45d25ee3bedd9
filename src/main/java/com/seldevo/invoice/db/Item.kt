/*
 * Holds one invoice line item that LitePal stores and that can be passed as Serializable. The
 * companion turns the discount mode into a label, and getPrice combines unit cost, quantity and
 * that mode into the line total.
 */
package com.seldevo.invoice.db

import android.content.Context
import com.seldevo.invoice.R
import java.io.Serializable
import org.litepal.crud.LitePalSupport

class Item :LitePalSupport(),Serializable{
    var description: String? = null         //发票描述：啦啦啦啦吧啦啦啦啦吧
    var details:String? = null              //发票细节
    var unitCost:Double = 0.00              //发票单价：6.66
    var quantity:Int = 1                    //发票数量：1
    /**
     * Holds a mode, NONE, PERCENTAGE or AMOUNT, that getPrice and getDiscountStr switch on; any
     * other value counts as no discount.
     */
    var discount:Int = 0                    //折扣率
    var discountAmount:Double = 0.0         //折扣金额
    var applyTaxes: Boolean = true          //是否添加项目的Tax
    companion object {
        const val NONE = 0                  //无折扣
        const val PERCENTAGE = 1            //百分比折扣
        const val AMOUNT = 2                //金额折扣
        fun getDiscountStr(context:Context,discount: Int):String =
            context.resources.run {
                when (discount){
                    PERCENTAGE -> getString(R.string.Percentage)
                    AMOUNT -> getString(R.string.FlatAmount)
                    else -> getString(R.string.None)
                }
            }
    }

    public override fun getBaseObjId(): Long = super.getBaseObjId()

    /**
     * PERCENTAGE takes discountAmount percent off each unit, so cost 10.0, amount 20 and quantity
     * 3 give (10-2)*3 = 24.0. AMOUNT subtracts discountAmount once from the whole line, so
     * 10.0*3-5 = 25.0. Any other mode ignores discountAmount.
     */
    fun getPrice():Double =
        when (discount){
            PERCENTAGE -> (unitCost - discountAmount * unitCost / 100) * quantity
            AMOUNT -> unitCost * quantity - discountAmount
            else -> unitCost * quantity
        }
}

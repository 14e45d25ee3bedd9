/*
 * Stores one invoice line as a LitePal record and derives its price and discount figures from
 * unitCost, quantity and a discount given either as a percentage or a flat amount, using Item's
 * discount codes. price, priceDetails and the two obtain methods all branch on discount in the
 * same way, so a new discount code must be added to each.
 */
package com.seldevo.invoice.db

import com.seldevo.invoice.utils.StringUtils
import java.io.Serializable
import org.litepal.crud.LitePalSupport

/*======================================
说　明 ：发票项
========================================*/
class InvoiceItem : LitePalSupport(), Serializable {

    var description: String? = null      //描述
    var details: String? = null          //详情

    var discount: Int = 0    //折扣类型 默认没有（1：百分比，2：具体金额）
    var discountAmount: Double = 0.0    //折扣的FlA、具体金额
    var taxRate: Double = 0.0

    var unitCost:Double = 0.0
    var quantity:Int = 1
    var applyTaxes:Boolean = true

    //获取商品项金额
    val price: Double
        get() {
            // A percentage cuts each unit, e.g. cost 20 at 10% with quantity 3 gives (20 - 2) * 3
            // = 54. A flat amount comes off the line total once, e.g. 20 * 3 - 5 = 55.
            return when (discount) {
                Item.PERCENTAGE ->
                    (unitCost - discountAmount * unitCost / 100) * quantity
                Item.AMOUNT -> unitCost * quantity - discountAmount
                else -> unitCost * quantity
            }
        }

    val priceStr: String
        get() {
            return StringUtils.double2String2(price)
        }

    val priceDetails: String
        get(){
            val disPer = when(discount){
                Item.PERCENTAGE -> "$discountAmount%"
                // A flat discount is shown as a share of the line total, e.g. 5 off 60 is
                // 8.333...% before formatting.
                Item.AMOUNT -> StringUtils.double2String4(discountAmount / (unitCost * quantity) * 100) + "%"
                else -> "0%"
            }
            val disAmount: Any = when(discount){
                Item.PERCENTAGE -> StringUtils.double2String1(quantity * unitCost * discountAmount / 100)
                Item.AMOUNT -> StringUtils.double2String1(discountAmount)
                else -> 0.0
            }
            // Shaped as quantity x unit cost - discount amount (percent), e.g. 3 units at 20 with
            // 10% off gives 3x20-6(10.0%) before number formatting.
            return "$quantity" + "x" + StringUtils.double2String2(unitCost) + "-" + disAmount + "($disPer)"
        }

    //获取折扣百分比
    fun obtainDiscountPercentage():Double{
        return when(discount){
            Item.PERCENTAGE ->  discountAmount
            Item.AMOUNT -> discountAmount / (unitCost * quantity) * 100
            else -> 0.0
        }
    }

    //获取折扣金额
    fun obtainDiscountAmount():Double{
        return when(discount){
            Item.PERCENTAGE ->  unitCost * quantity * discountAmount / 100
            Item.AMOUNT -> discountAmount
            else -> 0.0
        }
    }

    public override fun getBaseObjId():Long{
        return super.getBaseObjId()
    }
}

/*
 * Holds one Google Play BillingClient for the whole process and runs subscription connection,
 * lookup, purchase and acknowledgement through it. connectGoogleService must run first: it builds
 * the client once and connects, and on success it sets mConnectSuccess and calls queryConfirm. The
 * query and subscribe methods return early while mConnectSuccess is false. PURCHASED purchases
 * that are not yet acknowledged, whether they come from the purchase listener or from history, go
 * to acknowledgePurchase. A successful acknowledgement stores the token and has SubscribeUtil
 * refresh its mSubscribe state. mCancelSubscribe tells observers whether a subscription attempt
 * ended without going ahead.
 */
package com.seldevo.invoice.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

import androidx.lifecycle.MutableLiveData

import com.seldevo.invoice.callback.QuerySku40Callback
import com.seldevo.invoice.callback.QuerySku50Callback
import com.seldevo.invoice.callback.QuerySubscribeCallback
import com.seldevo.invoice.utils.storage.ConfigStorage
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

/**
 * The object keeps the BillingClient, which is built from a Context, for as long as the process
 * lives.
 */
@SuppressLint("StaticFieldLeak")
object BillingUtil {
    private const val TAG = "BillingUtil"

    // 取消订阅
    val mCancelSubscribe = MutableLiveData<Boolean>()

    /**
     * Created by the first connectGoogleService call and reused after that. It is null until then,
     * so every call on it is a safe call that does nothing before connecting.
     */
    private var mBillingClient: BillingClient? = null

    // 统一管理订阅等级
    private val mProductIds: List<String> = listOf("invoice_monthly_fee", "invoice_annual_fee", "invoice_annual_fee_discount")
    /**
     * Written only by the connection listener: true after setup returns OK, and false on setup
     * failure or disconnect.
     */
    internal var mConnectSuccess = false

    /**
     * Calling this again, for example after a disconnect, keeps the existing client and only
     * starts a new connection.
     */
    fun connectGoogleService(context: Context) {
        if (mBillingClient == null) {
            mBillingClient = BillingClient
                .newBuilder(context)
                .setListener { result, list ->
                    L.i(TAG, "connectGoogleService getResponseCode == ${result.responseCode}")
                    // Purchase updates: an OK result with at least one purchase sets the cancel
                    // flag to false. Any other outcome, including OK with a null or empty list,
                    // sets it to true, and USER_CANCELED is one such case.
                    if (result.responseCode == BillingClient.BillingResponseCode.OK && !list.isNullOrEmpty()) {
                        mCancelSubscribe.value = false
                        list.forEach {
                            // Purchases in any other state, such as pending ones, are skipped.
                            // Only PURCHASED ones that are not yet acknowledged get acknowledged.
                            if (it.purchaseState == Purchase.PurchaseState.PURCHASED) {
                                // 如果未确认过这项购买，那就需要确认
                                if (!it.isAcknowledged) {
                                    acknowledgePurchase(it)
                                }
                            }
                        }
                    }
                    else {
                        mCancelSubscribe.value = true
                        if (result.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                            L.d(TAG, ".. 用户取消 ..")
                        }
                    }
                }
                .enablePendingPurchases()
                .build()
        }

        // This runs on every call, whether the client was just built or already existed.
        mBillingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                mConnectSuccess = false
            }

            override fun onBillingSetupFinished(result: BillingResult) {
                L.d(TAG, "onBillingSetupFinished responseCode == ${result.responseCode}")
                L.d(TAG, "onBillingSetupFinished debugMessage == ${result.debugMessage}")

                // On OK the purchase history is queried right away, so that purchases left
                // unacknowledged from earlier sessions get acknowledged.
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    // 连接成功后查询历史记录
                    mConnectSuccess = true
                    L.d(TAG, "onBillingSetupFinished connect == $mConnectSuccess")
                    queryConfirm()
                }
                else {
                    mConnectSuccess = false
                    T.showShort("Google mall connect failed")
                }
            }
        })
    }

    // 查询所有可订阅项目
    @Suppress("UNUSED")
    fun queryAllSku40(callback: QuerySku40Callback?) {
        // Without a successful connection the callback is never invoked.
        if (!mConnectSuccess) {
            T.showShort("Google mall connect failed")
            return
        }

        val params = SkuDetailsParams.newBuilder()
        // Asks for subscription details for all three IDs in mProductIds in one request.
        params.setSkusList(mProductIds)
            .setType(BillingClient.SkuType.SUBS)
        mBillingClient?.querySkuDetailsAsync(params.build()) { result, list ->
            val responseCode: Int = result.responseCode
            L.d(TAG, "queryAllSku40 responseCode: $responseCode")
            L.d(TAG, "queryAllSku40 result: $result")

            if (responseCode == BillingClient.BillingResponseCode.OK) {
                L.d(TAG, "queryAllSku40 list: $list")
                // An OK result with a null or empty list returns without calling the callback, and
                // so does any non-OK result.
                if (list.isNullOrEmpty()) return@querySkuDetailsAsync
                // The callback is posted to the main looper.
                Handler(Looper.getMainLooper()).post {
                    callback?.let {
                        var mSku: SkuDetails? = null
                        var ySku: SkuDetails? = null
                        var dSku: SkuDetails? = null
                        // Each detail is matched to its slot by product ID, and IDs outside
                        // mProductIds are ignored. An ID that the store did not return stays null.
                        // For example, if only the monthly detail comes back, the call is
                        // queryOk(monthly, null, null).
                        for (sku: SkuDetails in list) {
                            when (sku.sku) {
                                mProductIds[0] -> {
                                    L.d(TAG, "mSku: $sku")
                                    mSku = sku
                                }
                                mProductIds[1] -> {
                                    L.d(TAG, "ySku: $sku")
                                    ySku = sku
                                }
                                mProductIds[2] -> {
                                    L.d(TAG, "dSku: $sku")
                                    dSku = sku
                                }
                            }
                        }
                        it.queryOk(mSku, ySku, dSku)
                    }
                }
            }
        }
    }

    // 查询所有可订阅项目
    @Suppress("UNUSED")
    fun queryAllSku50(callback: QuerySku50Callback?) {
        if (!mConnectSuccess) {
            T.showShort("Google mall connect failed")
            return
        }

        // Requests the same three subscription IDs as mProductIds through the product-details API,
        // and the response is only logged.
        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
        val productList: MutableList<QueryProductDetailsParams.Product> = mutableListOf()
        productList.add(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId("invoice_monthly_fee")
                .setProductType(BillingClient.ProductType.SUBS)
                .build())

        productList.add(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId("invoice_annual_fee")
                .setProductType(BillingClient.ProductType.SUBS)
                .build())

        productList.add(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId("invoice_annual_fee_discount")
                .setProductType(BillingClient.ProductType.SUBS)
                .build())

        queryProductDetailsParams.setProductList(productList)

        mBillingClient?.queryProductDetailsAsync(queryProductDetailsParams.build()) { billingResult: BillingResult, productDetailsList: MutableList<ProductDetails> ->
            L.d(TAG, "queryAllSku50: $billingResult")
            L.d(TAG, "queryAllSku50: $productDetailsList")
        }
    }

    // 订阅项目
    fun subscribeSku(activity: Activity?, sku: SkuDetails?) {

        // Every early return sets mCancelSubscribe to true, and only a flow that launches with OK
        // sets it to false.
        if (!mConnectSuccess) {
            T.showShort("Google mall connect failed")
            mCancelSubscribe.value = true
            return
        }

        if (activity == null || sku == null) {
            L.i(TAG, "activity is null or Sku is null")
            T.showShort("Parameter error")
            mCancelSubscribe.value = true
            return
        }

        val billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(sku).build()

        // 开始订阅流程
        val responseCode: Int? = mBillingClient?.launchBillingFlow(activity, billingFlowParams)?.responseCode

        // 判断拉起订阅页面情况
        if (responseCode == null || responseCode != BillingClient.BillingResponseCode.OK) {
            // A null response code means no client exists yet, and it is treated the same as a
            // failed launch.
            T.showShort("Failed to open Google subscription page")
            mCancelSubscribe.value = true
            return
        }
        L.i(TAG, "拉起订阅弹窗")
        // False here only means the purchase page opened. The outcome of the purchase arrives
        // later in the listener set up in connectGoogleService.
        mCancelSubscribe.value = false
    }

    // 确认购买
    private fun acknowledgePurchase(purchase: Purchase) {
        // Acknowledgement is keyed by the purchase's token.
        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()

        val acknowledgePurchaseResponseListener = AcknowledgePurchaseResponseListener {
            // The token is stored and the subscription state re-queried only after the
            // acknowledgement succeeds. A failure is logged and not retried here.
            if (it.responseCode == BillingClient.BillingResponseCode.OK) {
                L.i(TAG, "Acknowledge purchase success")
                L.i(TAG, "purchase token: ${purchase.purchaseToken}")

                savePurchases(purchase.purchaseToken)       // 储存订阅ID

                // Whatever SubscribeUtil reports is pushed into its mSubscribe LiveData.
                SubscribeUtil.queryPurchases(object :QuerySubscribeCallback{
                    override fun queryCallback(isSubscribe: Boolean) {
                        SubscribeUtil.mSubscribe.value = isSubscribe
                    }

                })
            }
            else {
                L.i(TAG, "Acknowledge purchase failed,code=${it.responseCode},\nerrorMsg=${it.debugMessage}")
            }
        }

        mBillingClient?.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener)
    }

    // 存储订阅id，以便查询订阅状态
    private fun savePurchases(purchase: String?) {
        // A null or empty token leaves the stored value untouched.
        if (purchase.isNullOrEmpty()) {
            return
        }

        val purchasesToken = ConfigStorage.obtainPurchasesToken()
        // The stored token string is turned into a list by StringUtils, the new token is appended,
        // and the list is written back.
        val mData: MutableList<String> = StringUtils.obtainListByStr(purchasesToken)

        // A token already in the list is not added again, so saving the same token twice stores it
        // once.
        if (!mData.contains(purchase)) {
            mData.add(purchase)

            val purchase = StringUtils.obtainStrByList(mData)
            ConfigStorage.savePurchasesToken(purchase)
        }
    }

    // 查询订阅历史，保存已购买的订阅id并刷新订阅状态
    @Suppress("UNUSED")
    fun queryAndConsumePurchase() {
        // Unlike savePurchases, this overwrites the stored tokens with only the PURCHASED tokens
        // found in history.
        mBillingClient?.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS) { billingResult, purchaseList ->
            // 检查billingResult
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchaseList != null) {

                var purchases = ""
                for (purchaseToken in purchaseList) {
                    try {
                        // 转换数据格式
                        val purchase = Purchase(purchaseToken.originalJson, purchaseToken.signature)
                        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {

                            // Tokens are joined with semicolons. For example, purchased tokens a
                            // and b give "a;b".
                            if (purchases.isEmpty()) {
                                // 将第一个订阅id赋值给变量
                                purchases = purchase.purchaseToken
                            }
                            else {
                                // 已有订阅id时以分号拼接
                                purchases = "$purchases;${purchase.purchaseToken}"
                            }

                            L.i(TAG, "queryAndConsumePurchase: --->> $purchase")
                            L.i(TAG, "purchase --->> " + purchase.purchaseToken)
                        }

                    } catch (e: Exception) {
                        L.i(TAG, "purchase --->> Exception")
                    }
                }

                // If no purchased token is found, the stored value and the subscription state are
                // left as they were.
                if (purchases.isNotEmpty()) {
                    ConfigStorage.savePurchasesToken(purchases)
                    SubscribeUtil.queryPurchases(object :QuerySubscribeCallback{
                        override fun queryCallback(isSubscribe: Boolean) {
                            SubscribeUtil.mSubscribe.value = isSubscribe
                        }
                    })
                }
            }
        }
    }

    // 查询订阅历史，并确认订阅是否成功
    internal fun queryConfirm() {
        // 查询用户是否有未确认的购买
        mBillingClient?.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS) { billingResult, purchaseList ->
            // 检查billingResult
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchaseList != null) {
                // Runs after each successful connection and goes through every history record of
                // the subscription type.
                for (purchaseToken in purchaseList) {
                    try {
                        val purchase = Purchase(purchaseToken.originalJson, purchaseToken.signature)
                        // Records that are already acknowledged or not PURCHASED are only logged.
                        // A parse failure is caught so the remaining records are still checked.
                        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
                            // 如果未确认这项购买，那就需要确认
                            acknowledgePurchase(purchase)
                        }
                        L.i(TAG, "queryConfirm: --->> $purchaseToken")
                    } catch (e: Exception) {
                        L.i(TAG, "purchase --->> Exception")
                    }
                }
            }
        }
    }
}

/*
 * Tracks whether the user is subscribed and how much free usage is left. isSubscribe prefers the
 * LiveData value and falls back to whether a purchase token is stored. queryPurchases checks the
 * stored token with the server through HttpUtil and reports the outcome through the callback. Any
 * server answer other than a confirmed payment clears the token. The toSubs methods return true
 * when an unsubscribed user's stored counter has reached its free limit, meaning a subscription is
 * required.
 */
package com.seldevo.invoice.utils

import androidx.lifecycle.MutableLiveData

import com.seldevo.invoice.callback.HttpCallback
import com.seldevo.invoice.callback.QuerySubscribeCallback
import com.seldevo.invoice.http.HttpUtil
import com.seldevo.invoice.model.SubscribeModel
import com.seldevo.invoice.model.TokenInfo
import com.seldevo.invoice.utils.storage.ConfigStorage

object SubscribeUtil {

    private const val TAG = "SubscribeUtil"

    /**
     * Stays null until something sets it, and until then isSubscribe relies on the stored token.
     */
    var mSubscribe: MutableLiveData<Boolean> = MutableLiveData()

    fun isSubscribe(): Boolean {
        return if (mSubscribe.value == null) {
            ConfigStorage.obtainPurchasesToken().isNotEmpty()
        } else {
            mSubscribe.value!!
        }
    }

    fun queryPurchases(callback: QuerySubscribeCallback?) {
        val token: String = ConfigStorage.obtainPurchasesToken()
        // Without a token it reports false at once and makes no request.
        if (token.isEmpty()) {
            callback?.queryCallback(false)
            return
        }

        HttpUtil.queryPurchases(token, object : HttpCallback {
            override fun onSuccess(result: Any?) {
                // A null result returns without invoking the callback at all.
                if (result == null) {
                    return
                }

                val subMode: SubscribeModel = result as SubscribeModel
                if (subMode.statusCode == 200) {
                    val tokenInfo: TokenInfo? = subMode.data
                    tokenInfo?.let {
                        // Only paymentState 1 counts as paid: its start and expiry times are saved
                        // and true is reported. Any other state, missing data or non-200 status
                        // reports false and clears the token. After that, isSubscribe (while the
                        // LiveData is null) returns false, and later queries skip the server.
                        if (it.paymentState == 1) {
                            val startTimeMillis: Long = it.startTimeMillis
                            val expiryTimeMillis: Long = it.expiryTimeMillis
                            ConfigStorage.saveSubscribeTime(startTimeMillis, expiryTimeMillis)
                            callback?.queryCallback(true)
                        } else {
                            callback?.queryCallback(false)
                            // 此处清空土票
                            ConfigStorage.savePurchasesToken("")
                        }
                    } ?: let {
                        callback?.queryCallback(false)
                        // 此处清空土票
                        ConfigStorage.savePurchasesToken("")
                    }
                } else {
                    callback?.queryCallback(false)
                    // 此处清空土票
                    ConfigStorage.savePurchasesToken("")
                }
            }

            // On failure the token is kept and the callback is not invoked.
            override fun onFail(errorMsg: String?) {
                L.i(TAG, "queryPurchases onFailure")
            }
        })
    }

    fun toSubsForCreateInv(): Boolean {
        val sub = isSubscribe()
        if (sub) {
            return false
        }

        // With mInvNum 2, counts 0 and 1 give false and count 2 gives true.
        return ConfigStorage.obtainCreateInvNum() >= mInvNum
    }

    fun toSubsForCreateEst(): Boolean {
        val sub = isSubscribe()
        if (sub) {
            return false
        }

        return ConfigStorage.obtainCreateEstNum() >= mEstNum
    }

    fun toSubsForCreateClient(): Boolean {
        val sub = isSubscribe()
        if (sub) {
            return false
        }

        return ConfigStorage.obtainCreateClientNum() >= mCliNum
    }

    fun toSubsForCreateItem(): Boolean {
        val sub = isSubscribe()
        if (sub) {
            return false
        }

        return ConfigStorage.obtainCreateItemNum() >= mItemNum
    }

    fun toSubsForEst2Inv(): Boolean {
        val sub = isSubscribe()
        if (sub) {
            return false
        }

        return ConfigStorage.obtainEstToInvNum() >= mEst2Inv
    }

    /**
     * Uses the same counter and limit as toSubsForCreateInv.
     */
    fun toSubsForInvOperate(): Boolean {
        val sub = isSubscribe()
        if (sub) {
            return false
        }

        return ConfigStorage.obtainCreateInvNum() >= mInvNum
    }

    /**
     * Free allowances per action, compared with ConfigStorage counters in the toSubs methods.
     */
    private const val mInvNum = 2
    private const val mEstNum = 2
    private const val mCliNum = 3
    private const val mItemNum = 5
    private const val mEst2Inv = 2

    /**
     * Invoices left before the limit, e.g. count 1 gives 1, and count 5 gives -3, raised to 0.
     */
    fun canCreateInvNum(): Int {
        var num = mInvNum - ConfigStorage.obtainCreateInvNum()
        if (num < 0) {
            num = 0
        }
        return num
    }

    /** Estimates left on the free allowance, by toSubsForCreateEst()'s counter; 0 when past it. */
    fun canCreateEstNum(): Int = (mEstNum - ConfigStorage.obtainCreateEstNum()).coerceAtLeast(0)

}

/*
 * Holds the design screen's state and turns it into calls on the view. loadPage sets up the title
 * and the WebView, then observes DesignEvent.mDesignValue. Each non-empty value goes, by the
 * current tab, to one style setter, which stores it and builds a javascript: call for the page.
 * initInvoicePreview, run once the page has loaded, fills all five style fields and the language
 * from storage. Fragments are cached one per tab and shown or hidden rather than recreated.
 * clickBack saves the style, except for a non-subscriber who changed something, who is sent to the
 * subscription screen instead.
 */
package com.seldevo.invoice.ui.more.design

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.seldevo.invoice.GlobalApp
import com.seldevo.invoice.R
import com.seldevo.invoice.event.DesignEvent
import com.seldevo.invoice.model.PreviewModel
import com.seldevo.invoice.ui.more.design.tab.BannerFragment
import com.seldevo.invoice.ui.more.design.tab.ColorFragment
import com.seldevo.invoice.ui.more.design.tab.LogoFragment
import com.seldevo.invoice.ui.more.design.tab.TemplateFragment
import com.seldevo.invoice.ui.more.design.tab.WatermarkFragment
import com.seldevo.invoice.utils.ConfigUtils
import com.seldevo.invoice.utils.FileUtils
import com.seldevo.invoice.utils.SubscribeUtil
import com.seldevo.invoice.utils.contracts.DesignTab
import com.seldevo.invoice.utils.storage.BusinessStorage
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.base.BaseMvpPresenter
import com.google.gson.Gson

import org.json.JSONObject

class DesignInvoicePresenter(iMvpView: IMvpView) : BaseMvpPresenter<IDesignInvoiceContract.IView>(iMvpView),
    IDesignInvoiceContract.IPresenter {

    /**
     * Becomes true on the first non-empty design event and is not reset here. clickBack reads it
     * to decide whether a non-subscriber must subscribe.
     */
    private var mUpdateValue = false

    private var mCurrentTab = DesignTab.TEMPLATE
    /**
     * One slot per tab, indexed by tabIndex. A slot stays null until its tab is first opened.
     */
    private val mFragments = arrayOfNulls<Fragment>(5)
    private var mCurrentCheckedId = R.id.rbTemplate

    /**
     * These are assigned only by the setters, first in initInvoicePreview. newCurrentFragment and
     * clickBack read them, so both need the page to have finished loading first.
     */
    private lateinit var mBusinessLogo: String
    private lateinit var mEyebrow: String
    private lateinit var mTemplate: String
    private lateinit var mWatermark: String
    private lateinit var mFontColor: String

    override fun getEmptyView(): IDesignInvoiceContract.IView {
        return IDesignInvoiceContract.EmptyView
    }

    override fun loadPage(owner: LifecycleOwner) {
        view.setTitleBar()
        view.loadWebView()

        DesignEvent.mDesignValue.observe(owner, Observer {
            // Null or empty values are ignored: they neither change the style nor mark the design
            // as updated.
            if (it.value.isNullOrEmpty()) {
                return@Observer
            }
            mUpdateValue = true
            // The value is read according to the open tab. For example, while COLOR is current,
            // the value becomes the font colour.
            when (mCurrentTab) {
                DesignTab.TEMPLATE -> {
                    setTemplate(it.value!!)
                }
                DesignTab.COLOR -> {
                    setFontColor(it.value!!)
                }
                DesignTab.BANNER -> {
                    setEyebrow(it.value!!)
                }
                DesignTab.WATERMARK -> {
                    setWatermark(it.value!!)
                }
                DesignTab.LOGO -> {
                    setBusinessLogo(it.value!!)
                }
            }
        })
    }

    override fun initInvoicePreview() {
        setBusinessLogo(BusinessStorage.obtainLogo())
        setEyebrow(ConfigUtils.obtainEyebrow())
        setTemplate(ConfigUtils.obtainTemplate())
        setWatermark(ConfigUtils.obtainWatermark())
        setFontColor(ConfigUtils.obtainFontColor())
        setLanguage(ConfigUtils.obtainLanguage())
        // Runs after the fields are set because the fragment constructors take those values. On
        // first load mCurrentTab is TEMPLATE.
        replaceFragment(mCurrentTab)
    }

    private fun setBusinessLogo(value: String) {
        mBusinessLogo = value
        val preview = PreviewModel()
        // The logo is stored as a path and sent as a URI string. If no URI is obtained, logo is
        // left null in the JSON.
        preview.logo = FileUtils.obtainUriByPath(GlobalApp.mContext, mBusinessLogo)?.toString()
        val gson = Gson()
        val jsonString = gson.toJson(preview)
        // The Gson output is parsed into a JSONObject, whose text is inserted unquoted, so the
        // page receives app.preView({...}) with an object argument.
        val jsonObject = JSONObject(jsonString)
        val functionString = String.format("javascript:%s(%s)", "app.preView", jsonObject)
        view.setPreview(functionString)
    }

    private fun setEyebrow(value: String) {
        mEyebrow = value
        // The value is placed inside double quotes. For example, the value red gives
        // javascript:app.setEyebrow("red").
        val functionString = String.format("javascript:%s(\"%s\")", "app.setEyebrow", mEyebrow)
        view.setEyebrow(functionString)
    }

    private fun setTemplate(value: String) {
        mTemplate = value
        val functionString = String.format("javascript:%s(\"%s\")", "app.setTemplate", mTemplate)
        view.setTemplate(functionString)
    }

    private fun setWatermark(value: String) {
        mWatermark = value
        val functionString = String.format("javascript:%s(\"%s\")", "app.setWatermark", mWatermark)
        view.setWatermark(functionString)
    }

    private fun setFontColor(value: String) {
        mFontColor = value
        val functionString = String.format("javascript:%s(\"%s\")", "app.setFontColor", mFontColor)
        view.setFontColor(functionString)
    }

    private fun setLanguage(value: String) {
        // The language is only forwarded to the page. It is not stored and not saved in clickBack.
        val functionString = String.format("javascript:%s(\"%s\")", "app.setLang", value)
        view.setLanguage(functionString)
    }

    override fun replaceFragment(tab: DesignTab) {
        val index = tabIndex(tab)
        // Every cached fragment except the target is hidden. hideFragment acts only on fragments
        // that are currently visible.
        for (fragment in mFragments) {
            if (fragment != null && fragment != mFragments[index]) {
                hideFragment(fragment)
            }
        }
        // A cached fragment is reused. Otherwise a new one is built from the value currently
        // stored for that tab.
        if (mFragments[index] != null) {
            addAndShowFragment(mFragments[index]!!)
            setCurChecked(tab)
        } else {
            newCurrentFragment(tab)
            setCurChecked(tab)
        }
    }

    override fun getCurrentCheckedId(): Int {
        return mCurrentCheckedId
    }

    override fun clickBack() {
        // Subscribers always save and close.
        if (SubscribeUtil.isSubscribe()) {
            ConfigUtils.saveInvoiceStyle(
                mBusinessLogo,
                mEyebrow,
                mTemplate,
                mWatermark,
                mFontColor
            )
            view.finishThis()
        } else {
            // A non-subscriber who changed something is sent to subscribe. If they return
            // subscribed, the activity calls clickBack again and this time the style is saved.
            if (mUpdateValue) {
                view.startSubscribe()
            } else {
                // A non-subscriber with no changes saves back the values that were loaded from
                // storage.
                ConfigUtils.saveInvoiceStyle(
                    mBusinessLogo,
                    mEyebrow,
                    mTemplate,
                    mWatermark,
                    mFontColor
                )
                view.finishThis()
            }
        }
    }

    /**
     *  设置当前checkId
     */
    private fun setCurChecked(tab: DesignTab) {
        mCurrentTab = tab
        mCurrentCheckedId = when (tab) {
            DesignTab.TEMPLATE -> R.id.rbTemplate
            DesignTab.COLOR -> R.id.rbColor
            DesignTab.BANNER -> R.id.rbBanner
            DesignTab.WATERMARK -> R.id.rbWatermark
            DesignTab.LOGO -> R.id.rbLogo
        }
    }

    /**
     *  创建一个新的Fragment
     */
    private fun newCurrentFragment(tab: DesignTab) {
        val newFragment = when (tab) {
            DesignTab.TEMPLATE -> {
                TemplateFragment(mTemplate)
            }
            DesignTab.COLOR -> {
                ColorFragment(mFontColor)
            }
            DesignTab.BANNER -> {
                BannerFragment(mEyebrow)
            }
            DesignTab.WATERMARK -> {
                WatermarkFragment(mWatermark)
            }
            DesignTab.LOGO -> {
                LogoFragment(mBusinessLogo)
            }
        }
        val index = tabIndex(tab)
        mFragments[index] = newFragment
        addAndShowFragment(newFragment)
    }

    /**
     *  添加并显示Fragment
     */
    private fun addAndShowFragment(fragment: Fragment) {
        // A fragment that is not yet added is added into the card, which also shows it. One
        // already added is just shown.
        if (fragment.isAdded) {
            view.showFragment(fragment)
        } else {
            view.addFragment(fragment)
        }
    }

    /**
     *  隐藏Fragment
     */
    private fun hideFragment(fragment: Fragment) {
        if (fragment.isVisible) {
            view.hideFragment(fragment)
        }
    }

    /**
     * Gives each tab a distinct slot in the five-slot array: TEMPLATE 0 (by else), LOGO 1, COLOR
     * 2, BANNER 3, WATERMARK 4.
     */
    private fun tabIndex(tab: DesignTab): Int {
        return when (tab) {
            DesignTab.WATERMARK -> 4
            DesignTab.BANNER -> 3
            DesignTab.COLOR -> 2
            DesignTab.LOGO -> 1
            else -> 0
        }
    }
}

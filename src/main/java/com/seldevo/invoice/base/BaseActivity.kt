/*
 * Base for the app's activities. It inflates the layout named by the subclass's ViewInDef
 * annotation, sets up the status bar, then calls initView and then handlerIntent. It also offers
 * class-based startActivity helpers and a lazily built loading dialog shared by showLoading and
 * hideLoading. Its title bar helpers look up mImageBack, mTvTitle and mTvRightText in the inflated
 * layout. The app language is applied when the base context is attached, before any of this runs.
 */
package com.seldevo.invoice.base

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.utils.L
import com.seldevo.invoice.utils.LanguageUtil
import com.seldevo.invoice.utils.statusbar.StatusBarUtil
import com.seldevo.mvp.view.LifeCircleMvpActivity
import com.android.tu.loadingdialog.LoadingDialog

abstract class BaseActivity : LifeCircleMvpActivity() {

    protected lateinit var mContext: Context

    private var mLoading: LoadingDialog? = null

    // decorView是否为fitSystemWindow
    protected var mFitSystemWindows: Boolean = true
    //状态栏字体暗色主体(状态栏白底黑字)
    protected var mDarkTheme: Boolean = true

    /**
     * Called once in onCreate after the content view and status bar are set, so views can be
     * looked up here.
     */
    abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        val annotation = javaClass.getAnnotation(ViewInDef::class.java)
        val layoutId = annotation?.bindLayoutId
        // The subclass must carry ViewInDef with a positive bindLayoutId. A zero or negative id
        // stops creation with an exception.
        if (layoutId!! <= 0) {
            throw RuntimeException("layoutId < 0")
        }
        setContentView(layoutId)
        // 设置fitSystemWindows
        StatusBarUtil.setRootViewFitsSystemWindows(this, mFitSystemWindows)
        //设置透明状态栏
        StatusBarUtil.setTranslucentStatus(this)
        //判断是否支持设置深色状态栏字体 ,设置字体颜色
        if (!StatusBarUtil.setStatusBarDarkTheme(this, mDarkTheme)) {
            //不支持修改状态栏字体颜色 ,设置状态栏背景色
            StatusBarUtil.setStatusBarColor(this, 0x55000000)
        }
        // initView runs before handlerIntent, so views already exist when intent data is applied
        // to them.
        initView()
        handlerIntent()
    }

    fun startActivity(clazz: Any) {
        startActivity(clazz, null)
    }

    fun startActivity(clazz: Any, bundle: Bundle?) {
        // clazz must be a Class, or the cast throws ClassCastException. A null bundle just adds no
        // extras.
        val intent = Intent(mContext, clazz as Class<*>)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivity(intent)
    }

    fun startActivityForResult(clazz: Any, requestCode: Int) {
        startActivityForResult(clazz, null, requestCode)
    }

    fun startActivityForResult(clazz: Any, bundle: Bundle?, requestCode: Int) {
        val intent = Intent(mContext, clazz as Class<*>)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivityForResult(intent, requestCode)
    }

    private fun handlerIntent() {
        val intent = intent
        if (intent != null) {
            handlerIntent(intent)
        }
    }

    /**
     * Override this to read the launching intent; the base version does nothing. It is called only
     * when the activity has an intent.
     */
    open fun handlerIntent(intent: Intent) {}

    fun showLoading() {
        // The dialog is built on first use and reused afterwards. It can be dismissed with back
        // but not by touching outside it.
        if (mLoading == null) {
            mLoading = LoadingDialog.Builder(mContext)
                .setMessage("Loading...")
                .setCancelOutside(false)
                .setCancelable(true)
                .create()
        }
        if (mLoading != null) {
            mLoading!!.show()
        }
    }

    fun hideLoading() {
        if (mLoading != null) {
            if (mLoading!!.isShowing) {
                mLoading!!.dismiss()
            }
        }
    }

    override fun onDestroy() {
        // The loading dialog's window belongs to this activity, so it closes with it.
        hideLoading()
        super.onDestroy()
    }

    fun initTitleBar(title: String) {
        setLeftBack()
        setTopTitle(title)
    }

    fun initTitleBar(title: String, lListener: View.OnClickListener?) {
        setLeftBack(lListener)
        setTopTitle(title)
    }

    fun initTitleBar(title: String, rText: String, rListener: View.OnClickListener?) {
        setLeftBack()
        setTopTitle(title)
        setRightText(rText, rListener)
    }

    fun initTitleBar(
        title: String,
        lListener: View.OnClickListener?,
        rText: String,
        rListener: View.OnClickListener?
    ) {
        setLeftBack(lListener)
        setTopTitle(title)
        setRightText(rText, rListener)
    }

    fun setLeftBack() {
        setLeftBack(null)
    }

    fun setLeftBack(listener: View.OnClickListener?) {
        // The layout must contain mImageBack. With no listener, tapping it finishes this activity.
        val mImageBack = findViewById<View>(R.id.mImageBack) as ImageView
        mImageBack.setOnClickListener { v ->
            if (listener == null) {
                finish()
            } else {
                listener.onClick(v)
            }
        }
    }

    fun setRightText(rt: String) {
        setRightText(rt, null)
    }

    fun setRightText(rt: String, listener: View.OnClickListener?) {
        val mTvRightText = findViewById<View>(R.id.mTvRightText) as TextView
        // Calling this makes the right text visible. With a null listener, taps on it do nothing.
        mTvRightText.visibility = View.VISIBLE
        mTvRightText.text = rt
        mTvRightText.setOnClickListener { v ->
            if (listener != null) {
                listener.onClick(v)
            }
        }
    }

    fun setTopTitle(title: String) {
        val mTvTitle = findViewById<View>(R.id.mTvTitle) as TextView
        mTvTitle.text = title
    }

    override fun attachBaseContext(newBase: Context) {
        // From Android 8.0 (API 26), the base context is wrapped by LanguageUtil.initAppLanguage
        // before the activity uses it. Older versions keep the context unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            super.attachBaseContext(newBase)
        } else {
            L.v("XXX", "8.0以上 attachBaseContext initAppLanguage")
            super.attachBaseContext(LanguageUtil.initAppLanguage(newBase))
        }
    }

}

/*
 * Lets the user draw a new signature or manage an existing one, and sends the resulting file path
 * back to the caller as an activity result. handlerIntent reads the "SIGNATURE" extra. If that
 * file exists, the page starts in EDIT mode showing the saved image; otherwise it starts in ADD
 * mode with a blank drawing view. setViewByType relabels the two buttons for the current mode, and
 * each button's action depends on mPageType. In EDIT, clear asks to delete the file and returns an
 * empty path, while re-sign switches to ADD. In ADD, save writes the drawing and returns its path.
 */
package com.seldevo.invoice.ui.invoice.signature

import android.app.Activity
import android.content.Intent
import android.view.View
import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.base.BaseActivity
import com.seldevo.invoice.dialog.NormalTipDialog
import com.seldevo.invoice.utils.ClickUtil
import com.seldevo.invoice.utils.FileUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import kotlinx.android.synthetic.main.activity_signature.*
import java.io.File

/**
 * Des： 签名页面
 */
@ViewInDef(bindLayoutId = R.layout.activity_signature)
class SignatureActivity : BaseActivity() {
    companion object{
        const val ADD: Int = 0x01
        const val EDIT: Int = 0x02
    }
    /**
     * 签名路径
     */
    private var mSignPath: String? = null

    /**
     * 页面类型
     */
    private var mPageType = ADD

    override fun initView() {
        mTvCancel.setOnClickListener {
            finish()
        }
        mTvClear.setOnClickListener {
            if (ClickUtil.isTooFast()){
                return@setOnClickListener
            }
            clearSign()
        }
        mTvSignature.setOnClickListener {
            if (ClickUtil.isTooFast()){
                return@setOnClickListener
            }
            signature()
        }
        // The first stroke marks the canvas as drawn on and turns the save button red, the cue
        // that saving will now do something.
        mSignatureView.setTouchCallback {
            mCanvasEmpty = false
            mTvSignature.setTextColor(resources.getColor(R.color.color_F80707))
        }
        mImageSign.setOnClickListener(null)
    }

    /**
     * 签名功能-画布是否为空
     */
    private var mCanvasEmpty = true

    override fun handlerIntent(intent: Intent) {
        mSignPath = intent.getStringExtra("SIGNATURE")
        // When FileUtils.exist reports no file at the passed path, there is nothing to edit, so
        // the page opens in ADD mode.
        mPageType = if (FileUtils.exist(mSignPath)) EDIT else ADD
        setViewByType()
    }

    private fun setViewByType() {
        if (mPageType == ADD){
            mImageSign.visibility = View.GONE
            mTvClear.text = this.getString(R.string.Clear)
            mTvClear.setTextColor(resources.getColor(R.color.black))
            mTvSignature.text = this.getString(R.string.Save)
            mTvSignature.setTextColor(resources.getColor(R.color.color_B8B8B8))
        }else{
            mImageSign.visibility = View.VISIBLE
            // Caching is disabled because re-signing overwrites the same path, so a cached copy
            // would show the old signature.
            Glide.with(mContext).load(mSignPath).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(mImageSign)
            mTvClear.text = this.getString(R.string.Delete)
            mTvClear.setTextColor(resources.getColor(R.color.color_F80707))
            mTvSignature.text = this.getString(R.string.Resign)
            mTvSignature.setTextColor(resources.getColor(R.color.black))
        }
    }

    /**
     * 清除签名
     */
    private fun clearSign(){
        if (mPageType == EDIT){
            showDeleteSignDialog()
        }else{
            mSignatureView.clear()
            mCanvasEmpty = true
            // Re-applying the ADD styling greys the save button again, matching mCanvasEmpty being
            // reset to true.
            setViewByType()
        }
    }

    /**
     * 签名
     */
    private fun signature() {
        if (mPageType == EDIT){ // 编辑状态-重新签名
            mImageSign.visibility = View.GONE
            mSignatureView.clear()
            mPageType = ADD
            setViewByType()
        }else{ // 新增状态-保存签名
            // Saving an untouched canvas is ignored, so no blank image file is written.
            if (mCanvasEmpty) return
            saveSignature()
        }
    }

    /**
     * 保存签名到文件路径
     */
    private fun saveSignature() {
        val signPath = obtainSignPath()
        mSignatureView.save(signPath)
        val intent = Intent()
        intent.putExtra("SIGNATURE", signPath)
        this.setResult(Activity.RESULT_OK, intent)
        this.finish()
    }

    /**
     * 显示删除签名弹窗
     */
    private fun showDeleteSignDialog() {
        NormalTipDialog(
            this.getString(R.string.DeleteSignature),
            this.getString(R.string.Delete),
            this.getString(R.string.Cancel),
            {
                FileUtils.deleteFile(mSignPath)
                val intent = Intent()
                // An empty string tells the caller that the signature was removed rather than
                // replaced.
                intent.putExtra("SIGNATURE", "")
                this.setResult(Activity.RESULT_OK, intent)
                this.finish()
            },
            null
        ).show(supportFragmentManager, "DeleteSignature")
    }

    /**
     * 获取签名保存路径
     */
    private fun obtainSignPath(): String {
        // An existing path is reused, so re-signing overwrites the caller's file. A first
        // signature gets a new name, for example <externalFilesDir>/Invoice/Sign/1700000000000.jpg
        // built from the current millis.
        if (!mSignPath.isNullOrEmpty()) return mSignPath!!
        val sb = StringBuilder()
        sb.append(mContext.getExternalFilesDir(null)?.absolutePath)
        sb.append(File.separator).append("Invoice")
        sb.append(File.separator).append("Sign")
        val rootPath = sb.toString()
        FileUtils.makeRootDirectory(rootPath)
        val timeMillis = System.currentTimeMillis()
        return sb.append(File.separator).append(timeMillis).append(".jpg").toString()
    }

}

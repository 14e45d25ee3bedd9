/*
 * A star-rating prompt that plays an intro before it accepts taps. When the view is created, the
 * emoticon frame animation starts and the five stars fill one after another, each scaling in over
 * 500 ms. The chain runs through onAnimationEnd, which starts the next star until the fifth one
 * ends. Then all stars are emptied, the fifth star shakes, and animIsOver lets taps through. A tap
 * sets mIndex, which drives the emoticon, the filled stars, the texts and the rate button.
 * isCancel, set in onDetach, stops the chain, and onDismiss passes the close to the optional
 * callback.
 */
package com.seldevo.invoice.dialog

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.base.BaseDialogFragment
import com.seldevo.invoice.callback.OnDialogDismissCallback
import com.seldevo.invoice.utils.RateGuideUtil
import com.seldevo.invoice.utils.ScreenUtil

@ViewInDef(bindLayoutId = R.layout.dialog_rate_guide)
class RateGuideDialog : BaseDialogFragment() {
    /**
     * -1 means no star is chosen; 0 to 4 stand for one to five stars.
     */
    private var mIndex = -1//选择的索引
    private var animIsOver = false//动画是否结束
    private var mAnimDrawable: AnimationDrawable? = null//表情动画
    private var isCancel = false//是否取消
    private var mCallback: OnDialogDismissCallback? = null
    /**
     * The end listener reads this field instead of a captured index to find the next star.
     */
    private var mAnimIndex = 0//动画下标

    /**
     * The callback is only read in onDismiss, so it must be set before the dialog closes.
     */
    fun setCallback(callback: OnDialogDismissCallback?) {
        this.mCallback = callback
    }

    override fun initView(view: View) {
        setViewListener()
        // The listeners are attached at once, but setOnClickStart ignores taps until the intro has
        // finished.
        showAnim()
    }

    override fun setDialogWidth(): Int {
        return ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 34f)
    }

    /**页面点击事件*/
    private fun setViewListener() {
        requireView().findViewById<ImageView>(R.id.mImageClose).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<Button>(R.id.mBtnRate).setOnClickListener {
            RateGuideUtil.rate()
            // Only index 4, five stars, opens the Play Store; lower ratings just call
            // RateGuideUtil.rate and close.
            if (mIndex == 4) {
                toGooglePlayRate()
            }
            dismiss()
        }
        requireView().findViewById<ImageView>(R.id.mImageStart1).setOnClickListener {
            setOnClickStart(0)
        }
        requireView().findViewById<ImageView>(R.id.mImageStart2).setOnClickListener {
            setOnClickStart(1)
        }
        requireView().findViewById<ImageView>(R.id.mImageStart3).setOnClickListener {
            setOnClickStart(2)
        }
        requireView().findViewById<ImageView>(R.id.mImageStart4).setOnClickListener {
            setOnClickStart(3)
        }
        requireView().findViewById<ImageView>(R.id.mImageStart5).setOnClickListener {
            setOnClickStart(4)
        }
    }

    /**展示动画*/
    private fun showAnim() {
        // The drawable is fetched once and cached; the cast throws if the image's drawable is not
        // an AnimationDrawable.
        if (null == mAnimDrawable) {
            mAnimDrawable = requireView().findViewById<ImageView>(R.id.mImageEmoticon).drawable as AnimationDrawable
        }
        mAnimDrawable?.start()
        //开始星星动画
        startObjectAnim(0)
    }


    /**启动星星动画*/
    private fun startObjectAnim(index: Int) {
        // After onDetach the chain stops here, because requireView would throw once the view is
        // gone.
        if (isCancel) {
            return
        }

        mAnimIndex = index
        // Any index above 3 falls through to the fifth star.
        val nowImage = when (index) {
            0 -> requireView().findViewById<ImageView>(R.id.mImageStart1)
            1 -> requireView().findViewById<ImageView>(R.id.mImageStart2)
            2 -> requireView().findViewById<ImageView>(R.id.mImageStart3)
            3 -> requireView().findViewById<ImageView>(R.id.mImageStart4)
            else -> requireView().findViewById<ImageView>(R.id.mImageStart5)
        }

        nowImage.setImageResource(R.mipmap.icon_start_full)

        // The star grows horizontally from zero to full width in 500 ms, so the five stars take
        // about 2.5 seconds in all.
        val objectAnimator = ObjectAnimator.ofFloat(nowImage, "scaleX", 0.0f, 1.0f).setDuration(500)
        objectAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                if (isCancel) {
                    return
                }

                // For example, when star 0 ends the index becomes 1 and star 1 starts; when the
                // star at index 4 ends, the else branch runs instead.
                if (mAnimIndex < 4) {
                    mAnimIndex += 1
                    startObjectAnim(mAnimIndex)
                } else {
                    // The flag is set before the stars are emptied, so taps are accepted from this
                    // point on.
                    animIsOver = true
                    setStatusUnSelect()
                }
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })

        objectAnimator.start()

    }

    /**设置所有星星为未选中状态*/
    private fun setStatusUnSelect() {
        requireView().findViewById<ImageView>(R.id.mImageStart1).setImageResource(R.mipmap.icon_start_empty)
        requireView().findViewById<ImageView>(R.id.mImageStart2).setImageResource(R.mipmap.icon_start_empty)
        requireView().findViewById<ImageView>(R.id.mImageStart3).setImageResource(R.mipmap.icon_start_empty)
        requireView().findViewById<ImageView>(R.id.mImageStart4).setImageResource(R.mipmap.icon_start_empty)
        requireView().findViewById<ImageView>(R.id.mImageStart5).setImageResource(R.mipmap.icon_start_empty)

        //动画摇晃动画
        startShakeAnim()
    }

    /**开始摇晃动画*/
    private fun startShakeAnim() {
        // The fifth star swings from -15 to 15 degrees about its center over 360 ms; no repeat
        // count is set, so it plays once.
        var rotateAnimation = RotateAnimation(-15f,15f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f)
        rotateAnimation.duration = 360
        rotateAnimation.repeatMode = Animation.RESTART
        requireView().findViewById<ImageView>(R.id.mImageStart5).startAnimation(rotateAnimation)
    }


    /**点击星星*/
    private fun setOnClickStart(index: Int) {
        if (!animIsOver) {
            return
        }

        // Tapping the star that is already selected lowers the rating by one. For example, with
        // three stars (index 2), tapping the third star again gives index 1, which is two stars.
        // Tapping a lone first star gives -1, which clears the choice.
        if (index == mIndex) {
            mIndex = index - 1
        } else {
            mIndex = index
        }

        setImageRate(mIndex)
        setStartStatus(mIndex)
        setTextByStart(mIndex)
        setRateBtnStatus(mIndex)
    }

    /**设置评级对应表情*/
    private fun setImageRate(index: Int) {
        // -1 shows the neutral emoticon.
        val resId = when (index) {
            0 -> R.drawable.icon_emoticon_1start
            1 -> R.drawable.icon_emoticon_2start
            2 -> R.drawable.icon_emoticon_3start
            3 -> R.drawable.icon_emoticon_4start
            4 -> R.drawable.icon_emoticon_5start
            else -> R.drawable.icon_emoticon_normal
        }

        requireView().findViewById<ImageView>(R.id.mImageEmoticon).setImageResource(resId)
    }

    /**设置评级对应星星状态*/
    private fun setStartStatus(index: Int) {
        // Star n is full when index is at least n-1; the fifth star's inverted test gives the same
        // result for index 4.
        requireView().findViewById<ImageView>(R.id.mImageStart1).setImageResource(if (index >= 0) R.mipmap.icon_start_full else R.mipmap.icon_start_empty)
        requireView().findViewById<ImageView>(R.id.mImageStart2).setImageResource(if (index >= 1) R.mipmap.icon_start_full else R.mipmap.icon_start_empty)
        requireView().findViewById<ImageView>(R.id.mImageStart3).setImageResource(if (index >= 2) R.mipmap.icon_start_full else R.mipmap.icon_start_empty)
        requireView().findViewById<ImageView>(R.id.mImageStart4).setImageResource(if (index >= 3) R.mipmap.icon_start_full else R.mipmap.icon_start_empty)
        requireView().findViewById<ImageView>(R.id.mImageStart5).setImageResource(if (index < 4) R.mipmap.icon_start_empty else R.mipmap.icon_start_full)
    }

    /**设置对应评级文案*/
    private fun setTextByStart(index: Int) {
        // Indices 0 to 2 (one to three stars) show the NotGood texts, and 3 to 4 show LikeIt; -1
        // hides both lines and brings back the default text.
        when (index) {
            0, 1, 2 -> {
                requireView().findViewById<TextView>(R.id.mTvNormal).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.mTvRateText1).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.mTvRateText2).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.mTvRateText1).setText(R.string.NotGood)
                requireView().findViewById<TextView>(R.id.mTvRateText2).setText(R.string.GiveSomeFeedback)
            }

            3, 4 -> {
                requireView().findViewById<TextView>(R.id.mTvNormal).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.mTvRateText1).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.mTvRateText2).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.mTvRateText1).setText(R.string.LikeIt)
                requireView().findViewById<TextView>(R.id.mTvRateText2).setText(R.string.ThanksYourFeedback)
            }

            else -> {
                requireView().findViewById<TextView>(R.id.mTvRateText1).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.mTvRateText2).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.mTvNormal).visibility = View.VISIBLE
            }
        }
    }

    /**设置按钮状态*/
    private fun setRateBtnStatus(index: Int) {
        // The rate button is enabled only when at least one star is chosen.
        requireView().findViewById<Button>(R.id.mBtnRate).isEnabled = index >= 0
    }


    /**
     * 跳转到googleplay评级
     */
    private fun toGooglePlayRate() {
        try {
            // The market URI is pinned to the Play Store package. If that app is missing,
            // startActivity throws and the catch logs the error. FLAG_ACTIVITY_NEW_TASK lets
            // mContext start the activity even if it is not an activity.
            val uri: Uri = Uri.parse("market://details?id=" + "invoice.invoicemaker.invoicegenerator.receiptmaker")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.setPackage("com.android.vending")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mContext.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * isCancel makes any pending star callback return early. The frame animation is stopped, and
     * view animations such as the shake are cleared; view is nullable here, hence the safe calls.
     */
    override fun onDetach() {
        super.onDetach()
        isCancel = true
        if (null != mAnimDrawable) {
            if (mAnimDrawable!!.isRunning) {
                mAnimDrawable?.stop()
            }
        }

        view?.findViewById<ImageView>(R.id.mImageStart1)?.clearAnimation()
        view?.findViewById<ImageView>(R.id.mImageStart2)?.clearAnimation()
        view?.findViewById<ImageView>(R.id.mImageStart3)?.clearAnimation()
        view?.findViewById<ImageView>(R.id.mImageStart4)?.clearAnimation()
        view?.findViewById<ImageView>(R.id.mImageStart5)?.clearAnimation()
    }

    /**
     * The callback runs before super.onDismiss.
     */
    override fun onDismiss(dialog: DialogInterface) {
        if (null != mCallback) {
            mCallback?.onDismiss()
        }
        super.onDismiss(dialog)
    }

    override fun setDialogHeight(): Int = 0

    override fun setDialogGravity(): Int = Gravity.CENTER

    companion object {
        /**
         * No arguments are stored, so a recreated instance behaves like a fresh one.
         */
        fun newInstance(): RateGuideDialog {
            return RateGuideDialog()
        }
    }
}

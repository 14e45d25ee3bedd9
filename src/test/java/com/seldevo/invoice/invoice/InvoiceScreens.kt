package com.seldevo.invoice.invoice

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.seldevo.invoice.AppTest
import com.seldevo.invoice.R
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import top.defaults.view.PickerView
import java.time.Duration

/** Taps, rows, dialogs and activity results as the invoice tests drive the screens. */
abstract class InvoiceScreens : AppTest() {

    /** Lets time pass, so ClickUtil takes the next tap. */
    protected fun pause(ms: Long = 600) { ShadowSystemClock.advanceBy(Duration.ofMillis(ms)); idle() }
    protected fun click(v: View) { pause(); v.performClick(); idle() }
    protected fun click(a: Activity, id: Int) = click(a.findViewById<View>(id))
    protected fun row(rv: RecyclerView, pos: Int): View {
        rv.measure(0, 0); rv.layout(0, 0, 1000, 3000)
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }
    protected fun dialog(fm: FragmentManager, tag: String) = (fm.findFragmentByTag(tag) as DialogFragment).requireView()

    /** Starts the activity from the intent [from] started, as Android does. */
    protected fun open(from: Activity): Activity {
        val i = shadowOf(from).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(Class.forName(i.component!!.className).asSubclass(Activity::class.java), i).setup().get()
    }

    /** Opens [layout]'s screen from [add], picks row [pos] of its [picker], types [rate] and saves it. */
    protected fun rate(add: Activity, layout: Int, picker: Int, pos: Int, rate: String) {
        click(add, layout)
        val screen = open(add)
        screen.findViewById<PickerView>(picker).setSelectedItemPosition(pos)
        screen.findViewById<EditText>(R.id.mEtRate).setText(rate)
        click(screen, R.id.mTvRightText)
        back(add, screen)
    }

    /** Hands the finished [child]'s result back to [from]. */
    protected fun back(from: Activity, child: Activity) {
        pause()
        assertTrue(child.javaClass.simpleName, child.isFinishing)
        shadowOf(from).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        idle()
    }
}

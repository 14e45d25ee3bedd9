package com.seldevo.invoice.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pages over a fixed array of fragments; the presenters fill every slot before the pager is set.
 */
class InvoiceViewPageAdapter(
    fm: FragmentManager,
    private val fragments: Array<out Fragment?>
) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = fragments[position]!!

    override fun getCount(): Int = fragments.size
}

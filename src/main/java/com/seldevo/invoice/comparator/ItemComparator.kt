/*
 * Orders items by description the same way as clients by name: uppercase with the default locale,
 * convert through Pinyin.toPinyin with an empty separator, then compare the resulting strings.
 */
package com.seldevo.invoice.comparator

import com.seldevo.invoice.db.Item
import com.github.promeg.pinyinhelper.Pinyin
import java.util.Comparator
import java.util.Locale

class ItemComparator : Comparator<Item> {
    override fun compare(o1: Item?, o2: Item?): Int {
        val pinYin1 = Pinyin.toPinyin(o1?.description?.uppercase(Locale.getDefault()), "")
        val pinYin2 = Pinyin.toPinyin(o2?.description?.uppercase(Locale.getDefault()), "")
        return pinYin1.compareTo(pinYin2)
    }
}

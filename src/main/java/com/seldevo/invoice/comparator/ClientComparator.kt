/*
 * Orders clients by name: each name is uppercased with the default locale, converted with
 * Pinyin.toPinyin using no separator, and the results are compared as plain strings.
 */
package com.seldevo.invoice.comparator

import com.seldevo.invoice.db.Client
import com.github.promeg.pinyinhelper.Pinyin
import java.util.Comparator
import java.util.Locale

class ClientComparator : Comparator<Client>{
    override fun compare(o1: Client?, o2: Client?): Int {
        val pinYin1 = Pinyin.toPinyin(o1?.name?.uppercase(Locale.getDefault()), "")
        val pinYin2 = Pinyin.toPinyin(o2?.name?.uppercase(Locale.getDefault()), "")
        return pinYin1.compareTo(pinYin2)
    }
}

/*
 * For each usage counter in ConfigStorage, checks that SubscribeUtil's gate sends a user to the
 * subscribe screen once the count reaches its free allowance. It also checks that a subscriber is
 * never sent. Each Triple pairs a counter bump, the gate checks that read that counter, and the
 * allowance.
 */
package com.seldevo.invoice.data

import com.seldevo.invoice.AppTest
import com.seldevo.invoice.utils.SubscribeUtil
import com.seldevo.invoice.utils.storage.ConfigStorage
import org.junit.Assert.assertEquals
import org.junit.Test

class SubscribeLimitTest : AppTest() {

    @Test
    fun countersSendToSubscribeAtTheirLimits() {
        // counter, checks, free uses
        val limits = listOf(
            Triple(ConfigStorage::saveCreateInvNum, listOf(SubscribeUtil::toSubsForCreateInv, SubscribeUtil::toSubsForInvOperate), 2),
            Triple(ConfigStorage::saveCreateEstNum, listOf(SubscribeUtil::toSubsForCreateEst), 2),
            Triple(ConfigStorage::saveCreateClientNum, listOf(SubscribeUtil::toSubsForCreateClient), 3),
            Triple(ConfigStorage::saveCreateItemNum, listOf(SubscribeUtil::toSubsForCreateItem), 5),
            Triple(ConfigStorage::saveEstToInvNum, listOf(SubscribeUtil::toSubsForEst2Inv), 2))
        for ((count, checks, free) in limits) {
            // n = 0 checks before any bump, then each n bumps once and checks. With an allowance
            // of 2 this gives false, false, true, true. distinct().single() also requires every
            // check in a group to agree.
            val seen = (0..free + 1).map { n ->
                if (n > 0) count()
                checks.map { it() }.distinct().single()
            }
            // Below the limit: free; at and past it: to the subscribe screen.
            assertEquals(List(free) { false } + listOf(true, true), seen)
        }
        // The invoice counter was bumped 3 times against an allowance of 2. The count left is
        // reported as 0, not -1.
        assertEquals(0, SubscribeUtil.canCreateInvNum())

        // A subscriber is never sent there; set here by the test only.
        SubscribeUtil.mSubscribe.value = true
        // 6 is the total number of checks across all five groups: 2 for invoices plus one each for
        // the rest.
        assertEquals(List(6) { false }, limits.flatMap { it.second }.map { it() })
    }
}

/*
 * Checks the list queries for estimates, clients and items, building the data through the helpers
 * and comparing the results by name. The estimate test filters by status, by an upper date bound
 * and by a client-name key. The second test covers the client and item lists: their sort order,
 * the letter sidebar, looking up a letter's position in the list, and search.
 */
package com.seldevo.invoice.data

import com.seldevo.invoice.AppTest
import com.seldevo.invoice.db.Client
import com.seldevo.invoice.db.Invoice
import com.seldevo.invoice.db.Item
import com.seldevo.invoice.helper.AddEstimatesHelper
import com.seldevo.invoice.helper.ClientsHelper
import com.seldevo.invoice.helper.EstimatesHelper
import com.seldevo.invoice.helper.ItemHelper
import org.junit.Assert.assertEquals
import org.junit.Test

class ListsTest : AppTest() {

    @Test
    fun estimatesByStatusAndClientKey() {
        // Five estimates, each with its own status. The last one has no client name, so sorting
        // and filtering must handle null.
        for ((name, status) in listOf("Carl" to Invoice.PENDING, "Cara" to Invoice.ACCEPTED, "Dora" to Invoice.PENDING,
                "Eve" to Invoice.CLOSED, null to Invoice.REJECTED)) {
            AddEstimatesHelper.createEstimate(Invoice().apply { type = Invoice.ESTIMATES; clientName = name; estStatus = status })
        }
        fun names(list: List<Invoice>?) = list?.map { it.clientName }
        // The upper date bound used by every query. The first assertion shows it is wide enough to
        // return all five estimates.
        val to = 99991231
        // Newest first.
        assertEquals(listOf(null, "Eve", "Dora", "Cara", "Carl"), names(EstimatesHelper.obtainAllEstimate(0, to, null)))
        // An empty key filters the same as null. Pending holds only the two PENDING estimates.
        assertEquals(listOf("Dora", "Carl"), names(EstimatesHelper.obtainPendingEstimate(0, to, "")))
        // Done here covers ACCEPTED, CLOSED and REJECTED, but not PENDING.
        assertEquals(listOf(null, "Eve", "Cara"), names(EstimatesHelper.obtainDoneEstimate(0, to, null)))
        // The key matches the start of the client name, in any case.
        assertEquals(listOf("Carl"), names(EstimatesHelper.obtainPendingEstimate(0, to, "cA")))
        assertEquals(listOf("Cara"), names(EstimatesHelper.obtainDoneEstimate(0, to, "CAR")))
        // The newest estimate's date. A bound one below it returns nothing, since all estimates
        // were made in this run.
        val today = EstimatesHelper.obtainAllEstimates()!![0].date
        assertEquals(emptyList<String>(), names(EstimatesHelper.obtainPendingEstimate(0, today - 1, null)))
    }

    @Test
    fun clientsAndItemsSortedIntoSidebarAndSearched() {
        // Mixed case, a name starting with a digit and a name in Chinese characters, to test
        // sorting and sidebar letters.
        for (name in listOf("bob", "Alice", "张伟", "alan", "2 Go")) ClientsHelper.saveClient(Client().apply { this.name = name })
        // The digit-led name comes first and case is ignored (alan before Alice). The Chinese name
        // sorts last.
        assertEquals(listOf("2 Go", "alan", "Alice", "bob", "张伟"), ClientsHelper.obtainClients().map { it.name })
        val bar = ClientsHelper.obtainSidebarList()
        // Four letters padded to 27: 11 blanks before, 12 after.
        assertEquals(listOf("2", "A", "B", "Z"), bar.subList(11, 15))
        // 27 slots with 4 letters used leaves 23 blank strings. The Chinese name is listed under
        // "Z".
        assertEquals(listOf(27, 23), listOf(bar.size, bar.count { it.isEmpty() }))
        // Each letter maps to the index of its first client in the sorted list: bob at 3, the
        // Chinese name at 4. A letter with no client gives -1.
        assertEquals(listOf(3, 4, -1), listOf("B", "Z", "Q").map { ClientsHelper.getContentPosition(it) })
        // Client search ignores case. It also matches inside the name, since "伟" is the name's
        // second character.
        assertEquals(listOf("alan", "Alice"), ClientsHelper.searchClients("AL").map { it.name })
        assertEquals(listOf("张伟"), ClientsHelper.searchClients("伟").map { it.name })

        ItemHelper.obtainAllItem()
        for (name in listOf("bolt", "Apple", "axe", "Cog")) ItemHelper.saveItem(Item().apply { description = name })
        // The same order rule as clients: case is ignored, so axe sits between Apple and bolt.
        assertEquals(listOf("Apple", "axe", "bolt", "Cog"), ItemHelper.obtainAllItem().map { it.description })
        assertEquals(listOf("A", "B", "C"), ItemHelper.obtainSidebarList().filter { it.isNotEmpty() })
        // Positions in the sorted item list: bolt at 2, Cog at 3, and -1 for a letter with no
        // item.
        assertEquals(listOf(2, 3, -1), listOf("B", "C", "D").map { ItemHelper.getContentPosition(it) })
        // Item search is a case-sensitive substring match; an empty key reloads them all.
        assertEquals(listOf("bolt", "Cog"), ItemHelper.searchItems("o").map { it.description })
        assertEquals(listOf("Apple"), ItemHelper.searchItems("A").map { it.description })
        assertEquals(4, ItemHelper.searchItems("").size)
    }
}

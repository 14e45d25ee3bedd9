/*
 * Runs the invoice page's own script in Rhino against a minimal DOM and checks the HTML the page
 * writes. page() builds a fresh scope for each call, evaluates the script and then each call
 * string in order, and returns the page element's innerHTML. Each test drives it with the calls
 * the app makes.
 */
package com.seldevo.invoice.document

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.mozilla.javascript.Context
import java.io.File

/** The invoice page (assets/dist/index.html): its own script, run with the calls the app makes. */
class PageTest {

    /** The page's HTML after [calls], with just the two elements and the document it writes to. */
    private fun page(vararg calls: String): String {
        // Only the text between the first <script> and the first </script> after it is run;
        // Kotlin's substringAfter returns the whole file if no <script> tag is found.
        val script = File("src/main/assets/dist/index.html").readText().substringAfter("<script>").substringBefore("</script>")
        val cx = Context.enter()
        try {
            val scope = cx.initStandardObjects()
            cx.evaluateString(scope, "var els = {page: {style: {}}, eb: {style: {}}};" +
                "var document = {getElementById: function (id) { return els[id]; }, documentElement: {}};", "dom", 1, null)
            (listOf(script) + calls).forEach { cx.evaluateString(scope, it, "page", 1, null) }
            return Context.toString(cx.evaluateString(scope, "els.page.innerHTML", "page", 1, null))
        } finally {
            Context.exit()
        }
    }

    @Test
    fun lineShowsTheDiscountAndTaxTheAppHandsOver() {
        val line = """{description: "Paint", qty: "12", rate: "$4.25", amount: "$48.00", discount: "-$3.00",
            discountPercentage: "5.88%", tax: "$0.00", taxPercentage: "0%"}"""
        val html = page("app.preView({items: [$line]})")
        assertTrue(html, html.contains("Discount -$3.00 (5.88%)"))
        assertTrue(html, !html.contains("Tax $0.00"))
    }

    @Test
    fun labelsFollowTheLanguageTheAppSets() {
        val billTo = listOf("fr", "jp", "tw", "sp", "po", "xx").map { code ->
            Regex("Bill To|Facturer à|請求先|帳單收件人|Facturar a|Faturar para").find(page("app.setLang(\"$code\")"))!!.value
        }
        // xx is not a known code, so the page falls back to the English label.
        assertEquals(listOf("Facturer à", "請求先", "帳單收件人", "Facturar a", "Faturar para", "Bill To"), billTo)
    }
}

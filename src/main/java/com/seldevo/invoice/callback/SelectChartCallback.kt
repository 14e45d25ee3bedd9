/*
 * One method that passes the picked ChartType value to the listener.
 */
package com.seldevo.invoice.callback

import com.seldevo.invoice.utils.contracts.ChartType

interface SelectChartCallback {
    fun selectChart(chart: ChartType)
}

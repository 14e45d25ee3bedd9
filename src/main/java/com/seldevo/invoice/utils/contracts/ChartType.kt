package com.seldevo.invoice.utils.contracts

/** desc is shown as the chart switch's label. */
enum class ChartType(val desc: String) {
    LINE("Line Chart"),
    HISTOGRAM("Histogram")
}

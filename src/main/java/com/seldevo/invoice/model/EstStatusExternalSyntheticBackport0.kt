/*
 * Empty public final class with no members or behavior.
 */
package com.seldevo.invoice.model

public final class EstStatusExternalSyntheticBackport0 {
}

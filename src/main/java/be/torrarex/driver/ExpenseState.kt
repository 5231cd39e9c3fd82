/*
 * Snapshot of the expense screen, replaced with a modified copy on each change in
 * ExpenseViewModel.
 */
package be.torrarex.driver

import be.torrarex.driver.data.ExpenseOptions

data class ExpenseState(
    val options: ExpenseOptions? = null,
    val loading: Boolean = false,
    val error: String? = null,
    val savedAmountCents: Int? = null,
    val signedOut: Boolean = false,
)

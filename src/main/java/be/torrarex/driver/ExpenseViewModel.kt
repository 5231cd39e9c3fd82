/*
 * Loads expense options when created and records expenses through DriverApi, publishing each
 * outcome as a new ExpenseState on a StateFlow. Each call first marks the state as loading. A
 * coroutine in viewModelScope then turns the result into options, an error message or a sign-out.
 * A successful save stores the saved amount and then calls load, so loading clears only after the
 * options refresh. Unauthorized results clear the Session and set signedOut, and savedMessageSeen
 * resets the saved amount.
 */
package be.torrarex.driver

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import be.torrarex.driver.data.DriverApi
import be.torrarex.driver.data.ExpenseEntry
import be.torrarex.driver.data.ExpenseOptionsResult
import be.torrarex.driver.data.ExpenseSaveResult
import be.torrarex.driver.data.Session

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ExpenseViewModel(application: Application) : AndroidViewModel(application) {
    private val session = Session(application)
    private val api = DriverApi(session)
    private val _state = MutableStateFlow(ExpenseState())
    val state: StateFlow<ExpenseState> = _state.asStateFlow()

    init {
        // Runs in the constructor, so the first state anyone reads is already marked as loading.
        load()
    }

    fun load() {
        // Clears error and signedOut so a retry starts fresh. Options are kept, so the screen
        // still has them while reloading.
        _state.value = _state.value.copy(loading = true, error = null, signedOut = false)
        viewModelScope.launch {
            when (val result = api.expenseOptions()) {
                is ExpenseOptionsResult.Success -> _state.value = _state.value.copy(
                    options = result.options,
                    loading = false,
                )
                ExpenseOptionsResult.Unauthorized -> signOut()
                ExpenseOptionsResult.Failure -> _state.value = _state.value.copy(
                    loading = false,
                    error = text(R.string.error_load_vehicles),
                )
            }
        }
    }

    fun save(entry: ExpenseEntry) {
        // Clearing savedAmountCents first means an amount left from an earlier save cannot appear
        // as this save's result.
        _state.value = _state.value.copy(
            loading = true,
            error = null,
            savedAmountCents = null,
        )
        viewModelScope.launch {
            when (val result = api.recordExpense(entry)) {
                is ExpenseSaveResult.Saved -> {
                    _state.value = _state.value.copy(savedAmountCents = result.amountCents)
                    // loading stays true here. The reload clears it and keeps savedAmountCents,
                    // because load leaves savedAmountCents alone.
                    load()
                }
                is ExpenseSaveResult.Refused -> _state.value = _state.value.copy(
                    loading = false,
                    error = result.message ?: text(R.string.error_expense_refused),
                )
                ExpenseSaveResult.Unauthorized -> signOut()
                ExpenseSaveResult.Failure -> _state.value = _state.value.copy(
                    loading = false,
                    error = text(R.string.error_expense_offline),
                )
            }
        }
    }

    fun savedMessageSeen() {
        _state.value = _state.value.copy(savedAmountCents = null)
    }

    private fun text(id: Int): String = getApplication<Application>().getString(id)

    /**
     * Only loading and signedOut change here. Options and savedAmountCents keep their previous
     * values.
     */
    private fun signOut() {
        session.clear()
        _state.value = _state.value.copy(loading = false, signedOut = true)
    }
}

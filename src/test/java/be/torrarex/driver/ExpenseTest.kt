package be.torrarex.driver

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import java.text.NumberFormat
import java.util.Currency
import org.junit.Assert.assertEquals
import org.junit.Test

class ExpenseTest : AppTest() {
    private val expenses get() = stub.state.getJSONArray("expenses")

    private fun euros(cents: Int) = NumberFormat.getCurrencyInstance(appLocale())
        .apply { currency = Currency.getInstance("EUR") }
        .format(cents / 100.0)

    private fun openExpenses() {
        signedIn()
        click(text(R.string.rides_expenses))
        waitFor(text(R.string.expense_vehicle))
    }

    @Test
    fun fillUpSendsQuantityAndPriceAndShowsTheServersAmount() {
        openExpenses()
        type(text(R.string.expense_liters), "40,5")
        type(text(R.string.expense_price_per_liter), "1,8")
        type(text(R.string.expense_odometer), "123456")
        waitFor(text(R.string.expense_total, euros(7290)))
        tap(text(R.string.expense_save))
        waitFor(text(R.string.expense_saved, euros(7290)))
        val saved = expenses.getJSONObject(expenses.length() - 1)
        assertEquals(40.5 * 1.8, saved.getDouble("quantity") * saved.getDouble("unit_price"), 1e-9)
        assertEquals(123456, saved.getInt("odometer_km"))
        assertEquals(7290, saved.getInt("amount_cents"))
        waitFor("1-ABC-123 · Carburant · ${euros(7290)}")
    }

    @Test
    fun plainExpenseForTheOtherCompanysVehicle() {
        openExpenses()
        tap("1-ABC-123 · Minibus (Shuttle Nord)")
        click("2-XYZ-789 (Navette Sud)")
        waitFor("Parking")
        type(text(R.string.expense_amount), "12,5")
        // The typed amount is no total for a fill-up type left without quantity and price.
        tap("2-XYZ-789 (Navette Sud)")
        click("1-ABC-123 · Minibus (Shuttle Nord)")
        compose.onNodeWithText(text(R.string.expense_save)).assertIsNotEnabled()
        tap("1-ABC-123 · Minibus (Shuttle Nord)")
        click("2-XYZ-789 (Navette Sud)")
        tap(text(R.string.expense_save))
        waitFor(text(R.string.expense_saved, euros(1250)))
        waitFor("2-XYZ-789 · Parking · ${euros(1250)}")
    }

    @Test
    fun refusedOrOfflineSaveShowsWhy() {
        openExpenses()
        compose.onNodeWithText(text(R.string.expense_date)).performTextReplacement("hier")
        type(text(R.string.expense_liters), "10")
        type(text(R.string.expense_price_per_liter), "2")
        tap(text(R.string.expense_save))
        waitFor("La date doit être au format AAAA-MM-JJ.")
        goOffline()
        tap(text(R.string.expense_save))
        waitFor(text(R.string.error_expense_offline))
    }

    @Test
    fun optionsThatCannotLoadShowTheErrorAndBackReturns() {
        signedIn()
        goOffline()
        click(text(R.string.rides_expenses))
        waitFor(text(R.string.error_load_vehicles))
        click(text(R.string.expenses_back))
        waitFor(text(R.string.rides_title))
    }

    @Test
    fun revokedTokenSignsOutToTheLoginScreen() {
        signedIn()
        revokeTokens()
        click(text(R.string.rides_expenses))
        waitFor(text(R.string.login_button))
        // Signing in again opens the rides; a later refusal on the expense screen signs out again.
        logIn()
        waitFor("TRX-1001")
        click(text(R.string.rides_expenses))
        waitFor(text(R.string.expense_vehicle))
        revokeTokens()
        type(text(R.string.expense_liters), "10")
        type(text(R.string.expense_price_per_liter), "2")
        tap(text(R.string.expense_save))
        waitFor(text(R.string.login_button))
    }
}

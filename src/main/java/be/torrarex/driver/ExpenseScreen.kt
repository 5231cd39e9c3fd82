/*
 * Shows a driver's expense entry screen built with Jetpack Compose: a title row with a back
 * button, then a loading or error text, a notice that nothing can be entered, or the entry form.
 * The form keeps its field text in remembered state. On every recomposition it works out the
 * chosen vehicle, the types of that vehicle's company and the amount to preview, and it passes an
 * ExpenseEntry to onSave. When state reports a saved amount, the form keeps a local copy, clears
 * the amount fields and calls onSavedSeen. Picker draws the id-based dropdowns, number reads
 * decimals typed with a comma or a dot, and euros formats amounts in EUR.
 */
package be.torrarex.driver

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import be.torrarex.driver.data.ExpenseEntry
import be.torrarex.driver.data.ExpenseOptions

import java.text.NumberFormat
import java.time.LocalDate
import java.util.Currency

@Composable
fun ExpenseScreen(
    state: ExpenseState,
    onSave: (ExpenseEntry) -> Unit,
    onSavedSeen: () -> Unit,
    onBack: () -> Unit,
) {
    val options = state.options
    Column(
        modifier = Modifier
            .fillMaxSize()
            .safeDrawingPadding()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text(stringResource(R.string.expenses_title), style = MaterialTheme.typography.headlineSmall)
            TextButton(onClick = onBack) { Text(stringResource(R.string.expenses_back)) }
        }
        when {
            // A null options value means the options are still loading or could not be loaded, and
            // a present error is shown in place of the loading text.
            options == null -> {
                val message = state.error ?: stringResource(R.string.expenses_loading)
                val color = if (state.error != null) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface
                Text(message, color = color)
            }
            // Requiring at least one vehicle and one type here is what lets ExpenseForm call
            // vehicles.first() without throwing.
            options.vehicles.isEmpty() || options.types.isEmpty() ->
                Text(stringResource(R.string.expenses_unavailable))
            else -> ExpenseForm(options, state, onSave, onSavedSeen)
        }
    }
}

@Composable
private fun ExpenseForm(
    options: ExpenseOptions,
    state: ExpenseState,
    onSave: (ExpenseEntry) -> Unit,
    onSavedSeen: () -> Unit,
) {
    var vehicleId by remember { mutableStateOf(options.vehicles.first().id) }
    var typeId by remember { mutableStateOf<Int?>(null) }
    // The date is kept as ISO text such as 2024-03-09 and is sent trimmed, without any parsing.
    var spentOn by remember { mutableStateOf(LocalDate.now().toString()) }
    var quantity by remember { mutableStateOf("") }
    var unitPrice by remember { mutableStateOf("") }
    var total by remember { mutableStateOf("") }
    var odometer by remember { mutableStateOf("") }
    var note by remember { mutableStateOf("") }
    // Kept here, because onSavedSeen clears savedAmountCents in the same composition that shows it.
    var savedCents by remember { mutableStateOf<Int?>(null) }

    val vehicle = options.vehicles.firstOrNull { it.id == vehicleId } ?: options.vehicles.first()
    // This list can be empty even though options.types is not, and then type is null, the type
    // picker is hidden and Save stays disabled.
    val types = options.types.filter { it.companyId == vehicle.companyId }
    val type = types.firstOrNull { it.id == typeId } ?: types.firstOrNull()
    // Company names are added to vehicle labels only when the vehicles belong to more than one
    // company.
    val multiCompany = options.vehicles.map { it.companyId }.distinct().size > 1

    // This runs during composition and clears only the amount fields, keeping vehicle, type and
    // date, and it runs again on every recomposition until savedAmountCents is null.
    if (state.savedAmountCents != null) {
        savedCents = state.savedAmountCents
        quantity = ""
        unitPrice = ""
        total = ""
        odometer = ""
        note = ""
        onSavedSeen()
    }

    val quantityValue = number(quantity)
    val unitPriceValue = number(unitPrice)
    // The amount is quantity times unit price for quantity types: "40,5" and "1,8" give 72.9.
    // Other types use the typed total. If either factor is missing for a quantity type, there is
    // no amount.
    val amount = if (type?.hasQuantity == true) {
        if (quantityValue != null && unitPriceValue != null) quantityValue * unitPriceValue else null
    } else {
        // For example, " 12,50 " gives 12.5, and a blank or unreadable total gives null, which
        // hides the preview and disables Save.
        number(total)
    }

    // Choosing a vehicle resets typeId, so a type id from another company is not kept and the new
    // company's first type is used.
    Picker(
        stringResource(R.string.expense_vehicle),
        options.vehicles.map { it.id to (it.label + if (multiCompany) " (${it.company})" else "") },
        vehicle.id, { vehicleId = it; typeId = null },
    )
    if (type != null) {
        Picker(
            stringResource(R.string.expense_type),
            types.map { it.id to it.name },
            type.id, { typeId = it },
        )
    }
    OutlinedTextField(
        value = spentOn,
        onValueChange = { spentOn = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(stringResource(R.string.expense_date)) },
        singleLine = true,
    )

    // Text typed into the hidden fields stays in state when the type changes, but the entry reads
    // only the fields of the current kind of type.
    if (type?.hasQuantity == true) {
        OutlinedTextField(
            value = quantity,
            onValueChange = { quantity = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.expense_liters)) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Decimal,
            ),
            singleLine = true,
        )
        OutlinedTextField(
            value = unitPrice,
            onValueChange = { unitPrice = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.expense_price_per_liter)) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Decimal,
            ),
            singleLine = true,
        )
        OutlinedTextField(
            value = odometer,
            onValueChange = { odometer = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.expense_odometer)) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
            ),
            singleLine = true,
        )
    } else {
        OutlinedTextField(
            value = total,
            onValueChange = { total = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.expense_amount)) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Decimal,
            ),
            singleLine = true,
        )
    }
    OutlinedTextField(
        value = note,
        onValueChange = { note = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(stringResource(R.string.expense_notes)) },
    )

    if (amount != null) {
        Text(
            stringResource(R.string.expense_total, euros(amount)),
            style = MaterialTheme.typography.titleMedium,
        )
    }
    if (state.error != null) Text(state.error, color = MaterialTheme.colorScheme.error)
    // A local val is needed because a delegated var cannot be smart-cast to non-null.
    val saved = savedCents
    if (saved != null) {
        // Cents are divided by 100, so 7290 is shown as 72.90 euros.
        Text(stringResource(R.string.expense_saved, euros(saved / 100.0)))
    }
    // type!! depends on enabled requiring a non-null type. The old confirmation is cleared before
    // saving. Quantity types send quantity, unit price and odometer with a null amount, and other
    // types send only the parsed total. An odometer such as "12 345" does not parse and is sent as
    // null.
    Button(
        onClick = {
            val selectedType = type!!
            val fillUp = selectedType.hasQuantity
            savedCents = null
            onSave(
                ExpenseEntry(
                    vehicleId = vehicle.id,
                    typeId = selectedType.id,
                    spentOn = spentOn.trim(),
                    quantity = if (fillUp) quantityValue else null,
                    unitPrice = if (fillUp) unitPriceValue else null,
                    amount = if (fillUp) null else number(total),
                    odometerKm = if (fillUp) odometer.trim().toIntOrNull() else null,
                    notes = note.trim().ifBlank { null },
                ),
            )
        },
        modifier = Modifier.fillMaxWidth(),
        enabled = !state.loading && type != null && amount != null && amount > 0,
    ) {
        // While state.loading is true, the label switches to the saving text, and the button is
        // also disabled by the enabled check above.
        Text(
            stringResource(
                if (state.loading) R.string.expense_saving else R.string.expense_save,
            ),
        )
    }

    // Each recent expense is shown as one line joining its date, plate, type and amount, with
    // amountCents converted to euros.
    if (options.recent.isNotEmpty()) {
        Text(
            stringResource(R.string.expense_recent),
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(top = 16.dp),
        )
        options.recent.forEach { expense ->
            Text("${expense.spentOn} · ${expense.plate} · ${expense.type} · ${euros(expense.amountCents / 100.0)}")
        }
    }
}

/**
 * Choices are id and name pairs, and the open flag belongs to each Picker, so the two dropdowns
 * open separately.
 */
@Composable
private fun Picker(
    label: String,
    choices: List<Pair<Int, String>>,
    selected: Int,
    onSelect: (Int) -> Unit,
) {
    var open by remember { mutableStateOf(false) }
    Column {
        Text(label, style = MaterialTheme.typography.labelMedium)
        OutlinedButton(onClick = { open = true }, modifier = Modifier.fillMaxWidth()) {
            // If the selected id is not among the choices, the button shows empty text.
            Text(choices.firstOrNull { it.first == selected }?.second.orEmpty())
        }
        // A tap closes the menu before the id is passed to onSelect.
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            choices.forEach { (id, name) ->
                DropdownMenuItem(text = { Text(name) }, onClick = {
                    open = false
                    onSelect(id)
                })
            }
        }
    }
}

/**
 * Commas become dots, so "1,8" gives 1.8, but "1.234,5" becomes "1.234.5" and gives null, as does
 * blank input.
 */
private fun number(value: String): Double? = value.trim().replace(',', '.').toDoubleOrNull()

/**
 * The currency is always set to EUR, while separators and symbol placement follow appLocale(), and
 * a new formatter is built on each call.
 */
private fun euros(amount: Double): String =
    NumberFormat.getCurrencyInstance(appLocale()).apply {
        currency = Currency.getInstance("EUR")
    }.format(amount)

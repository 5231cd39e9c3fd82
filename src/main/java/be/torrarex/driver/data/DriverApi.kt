/*
 * Wraps each Driver API endpoint in a suspend function that builds its request through request(),
 * runs it on the shared OkHttp client inside Dispatchers.IO because execute() blocks, and maps the
 * HTTP status and JSON reply onto a sealed result type. Every request carries the JSON Accept
 * header and the app language, and it carries a bearer token when the session holds one. The
 * private toRide, toExpenseOptions and optText extensions turn the server's "data" objects into
 * model classes. Wherever 401 is mapped, it is tested before the other outcomes so that it is
 * never reported as a plain failure.
 */
package be.torrarex.driver.data

import be.torrarex.driver.appLanguage
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject

/** Thin HTTP client over the Driver API. */
class DriverApi(private val session: Session) {

    /**
     * The reply is parsed as JSON before the status is checked, because both the token and the
     * error text come from the body. Any unsuccessful status, 401 included, becomes Failure with a
     * message, since login has no Unauthorized outcome.
     */
    suspend fun login(email: String, password: String, deviceName: String): LoginResult =
        withContext(Dispatchers.IO) {
            val body = JSONObject()
                .put("email", email)
                .put("password", password)
                .put("device_name", deviceName)

            try {
                client.newCall(request("token").post(body.toString().toRequestBody(JSON)).build())
                    .execute()
                    .use { response ->
                        val payload = JSONObject(response.body.string())
                        if (response.isSuccessful) {
                            // The token sits at data.token and is only returned; request() sends
                            // whatever token the session holds.
                            LoginResult.Success(payload.getJSONObject("data").getString("token"))
                        } else {
                            // The first error on the e-mail field, else the server's general message.
                            LoginResult.Failure(
                                payload.optJSONObject("errors")
                                    ?.optJSONArray("email")
                                    ?.optString(0)
                                    ?: payload.optString("message"),
                            )
                        }
                    }
            } catch (_: IOException) {
                // A null message means no reply came back at all, for example a timeout or no
                // connection. This sets it apart from a refusal that has text.
                LoginResult.Failure(null)
            }
        }

    suspend fun rides(): RidesResult = withContext(Dispatchers.IO) {
        try {
            client.newCall(request("rides").get().build()).execute().use { response ->
                when {
                    // 401 has to come before the isSuccessful test, because it is unsuccessful too
                    // and would otherwise end up as a generic Failure.
                    response.code == 401 -> RidesResult.Unauthorized
                    // rides() keeps a diagnostic text, so a 503 reply gives Failure("HTTP 503").
                    !response.isSuccessful -> RidesResult.Failure("HTTP ${response.code}")
                    else -> {
                        val rideList = JSONObject(response.body.string()).getJSONArray("data")
                        // Rides keep the server's order. One malformed ride throws JSONException
                        // and fails the whole list instead of dropping that entry.
                        RidesResult.Success(List(rideList.length()) { i -> rideList.getJSONObject(i).toRide() })
                    }
                }
            }
        } catch (e: IOException) {
            // The text starts with the exception's simple class name, followed by its message.
            RidesResult.Failure("${e.javaClass.simpleName}: ${e.message}")
        } catch (e: JSONException) {
            // This is the only call here that catches JSONException, so a reply that lacks a
            // required ride field becomes a Failure starting with "JSON: ".
            RidesResult.Failure("JSON: ${e.message}")
        }
    }

    /**
     * The POST body is empty JSON, so the path alone names the ride. On success the server's
     * updated ride replaces any guess about its new status.
     */
    suspend fun advance(rideId: String): AdvanceResult = withContext(Dispatchers.IO) {
        try {
            client.newCall(
                request("rides/$rideId/advance")
                    .post("".toRequestBody(JSON))
                    .build(),
            ).execute().use {
                when {
                    it.code == 401 -> AdvanceResult.Unauthorized
                    !it.isSuccessful -> AdvanceResult.Failure
                    else -> AdvanceResult.Success(
                        JSONObject(it.body.string()).getJSONObject("data").toRide(),
                    )
                }
            }
        } catch (_: IOException) {
            AdvanceResult.Failure
        }
    }

    /** Vehicles, expense types and recent expenses offered by the server. */
    suspend fun expenseOptions(): ExpenseOptionsResult = withContext(Dispatchers.IO) {
        try {
            client.newCall(request("expense-options").get().build()).execute().use { response ->
                when {
                    response.code == 401 -> ExpenseOptionsResult.Unauthorized
                    // Any status other than 401 and 2xx gives Failure with no detail, unlike
                    // rides().
                    !response.isSuccessful -> ExpenseOptionsResult.Failure
                    else -> ExpenseOptionsResult.Success(
                        JSONObject(response.body.string()).getJSONObject("data").toExpenseOptions(),
                    )
                }
            }
        } catch (_: IOException) {
            ExpenseOptionsResult.Failure
        }
    }

    /** Returns the saved amount in cents, or the server's refusal message. */
    suspend fun recordExpense(entry: ExpenseEntry): ExpenseSaveResult = withContext(Dispatchers.IO) {
        // Absent optional values are put as JSONObject.NULL because org.json's put(name, null)
        // removes the key, while NULL sends an explicit null for each field.
        val body = JSONObject()
            .put("vehicle_id", entry.vehicleId)
            .put("expense_type_id", entry.typeId)
            .put("spent_on", entry.spentOn)
            .put("quantity", entry.quantity ?: JSONObject.NULL)
            .put("unit_price", entry.unitPrice ?: JSONObject.NULL)
            .put("amount", entry.amount ?: JSONObject.NULL)
            .put("odometer_km", entry.odometerKm ?: JSONObject.NULL)
            .put("notes", entry.notes ?: JSONObject.NULL)

        try {
            client.newCall(request("expenses").post(body.toString().toRequestBody(JSON)).build())
                .execute()
                .use { response ->
                    when {
                        response.code == 401 -> ExpenseSaveResult.Unauthorized
                        // amount_cents is returned as the server gives it, as an integer of cents,
                        // for example 4550 for 45.50.
                        response.isSuccessful -> ExpenseSaveResult.Saved(
                            JSONObject(response.body.string()).getJSONObject("data").getInt("amount_cents"),
                        )
                        // A refusal names what the server will not take: say it plainly.
                        response.code == 404 || response.code == 422 ->
                            ExpenseSaveResult.Refused(refusal(response.body.string()))
                        else -> ExpenseSaveResult.Failure
                    }
                }
        } catch (_: IOException) {
            // Failure also covers every status other than 401, 2xx, 404 and 422, such as 500.
            ExpenseSaveResult.Failure
        }
    }

    /**
     * Takes the first message of the first field under "errors". For example,
     * {"errors":{"odometer_km":["Too low"]}} gives "Too low". Which field counts as first depends
     * on the order of the JSONObject key iterator.
     */
    private fun refusal(body: String): String? = runCatching {
        val errors = JSONObject(body).optJSONObject("errors")
        // A missing or empty errors object ends with null, and Refused then carries no text.
        val field = errors?.keys()?.asSequence()?.firstOrNull() ?: return@runCatching null
        // runCatching turns a body that is not JSON into null, so no parse error escapes.
        errors.optJSONArray(field)?.optString(0)
    }.getOrNull()

    /** Replies with the updated ride. */
    suspend fun addNote(rideId: String, note: String): NoteResult = withContext(Dispatchers.IO) {
        // The note is sent as given, and the reply is the whole updated ride, parsed by toRide.
        val body = JSONObject().put("note", note)

        try {
            client.newCall(
                request("rides/$rideId/note").post(body.toString().toRequestBody(JSON)).build(),
            ).execute().use { response ->
                when {
                    response.code == 401 -> NoteResult.Unauthorized
                    response.isSuccessful -> NoteResult.Success(
                        JSONObject(response.body.string()).getJSONObject("data").toRide(),
                    )
                    // 404 and 422 are the server deciding, not the network.
                    response.code == 404 || response.code == 422 ->
                        NoteResult.Refused(refusal(response.body.string()))
                    else -> NoteResult.Failure
                }
            }
        } catch (_: IOException) {
            NoteResult.Failure
        }
    }

    /**
     * Position replies have four outcomes: Unauthorized, RideOver for 404 or 422, Failed for other
     * errors, and Followed or NotFollowed as reported in data.followed.
     */
    suspend fun sendPosition(rideId: String, lat: Double, lng: Double): PositionResult =
        withContext(Dispatchers.IO) {
            val body = JSONObject().put("lat", lat).put("lng", lng)

            try {
                client.newCall(
                    request("rides/$rideId/position").post(body.toString().toRequestBody(JSON)).build(),
                ).execute().use { response ->
                    when {
                        response.code == 401 -> PositionResult.Unauthorized
                        // 404 and 422 are checked before the generic unsuccessful case, so they
                        // never show up as Failed.
                        response.code == 404 || response.code == 422 -> PositionResult.RideOver
                        !response.isSuccessful -> PositionResult.Failed
                        else -> {
                            val data = JSONObject(response.body.string()).getJSONObject("data")
                            if (data.getBoolean("followed")) PositionResult.Followed
                            else PositionResult.NotFollowed
                        }
                    }
                }
            } catch (_: IOException) {
                PositionResult.Failed
            }
        }

    /** Best effort: network errors are ignored. */
    suspend fun logout() {
        withContext(Dispatchers.IO) {
            try {
                // Only the call is needed, so close() frees the connection without reading the
                // body. The session token is not cleared here.
                client.newCall(request("token").delete().build()).execute().close()
            } catch (_: IOException) {
                // Ignored.
            }
        }
    }

    /**
     * Returns a builder so that each caller adds its own method and body. The path is appended as
     * is, so "rides/7/advance" depends on baseUrl ending with a slash, as the default does.
     */
    private fun request(path: String): Request.Builder {
        val builder = Request.Builder()
            .url("$baseUrl$path")
            .header("Accept", "application/json")
            // Language the server should answer in.
            .header("X-App-Language", appLanguage())

        // The token is read on every call, so setting or clearing it in the session applies to the
        // next request.
        session.token?.let { builder.header("Authorization", "Bearer $it") }

        return builder
    }

    /**
     * All calls share one client. A connect that takes over 10 seconds, or a read that takes over
     * 15, throws IOException, which each call maps to its failure outcome.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    /**
     * Every array and every field read with get* is required, so one missing key throws. A null or
     * blank vehicle description becomes null.
     */
    private fun JSONObject.toExpenseOptions(): ExpenseOptions = ExpenseOptions(
        vehicles = getJSONArray("vehicles").let { array ->
            (0 until array.length()).map { i ->
                val vehicle = array.getJSONObject(i)
                ExpenseVehicle(
                    id = vehicle.getInt("id"),
                    plate = vehicle.getString("plate"),
                    description = if (vehicle.isNull("description")) null else vehicle.optString("description").takeIf(String::isNotBlank),
                    companyId = vehicle.getInt("company_id"),
                    company = vehicle.getString("company"),
                )
            }
        },
        types = getJSONArray("types").let { array ->
            (0 until array.length()).map { i ->
                val type = array.getJSONObject(i)
                ExpenseType(
                    id = type.getInt("id"),
                    name = type.getString("name"),
                    companyId = type.getInt("company_id"),
                    hasQuantity = type.getBoolean("has_quantity"),
                )
            }
        },
        recent = getJSONArray("recent").let { array ->
            (0 until array.length()).map { i ->
                val expense = array.getJSONObject(i)
                RecentExpense(
                    spentOn = expense.getString("spent_on"),
                    plate = expense.getString("plate"),
                    type = expense.getString("type"),
                    amountCents = expense.getInt("amount_cents"),
                )
            }
        },
    )

    /**
     * getString, getInt and getBoolean fields are required, while optText fields become null when
     * they are missing, null or blank. customer_name uses optString, so a missing name gives "".
     * next_step_label is null when it is absent or null, and stops defaults to an empty list.
     */
    private fun JSONObject.toRide(): Ride = Ride(
        id = getString("id"),
        reference = getString("reference"),
        company = getString("company"),
        status = getString("status"),
        statusLabel = getString("status_label"),
        trackable = getBoolean("trackable"),
        nextStepLabel = if (isNull("next_step_label")) null else getString("next_step_label"),
        pickupAt = getString("pickup_at"),
        pickupAddress = getString("pickup_address"),
        dropoffAddress = getString("dropoff_address"),
        passengers = getInt("passengers"),
        customerName = optString("customer_name"),
        customerPhone = optText("customer_phone"),
        pickupMapsUrl = getString("pickup_maps_url"),
        dropoffMapsUrl = getString("dropoff_maps_url"),
        stops = optJSONArray("stops")?.let { array ->
            (0 until array.length()).map { i ->
                val stop = array.getJSONObject(i)
                // address and maps_url are required, and blank details become null.
                RideStop(stop.getString("address"), stop.optText("details"), stop.getString("maps_url"))
            }
        }.orEmpty(),
        transportAt = optText("transport_at"),
        flightNumber = optText("flight_number"),
        trainNumber = optText("train_number"),
        departingTo = optText("departing_to"),
        returningFrom = optText("returning_from"),
        luggage = getInt("luggage"),
        childSeats = getInt("child_seats"),
        pmr = optText("pmr"),
        notes = optText("notes"),
        internalNotes = optText("internal_notes"),
        drivers = getJSONArray("drivers").let { array ->
            (0 until array.length()).map { i ->
                val driver = array.getJSONObject(i)
                // A null or missing driver name shows as "?", and a null or missing plate becomes
                // null.
                RideDriver(
                    name = if (driver.isNull("name")) "?" else driver.getString("name"),
                    plate = if (driver.isNull("plate")) null else driver.getString("plate"),
                )
            }
        },
    )

    // Null, missing or blank values read as null.
    private fun JSONObject.optText(name: String): String? =
        if (isNull(name)) null else optString(name).takeIf(String::isNotBlank)

    /**
     * baseUrl is a getter, so the driver.api.url property is read again on every request.
     */
    companion object {
        private val JSON = "application/json".toMediaType()

        /** The server's address, a setting: the system property driver.api.url overrides it. */
        private val baseUrl: String
            get() = System.getProperty("driver.api.url", "https://shuttle-service.example/api/v1/driver/")
    }
}

/** Statuts de course considérés comme des départs. */
internal val DEPARTURE_STATUSES = setOf("confirmed", "assigned")

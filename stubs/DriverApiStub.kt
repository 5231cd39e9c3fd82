/*
 * Stand-in for the Driver API server, for runs and tests on this machine: not the real server.
 * A small HTTP server (the JDK's) that answers every call DriverApi makes. Its state lives in
 * memory, seeded from a JSON data file (accounts and tokens, rides, vehicles, expense types,
 * expenses); every answer is computed from that state and the request.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLEncoder
import java.time.LocalDate
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/** Each status's next one; a departure (confirmed, assigned) leads to on_the_way. */
private val NEXT = mapOf(
    "confirmed" to "on_the_way",
    "assigned" to "on_the_way",
    "on_the_way" to "on_site",
    "on_site" to "on_board",
    "on_board" to "completed",
)

/** Positions are taken while the driver is on the way or on the trip. */
private val TRACKABLE = setOf("on_the_way", "on_site", "on_board")

/** The customer follows the driver until being picked up. */
private val FOLLOWED = setOf("on_the_way", "on_site")

/** Per language: a status's label, and the label of the step that leads to it. */
private val LABELS = mapOf(
    "fr" to mapOf(
        "confirmed" to ("Confirmée" to ""), "assigned" to ("Assignée" to ""),
        "on_the_way" to ("En route" to "Partir"), "on_site" to ("Sur place" to "Arrivé sur place"),
        "on_board" to ("Client à bord" to "Client à bord"), "completed" to ("Terminée" to "Terminer"),
    ),
    "en" to mapOf(
        "confirmed" to ("Confirmed" to ""), "assigned" to ("Assigned" to ""),
        "on_the_way" to ("On the way" to "Leave"), "on_site" to ("On site" to "Arrived"),
        "on_board" to ("Passenger on board" to "Passenger on board"), "completed" to ("Completed" to "Finish"),
    ),
)

private val OPTIONAL_FIELDS = listOf(
    "customer_phone", "transport_at", "flight_number", "train_number", "departing_to",
    "returning_from", "pmr", "notes", "internal_notes",
)

class DriverApiStub(seed: File, port: Int = 0) {
    /** The whole state, as seeded and changed since. */
    val state = JSONObject(seed.readText())
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    /** The base address that DriverApi takes (its setting driver.api.url). */
    val url: String get() = "http://127.0.0.1:${server.address.port}/api/v1/driver/"

    init {
        server.createContext("/api/v1/driver/") { exchange ->
            val (code, body) = try {
                synchronized(state) { answer(exchange) }
            } catch (e: Exception) {
                500 to JSONObject().put("message", e.toString())
            }
            val bytes = body?.toString()?.toByteArray() ?: ByteArray(0)
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange): Pair<Int, JSONObject?> {
        val path = exchange.requestURI.path.removePrefix("/api/v1/driver/").split("/")
        val method = exchange.requestMethod
        val text = exchange.requestBody.readBytes().decodeToString()
        val body = if (text.isBlank()) JSONObject() else JSONObject(text)
        val lang = exchange.requestHeaders.getFirst("X-App-Language")?.takeIf { it in LABELS } ?: "fr"
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        if (path == listOf("token") && method == "POST") return login(body)
        val account = objects("accounts").firstOrNull { token != null && token in strings(it.getJSONArray("tokens")) }
            ?: return 401 to JSONObject().put("message", "Unauthenticated.")
        val email = account.getString("email")
        val ride = if (path.size == 3 && path[0] == "rides") {
            objects("rides").firstOrNull { it.getString("id") == path[1] && it.getString("driver") == email }
                ?: return 404 to JSONObject().put("message", "Course introuvable.")
        } else {
            null
        }
        return when {
            path == listOf("token") && method == "DELETE" -> {
                val tokens = account.getJSONArray("tokens")
                tokens.remove(strings(tokens).indexOf(token))
                204 to null
            }
            path == listOf("rides") && method == "GET" -> 200 to data(
                JSONArray(objects("rides").filter { it.getString("driver") == email }.map { rideJson(it, lang) }),
            )
            ride != null && path[2] == "advance" && method == "POST" -> {
                NEXT[ride.getString("status")]?.let { ride.put("status", it) }
                    ?: return 422 to refusal("status", "La course est terminée.")
                200 to data(rideJson(ride, lang))
            }
            ride != null && path[2] == "note" && method == "POST" -> {
                val note = body.optString("note").trim()
                if (note.isEmpty()) return 422 to refusal("note", "La note est vide.")
                ride.put("notes", ride.optString("notes").let { if (it.isBlank()) note else "$it\n$note" })
                200 to data(rideJson(ride, lang))
            }
            ride != null && path[2] == "position" && method == "POST" -> {
                val status = ride.getString("status")
                if (status !in TRACKABLE) return 422 to refusal("ride", "La course n'est plus suivie.")
                val position = JSONObject().put("lat", body.getDouble("lat")).put("lng", body.getDouble("lng"))
                state.getJSONArray("positions").put(position.put("ride_id", ride.getString("id")))
                200 to data(JSONObject().put("followed", status in FOLLOWED))
            }
            path == listOf("expense-options") && method == "GET" -> 200 to data(expenseOptions(account))
            path == listOf("expenses") && method == "POST" -> recordExpense(account, body)
            else -> 404 to JSONObject().put("message", "Not found.")
        }
    }

    private fun login(body: JSONObject): Pair<Int, JSONObject?> {
        val account = objects("accounts").firstOrNull {
            it.getString("email").equals(body.optString("email"), ignoreCase = true) &&
                it.getString("password") == body.optString("password")
        } ?: return 422 to refusal("email", "Ces identifiants ne correspondent à aucun compte.")
        val token = UUID.randomUUID().toString()
        account.getJSONArray("tokens").put(token)
        return 200 to data(JSONObject().put("token", token))
    }

    private fun rideJson(ride: JSONObject, lang: String): JSONObject {
        val json = JSONObject(ride.toString())
        json.remove("driver")
        val status = ride.getString("status")
        json.put("status_label", LABELS.getValue(lang).getValue(status).first)
        json.put("next_step_label", NEXT[status]?.let { LABELS.getValue(lang).getValue(it).second } ?: JSONObject.NULL)
        json.put("trackable", status in TRACKABLE)
        json.put("pickup_maps_url", maps(ride.getString("pickup_address")))
        json.put("dropoff_maps_url", maps(ride.getString("dropoff_address")))
        val stops = ride.optJSONArray("stops") ?: JSONArray()
        json.put("stops", JSONArray(objects(stops).map { JSONObject(it.toString()).put("maps_url", maps(it.getString("address"))) }))
        for (field in OPTIONAL_FIELDS) if (!json.has(field)) json.put(field, JSONObject.NULL)
        return json
    }

    private fun vehicles(account: JSONObject): List<JSONObject> {
        val ids = strings(account.getJSONArray("vehicles"))
        return objects("vehicles").filter { it.getString("id") in ids }
    }

    private fun expenseOptions(account: JSONObject): JSONObject {
        val vehicles = vehicles(account)
        val companies = vehicles.map { it.getInt("company_id") }.toSet()
        val recent = objects("expenses").filter { it.getString("driver") == account.getString("email") }
            .sortedByDescending { it.getString("spent_on") }.take(10).map { expense ->
                JSONObject()
                    .put("spent_on", expense.getString("spent_on"))
                    .put("plate", objects("vehicles").first { it.getInt("id") == expense.getInt("vehicle_id") }.getString("plate"))
                    .put("type", objects("expense_types").first { it.getInt("id") == expense.getInt("expense_type_id") }.getString("name"))
                    .put("amount_cents", expense.getInt("amount_cents"))
            }
        return JSONObject()
            .put("vehicles", JSONArray(vehicles.map { vehicle ->
                JSONObject(vehicle.toString()).put("company", company(vehicle.getInt("company_id")))
            }))
            .put("types", JSONArray(objects("expense_types").filter { it.getInt("company_id") in companies }))
            .put("recent", JSONArray(recent))
    }

    private fun recordExpense(account: JSONObject, body: JSONObject): Pair<Int, JSONObject?> {
        val vehicle = vehicles(account).firstOrNull { it.getInt("id") == body.optInt("vehicle_id") }
            ?: return 404 to refusal("vehicle_id", "Ce véhicule ne vous est pas attribué.")
        val type = objects("expense_types").firstOrNull {
            it.getInt("id") == body.optInt("expense_type_id") && it.getInt("company_id") == vehicle.getInt("company_id")
        } ?: return 422 to refusal("expense_type_id", "Ce type de dépense n'existe pas pour ce véhicule.")
        val spentOn = runCatching { LocalDate.parse(body.optString("spent_on")) }.getOrNull()
            ?: return 422 to refusal("spent_on", "La date doit être au format AAAA-MM-JJ.")
        val amount = if (type.getBoolean("has_quantity")) {
            body.optDouble("quantity") * body.optDouble("unit_price")
        } else {
            body.optDouble("amount")
        }
        if (amount.isNaN() || amount <= 0) return 422 to refusal("amount", "Le montant doit être positif.")
        val cents = Math.round(amount * 100).toInt()
        val expenses = state.getJSONArray("expenses")
        expenses.put(
            JSONObject(body.toString())
                .put("id", expenses.length() + 1)
                .put("driver", account.getString("email"))
                .put("spent_on", spentOn.toString())
                .put("amount_cents", cents),
        )
        return 201 to data(JSONObject().put("id", expenses.length()).put("amount_cents", cents))
    }

    private fun company(id: Int) = objects("companies").first { it.getInt("id") == id }.getString("name")

    private fun maps(address: String) =
        "https://www.google.com/maps/search/?api=1&query=" + URLEncoder.encode(address, "UTF-8")

    private fun objects(name: String) = objects(state.getJSONArray(name))

    private fun objects(array: JSONArray) = List(array.length()) { array.getJSONObject(it) }

    private fun strings(array: JSONArray) = List(array.length()) { array.getString(it) }

    private fun data(value: Any) = JSONObject().put("data", value)

    private fun refusal(field: String, message: String) =
        JSONObject().put("message", message).put("errors", JSONObject().put(field, JSONArray().put(message)))
}

/** Runs the stand-in: `DriverApiStub <seed.json> [port]` (port 8080 by default). */
fun main(args: Array<String>) {
    val stub = DriverApiStub(File(args.getOrElse(0) { "stubs/seed.json" }), args.getOrElse(1) { "8080" }.toInt())
    println("Driver API stand-in at ${stub.url}")
}

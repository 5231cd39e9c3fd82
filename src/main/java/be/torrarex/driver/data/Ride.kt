package be.torrarex.driver.data

/** Une course. */
data class Ride(
    val id: String,
    val reference: String,
    val company: String,
    val status: String,
    val statusLabel: String,
    val trackable: Boolean,
    /** Libellé du prochain jalon, ou null s'il n'y en a pas. */
    val nextStepLabel: String?,
    val pickupAt: String,
    val pickupAddress: String,
    val dropoffAddress: String,
    val passengers: Int,
    val customerName: String,
    val customerPhone: String?,
    val pickupMapsUrl: String,
    val dropoffMapsUrl: String,
    val stops: List<RideStop>,
    val transportAt: String?,
    val flightNumber: String?,
    val trainNumber: String?,
    val departingTo: String?,
    val returningFrom: String?,
    val luggage: Int,
    val childSeats: Int,
    val pmr: String?,
    val notes: String?,
    val internalNotes: String?,
    val drivers: List<RideDriver>,
) {
    /** Vrai si le statut est un statut de départ et qu'un prochain jalon existe. */
    val nextStepIsDeparture: Boolean get() = status in DEPARTURE_STATUSES && nextStepLabel != null
}

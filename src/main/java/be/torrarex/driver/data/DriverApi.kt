package be.torrarex.driver.data

/** Statuts de course considérés comme des départs. */
private val DEPARTURE_STATUSES = setOf("confirmed", "assigned")

/*
 * Maps the device language to fr, nl or en (anything else becomes fr) and builds a Belgian locale
 * from it.
 */
package be.torrarex.driver

import java.util.Locale

private val LANGUAGES = setOf("fr", "nl", "en")

fun appLanguage(): String = Locale.getDefault().language.takeIf { it in LANGUAGES } ?: "fr"

fun appLocale(): Locale = Locale.Builder()
    .setLanguage(appLanguage())
    .setRegion("BE")
    .build()

package be.torrarex.driver

import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test

class AppLanguageTest {
    @Test
    fun onlyFrenchDutchAndEnglishAreSentOthersGiveFrench() {
        val before = Locale.getDefault()
        try {
            Locale.setDefault(Locale.GERMANY)
            assertEquals("fr", appLanguage())
            assertEquals(Locale.Builder().setLanguage("fr").setRegion("BE").build(), appLocale())
            Locale.setDefault(Locale("nl", "NL"))
            assertEquals("nl", appLanguage())
        } finally {
            Locale.setDefault(before)
        }
    }
}

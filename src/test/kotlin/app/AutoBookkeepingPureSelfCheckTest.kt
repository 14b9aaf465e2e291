package app

import org.junit.Assert.assertEquals
import org.junit.Test
import uts.sdk.modules.autoBookkeeping.main
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/** The pure self-check's own entry, on a plain JVM (no Robolectric). */
class AutoBookkeepingPureSelfCheckTest {
    @Test
    fun mainPrintsItsMarker() {
        val out = ByteArrayOutputStream()
        val saved = System.out
        System.setOut(PrintStream(out, true, "UTF-8"))
        try {
            main()
        } finally {
            System.setOut(saved)
        }
        assertEquals("AUTO_BOOKKEEPING_PURE_SELF_CHECK_OK", out.toString("UTF-8").trim())
    }
}

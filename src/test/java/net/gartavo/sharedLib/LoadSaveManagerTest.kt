package net.gartavo.sharedLib

import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import valleVel.com.TestSupport
import java.util.GregorianCalendar

@RunWith(RobolectricTestRunner::class)
class LoadSaveManagerTest {
    private val app get() = TestSupport.app

    @Before
    fun setUp() = TestSupport.restartProcess()

    // L1: settings of each kind read back by a new manager; absent and removed keys give the defaults
    @Test
    fun settingsWrittenAndReadBack() {
        val date = GregorianCalendar(2024, 4, 17, 9, 30)
        with(LoadSaveManager(app)) {
            writeSetting("s", "text"); writeSetting("l", 5L); writeSetting("f", 1.5f); writeSetting("b", true)
            writeSetting("i", 7); writeSetting("d", date); writeSetting("gone", 3); removeKey("gone")
        }
        with(LoadSaveManager(app)) {
            assertEquals(listOf("text", 5L, 1.5f, true, 7, date.timeInMillis),
                listOf(readString("s"), readLong("l"), readFloat("f"), readBoolean("b"), readInt("i"), readDate("d")!!.timeInMillis))
            assertEquals(listOf(false, 4, "", -1L, -1, -1f, false, null), listOf(containsKey("gone"), readInt("gone", 4),
                readString("x"), readLong("x"), readInt("x"), readFloat("x"), readBoolean("x"), readDate("x")))
        }
    }

    // L1: an object and a saved list read back from the data folder; a missing file reads as null
    @Test
    fun objectFilesWrittenAndReadBack() {
        LoadSaveManager.writeObject(app, "data", "obj", hashMapOf("Trip" to arrayListOf("Socks")))
        assertEquals(hashMapOf("Trip" to arrayListOf("Socks")), LoadSaveManager.readStoredObject(app, "data", "obj"))
        LoadSaveManager(app).saveCustomListsProUsers(app, "lists", arrayListOf<Any>("Socks", "Passport"))
        assertEquals(listOf("Socks", "Passport"), LoadSaveManager.readStoredObject(app, "data", "lists"))
        assertNull(LoadSaveManager.readStoredObject(app, "data", "missing"))
    }
}

package ru.mitaro.rareitems

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's start command: starts the game server's stand-in, points the app at it, starts the
 * manifest's launcher activity under Robolectric and prints what its first screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    /**
     * Hidden views are skipped with their children; EditText is tested before TextView because it
     * is a TextView too.
     */
    private fun shownTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is EditText -> listOf("[${view.hint}: ${view.text}]")
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun start() {
        TestGame.setUp()
        val screen = TestGame.launch()
        // The first screen counts as reached once the loading label is hidden.
        TestGame.waitFor("the first screen") { !screen.findViewById<View>(R.id.text_loading).isShown }
        println("${screen.javaClass.simpleName} shows:")
        shownTexts(screen.window.decorView).forEach { println("  $it") }
    }
}

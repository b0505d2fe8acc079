/*
 * Base for the module's screens: back presses and every subclass button end in close, which
 * reports the end of the page view before it sets the result and finishes. Resume and pause report
 * the current state number to the config's callbacks.
 */
package pl.obsalix.rodo

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity

/**
 * The module's screens: each reports its resume and pause with the stored state; a consent screen
 * also reports its page view, ended when it closes. Back closes without RESULT_OK.
 */
abstract class RodoBaseActivity : AppCompatActivity() {

    protected open val pageView = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                close(RESULT_CANCELED)
            }
        })
        // Only a fresh start reports, so recreation, for example after rotation, does not count a
        // second page view.
        if (pageView && savedInstanceState == null) RodoAppConnector.callbacks()?.onPageView()
    }

    override fun onResume() {
        super.onResume()
        RodoAppConnector.callbacks()?.onResumeCalled(RodoAppConnector.currentState().number)
    }

    override fun onPause() {
        RodoAppConnector.callbacks()?.onPauseCalled(RodoAppConnector.currentState().number)
        super.onPause()
    }

    protected fun close(resultCode: Int) {
        if (pageView) RodoAppConnector.callbacks()?.onEndPageView()
        setResult(resultCode)
        finish()
    }
}

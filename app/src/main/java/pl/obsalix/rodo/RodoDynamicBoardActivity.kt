/*
 * Fills the title and message views from the BoardData extra that both launch paths in
 * RodoAppConnector attach; closing returns RESULT_OK.
 */
package pl.obsalix.rodo

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import pl.obsalix.rodo.dynamic.BoardData

/**
 * Shows the BoardData passed in the intent.
 */
class RodoDynamicBoardActivity : RodoBaseActivity() {

    /**
     * Boards report resume and pause, but no page view start or end.
     */
    override val pageView = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activity_pl_obsalix_rodosdk_dynamic_board)

        // This cast is non-null, so an intent without the extra throws here.
        val boardData = intent.getSerializableExtra(RodoAppConnector.EXTRA_BOARD) as BoardData
        findViewById<TextView>(R.id.pl_obsalix_rodosdk_boardTitle).text = boardData.title
        findViewById<TextView>(R.id.pl_obsalix_rodosdk_boardMessage).text = boardData.message
        findViewById<Button>(R.id.pl_obsalix_rodosdk_boardCloseButton).setOnClickListener { close(RESULT_OK) }
    }
}

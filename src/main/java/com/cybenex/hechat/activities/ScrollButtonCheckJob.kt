/*
 * After 400 ms, when selection isn't allowed, clicks scroll-to-bottom if not loading, or else runs
 * the initial load.
 */
package com.cybenex.hechat.activities

import kotlinx.coroutines.delay

internal class ScrollButtonCheckJob(private val activity: ChatNewActivity) {
    suspend fun execute() {
        delay(400)
        if (!ChatNewActivity.isSelectionAllowed(activity)) if (!activity.isLoading()) ChatNewActivity.getRlScrollToBottom(
            activity
        ).performClick() else ChatNewActivity.runInitialLoad(activity)
    }
}

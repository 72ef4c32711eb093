/*
 * After a one-second pause, clears the activity's data-loaded flag and then starts its secondary
 * load.
 */
package com.cybenex.hechat.activities

import kotlinx.coroutines.delay

internal class DelayedInsertScrollJob(private val activity: ChatNewActivity) {
    suspend fun execute() {
        delay(1000)
        ChatNewActivity.setDataLoaded(activity, false)
        ChatNewActivity.runSecondaryLoad(activity)
    }
}

package com.cybenex.hechat.activities

import kotlinx.coroutines.delay

internal class ActionModeDestroyJob(private val activity: ChatNewActivity) {
    suspend fun execute() {
        delay(100)
        ChatNewActivity.getChatAdapter(activity).apply {
            // Skipped when no paged list exists, so submitData never receives null.
            if (pagedMessages != null) {
                submitData(pagedMessages!!)
            }
        }
    }
}

/*
 * Alert callback whose positive and negative clicks both do nothing.
 */
package com.cybenex.hechat.activities

import callbacks.AlertCallback

private class NoOpActionModeListener : AlertCallback {
    override fun onPositiveClick() {}
    override fun onNegativeClick() {}
}

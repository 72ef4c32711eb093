/*
 * Gives chat fragments the same connection banners as BaseChatActivity, bound from rootView after
 * the base fragment builds its view. hideConnectionViews clears both banners.
 * updateConnectionState reads the offline and snackbar state from a hosting DashboardActivity and
 * does nothing under any other host.
 */
package chat.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.base.BaseFragment2
import app.helpers.IdRes
import app.helpers.StringIds
import com.cybenex.dashboard.activities.DashboardActivity
import connectivity.ConnectivityHelper
import androidx.lifecycle.AndroidViewModel

abstract class BaseChatFragment<T : AndroidViewModel> : BaseFragment2<T>(), ConnectivityHelper.ConnectionListener {
    lateinit var llConnectionIndicator: LinearLayout
    lateinit var llInternetIndicator: LinearLayout
    lateinit var mTxtConnectionText: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        bindConnectionViews()
        // Returns rootView rather than the value super returns, so the base class must have set
        // rootView by this point.
        return rootView
    }

    /**
     * Missing views make the lateinit assignment throw; the failure is printed and that field
     * stays unset, so later reads throw inside the callers' own catch blocks.
     */
    private fun bindConnectionViews() {
        try {
            mTxtConnectionText = rootView.findViewById(IdRes.mTxtConnectionText)
            llConnectionIndicator = rootView.findViewById(IdRes.llConnectionIndicator)
            llInternetIndicator = rootView.findViewById(IdRes.llInternetIndicator)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    open fun hideConnectionViews() {
        try {
            llConnectionIndicator.visibility = View.GONE
            llInternetIndicator.visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    open fun updateConnectionState() {
        // The safe cast makes the whole update a no-op when the host is not a DashboardActivity.
        try {
            (activity as? DashboardActivity)?.let { dashboard ->
                if (dashboard.isOffline) {
                    // When offline with the snackbar visible, only the internet banner is hidden,
                    // and the connection banner keeps its current visibility.
                    if (dashboard.snackBarLayout.visibility == View.VISIBLE) {
                        llInternetIndicator.visibility = View.GONE
                    } else {
                        llInternetIndicator.visibility = View.VISIBLE
                        llConnectionIndicator.visibility = View.GONE
                    }
                } else {
                    mTxtConnectionText.setText(StringIds.reconnecting)
                    llConnectionIndicator.visibility = View.VISIBLE
                    llInternetIndicator.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

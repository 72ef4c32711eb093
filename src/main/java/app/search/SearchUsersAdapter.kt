/*
 * Lists people search results as plain name rows. An optional loading row can follow them when
 * showLoadMore has been called. Rows before userCount() are users and get view type 0; the one
 * extra position gets type 1 and shows a progress bar. Tapping a user row hands that user to the
 * callback, and a null callback or null list is tolerated.
 */
package app.search

import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cybenex.base.model.UserData
import com.cybenex.util.Utilities

/**
 * People found by a chat's people search, a name each; a tap hands the person to the callback
 * (the hosting screen). While more pages exist a loading row closes the list.
 */
class SearchUsersAdapter(
    private val callback: SearchUserCallback?,
    private val users: ArrayList<UserData>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface SearchUserCallback {
        fun onSearchUserClicked(user: UserData)
    }

    private var loadingMore = false

    /**
     * Neither method notifies the adapter. The extra loading row appears or goes only when the
     * caller next notifies it.
     */
    fun showLoadMore() {
        loadingMore = true
    }

    fun clearLoadMore() {
        loadingMore = false
    }

    private fun userCount(): Int = users?.size ?: 0

    /**
     * Any position past the users is the loading row. With 10 users and loading on, position 10
     * gets type 1.
     */
    override fun getItemViewType(position: Int): Int = if (position < userCount()) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = if (viewType == 0) {
            val line = TextView(parent.context)
            // The 12 is in density-independent units converted to pixels, so at density 2.0 the
            // padding is 24 px.
            val pad = (12 * parent.context.resources.displayMetrics.density).toInt()
            line.setPadding(pad, pad, pad, pad)
            line
        } else {
            ProgressBar(parent.context)
        }
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The loading row, or a null list, has no user at the position, so it returns before the
        // cast to TextView.
        val user = users?.getOrNull(position) ?: return
        (holder.itemView as TextView).text = Utilities.getUserName(user.firstName, user.lastName)
        holder.itemView.setOnClickListener { callback?.onSearchUserClicked(user) }
    }

    /**
     * The loading row adds one to the count only while loadingMore is set.
     */
    override fun getItemCount(): Int = userCount() + if (loadingMore) 1 else 0
}

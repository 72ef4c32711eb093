/*
 * A fragment that shows paged search results for messages and rooms in a RecyclerView. The host
 * calls onSearchQueryChanged, which resets the view model's page, offset, lists and query, and
 * rejects blank or short input with an empty-state error. Otherwise it asks the view model to
 * search and shows loading. Results come back through the searchResult observer, which appends
 * them to the view model's lists and refreshes the adapter. The scroll listener fetches further
 * pages while the view model reports hasMore. onSearchQueryChanged uses the lateinit adapter, so
 * setupRecyclerView must run before any query arrives.
 */
package ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment2
import app.base.EndlessScrollListener
import app.errors.DataException
import app.errors.ErrorDisplayType
import com.cybenex.R
import com.cybenex.preferences.NewPreferenceHelper
import locale.LocaleHelper
import adapters.SearchedMessagesChatListingAdapter
import chat.MessageSearchViewModel

class SearchMessagesFragment : BaseFragment2<MessageSearchViewModel>(), View.OnClickListener {
    private lateinit var rvMessages: RecyclerView
    private lateinit var searchedMessagesChatListingAdapter: SearchedMessagesChatListingAdapter
    private var backCallback: OnBackPressedCallback? = null

    companion object {
        /**
         * This lives in the companion, so every instance shares the last listener passed to
         * newInstance. setupRecyclerView prefers the host (parent fragment or activity) when it is
         * a listener, and otherwise throws if this is still null.
         */
        private var sharedListener: SearchedMessagesChatListingAdapter.Listener? = null

        fun newInstance(context: SearchedMessagesChatListingAdapter.Listener): SearchMessagesFragment {
            // The listener goes into the shared companion field, and the arguments Bundle stays
            // empty. A second newInstance call replaces it before an earlier instance reaches
            // setupRecyclerView.
            sharedListener = context
            val args = Bundle()
            val fragment = SearchMessagesFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun clearContent() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        try {
            LocaleHelper.setLocale(context, NewPreferenceHelper.getLanguage(context))
        } catch (exp: Exception) {
            handleException(exp)
        }

        backCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                goBack()
            }
        }

        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backCallback!!)
        setupRecyclerView()
    }

    override fun getLayoutId(): Int = R.layout.fragment_search_chat_listing_messages

    override fun getViewModelClass(): Class<MessageSearchViewModel> = MessageSearchViewModel::class.java

    override fun getViewModelFactory(): ViewModelProvider.Factory? = null

    private fun goBack() {
        // Disabling first lets onBackPressed reach the next handler instead of calling
        // handleOnBackPressed again.
        backCallback?.isEnabled = false // disable
        requireActivity().onBackPressed() // manually trigger back pressed
    }

    override fun hasMore(): Boolean = false

    override fun onSelectionChanged(selectedCount: Int) {

    }

    override fun onRetry() {

    }

    private fun setupRecyclerView() {
        // initialize recycler view and adapter
        rvMessages = rootView.findViewById<RecyclerView>(R.id.rvMessageList)
        searchedMessagesChatListingAdapter = SearchedMessagesChatListingAdapter(
            requireContext(),
            viewModel.messages,
            viewModel.rooms,
            (parentFragment ?: activity) as? SearchedMessagesChatListingAdapter.Listener ?: sharedListener!!
        )
        // The shared field is cleared only when it is this very host, so a listener left for
        // another host survives.
        if (sharedListener === (parentFragment ?: activity)) {
            sharedListener = null
        }

        val messageLayoutManager = LinearLayoutManager(requireContext())
        // The layout manager must be set first, because PagingScrollListener casts it to
        // LinearLayoutManager.
        rvMessages.layoutManager = messageLayoutManager
        rvMessages.addOnScrollListener(PagingScrollListener(rvMessages.layoutManager))
        rvMessages.adapter = searchedMessagesChatListingAdapter
        observeSearchResults()
        observeErrors()

        // Before any query, the list starts on the no-search error view.
        val message = requireContext().resources.getString(R.string.no_search_messages)
        showError(DataException(message, ErrorDisplayType.ERROR_VIEW))
        showEmptyState()
    }

    private fun observeErrors() {
        // An error hides the spinner and the list, so only the error and empty state show.
        viewModel.searchError().observe(viewLifecycleOwner) {
            hideLoading()
            rvMessages.visibility = View.GONE
            showError(it)
            showEmptyState()
        }
    }

    fun observeSearchResults() {
        viewModel.searchResult.observe(viewLifecycleOwner) { result ->
            if (viewModel.query.isEmpty()) {
                return@observe
            }
            try {
                // Clear previous results only on first page
                if (viewModel.page == 0) {
                    viewModel.clearMessages()
                    viewModel.clearRooms()
                }

                if (viewModel.query.isNotEmpty()) {
                    searchedMessagesChatListingAdapter.filter(viewModel.query)
                } else {
                    searchedMessagesChatListingAdapter.filter("")
                }

                hideLoading()
                rvMessages.visibility = View.VISIBLE

                viewModel.addMessages(result.messages)
                viewModel.addRooms(result.rooms)
                // The adapter was built over viewModel.messages and viewModel.rooms, so it is
                // refreshed after the view model appends to them.
                searchedMessagesChatListingAdapter.notifyDataSetChanged()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun onSearchQueryChanged(query: String?) {
        if (query != null) {
            // A repeated non-empty query returns without a reset. An empty query falls through,
            // resets everything and shows the error.
            if (query.isNotEmpty() && query == viewModel.query) {
                return
            }
            // Offset is set to the page number, not an item count: page 0 gives offset 0.
            viewModel.page = 0
            viewModel.offset = viewModel.page
            viewModel.clearMessages()
            viewModel.clearRooms()
            viewModel.query = ""
            searchedMessagesChatListingAdapter.notifyDataSetChanged()
            // The loop trims characters up to ' ' from both ends. i skips leading ones, then
            // length steps back over trailing ones. For "  ab " (length 5), i stops at 2 and
            // length drops from 4 to 3, leaving "ab".
            var i = 0
            var startFound = false
            var length = query.length - 1
            while (i <= length) {
                val match = if (!startFound) query[i] <= ' ' else query[length] <= ' '
                if (!startFound) {
                    if (!match) {
                        startFound = true
                    } else {
                        i++
                    }
                } else if (!match) {
                    break
                } else {
                    length--
                }
            }


            // avoid searching empty query
            if (TextUtils.isEmpty(query.subSequence(i, length + 1).toString()) || query.length < 3) {
                // The length check uses the untrimmed query, so "  ab " passes with two real
                // characters, while "ab" fails.
                val message = requireContext().resources.getString(R.string.no_search_messages)
                showError(DataException(message, ErrorDisplayType.ERROR_VIEW))
                showEmptyState()
                return
            }

            // The untrimmed query is searched and stored.
            viewModel.searchMessages(query)
            viewModel.query = query

            // The list stays hidden until the result observer or the error observer changes it.
            showLoading()
            hideResults()
            rvMessages.visibility = View.GONE
        }
    }

    inner class PagingScrollListener(layoutManager: RecyclerView.LayoutManager?) :
        EndlessScrollListener(layoutManager as LinearLayoutManager) {
        override fun onLoadMore() {
            // Each load raises page by one and mirrors it in offset, so the second page sends
            // offset 1.
            if(viewModel.hasMore) {
                viewModel.page += 1
                viewModel.offset = viewModel.page
                viewModel.searchMessages(viewModel.query)
            }
        }

        override fun onScrollIdle() {
        }

        override fun onReachedTop() {
        }

        override fun onScrollDragging() {
        }

        override fun onLeftTop() {
        }

        override fun hasMore(): Boolean {
            return viewModel.hasMore
        }
    }
}

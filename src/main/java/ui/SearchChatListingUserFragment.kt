/*
 * Shows either the user's chat list or a paged list of users matching a search, switching between
 * two RecyclerViews by visibility. The host passes typed text to onSearchTextChanged. That call
 * starts a page-0 fetch, and results arrive through the view model's users LiveData, which fills a
 * list the adapter shares. Scrolling to the end raises pageIndex and fetches the next page. The
 * chat list comes from a paging flow with hidden entries removed, and a chat count decides between
 * that list and an empty-state message. onViewCreated must set rootView before initViews runs,
 * because every view lookup reads it.
 */
package ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.paging.filter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment2
import app.base.EndlessScrollListener
import app.chat.markdown.ChatListingAdapter
import app.errors.ErrorDisplayType
import app.errors.MessageException
import app.helpers.IdRes
import app.helpers.LayoutIds
import app.helpers.StringIds
import app.search.SearchUsersAdapter
import locale.LocaleHelper
import chat.UserSearchViewModel
import com.cybenex.base.model.UserData
import com.cybenex.hechat.activities.InternalShareActivity
import com.cybenex.preferences.NewPreferenceHelper
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SearchChatListingUserFragment : BaseFragment2<UserSearchViewModel>(), View.OnClickListener{


    private lateinit var chatListView: RecyclerView
    private lateinit var chatListAdapter: ChatListingAdapter

    private lateinit var searchUsersView: RecyclerView
    private var searchUsersAdapter: SearchUsersAdapter? = null
    /**
     * This is the same list instance handed to SearchUsersAdapter, so observeSearchResults changes
     * it in place and then notifies the adapter.
     */
    private var searchUserList: ArrayList<UserData>? = null
    /**
     * This is the last page requested. When the users observer sees 0 it replaces the list, and at
     * any higher value it appends.
     */
    private var pageIndex = 0
    private var isSearchComplete = false
    private var backPressedCallback: OnBackPressedCallback? = null

    companion object {
        /**
         * Held statically, so every instance shares the callback and the latest newInstance call
         * replaces it. initViews prefers the host (parent fragment or activity) when it is a
         * callback; otherwise this must be set before the view is created.
         */
        private var searchUserCallback: SearchUsersAdapter.SearchUserCallback? = null

        fun newInstance(context: SearchUsersAdapter.SearchUserCallback): SearchChatListingUserFragment {
            // The callback is stored before the instance exists, so a later newInstance call
            // replaces it for fragments whose views are not yet created.
            searchUserCallback = context
            return SearchChatListingUserFragment().apply {
                arguments = Bundle()
            }
        }
    }


    private fun handleBackPressed() {
        // Disable this callback so the back press reaches the activity
        backPressedCallback?.isEnabled = false
        // onBackPressed goes back through the dispatcher, so this callback is disabled first to
        // keep it from catching the same press again.
        requireActivity().onBackPressed()

    }

    private fun reloadChatList() {
        // A failed count becomes 0, so an error here shows the "search people" message instead of
        // the list.
        viewModel.getChatListCount()
            .onErrorReturnItem(0)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : io.reactivex.Observer<Int> {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(count: Int) {
                    try {
                        if (count == 0) {
                            showError(
                                MessageException(
                                    getString(StringIds.search_people_for_conversation),
                                    ErrorDisplayType.ERROR_VIEW
                                )
                            )
                        } else {
                            hideLoading()
                            chatListView.visibility = View.VISIBLE
                            searchUsersView.visibility = View.GONE
                        }
                    } catch (e: Exception) {
                        handleException(e)
                    }
                }

                override fun onError(e: Throwable) {
                    handleException(e)
                }

                override fun onComplete() {}
            })
    }

    private fun initViews() {

        // Any shared selection left from an earlier screen is cleared each time the views are
        // built.
        InternalShareActivity.setSelectedItems(HashSet())

        searchUserList = ArrayList<UserData>()

        // View Initialized
        chatListView = rootView.findViewById(IdRes.rvChatList)
        chatListAdapter = ChatListingAdapter()
        chatListView.adapter = chatListAdapter
        chatListView.layoutManager = LinearLayoutManager(context)

        searchUsersView = rootView.findViewById(IdRes.rvSearchUserList)
        // A host that implements the callback wins. Otherwise the one stored by newInstance is
        // used, and it may be null.
        searchUsersAdapter = SearchUsersAdapter((parentFragment ?: activity) as? SearchUsersAdapter.SearchUserCallback ?: searchUserCallback, searchUserList)
        // The static reference is dropped when it is the host itself, because the adapter already
        // holds it.
        if (searchUserCallback === (parentFragment ?: activity)) {
            searchUserCallback = null
        }
        val searchUsersllm = LinearLayoutManager(context)
        searchUsersView.layoutManager = searchUsersllm
        searchUsersView.adapter = searchUsersAdapter
        searchUsersView.addOnScrollListener(object : EndlessScrollListener(searchUsersllm) {
            override fun onLoadMore() {
                // pageIndex is raised before the fetch, so the observer sees a non-zero value and
                // appends. hasMore stops the call once the view model reports no more users.
                pageIndex++
                viewModel.fetchUsers(viewModel.searchQuery, pageIndex)
            }

            override fun onScrollDragging() {}

            override fun onScrollIdle() {}

            override fun hasMore(): Boolean {
                return viewModel.hasMoreUsers
            }

            override fun onReachedTop() {}

            override fun onLeftTop() {}
        })

        // This runs in the view's lifecycleScope, so it stops collecting when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch { observeChatList() }





        observeSearchResults()

        // The observers are attached before the count request, so neither its result nor a later
        // error is missed.
        reloadChatList()

        observeErrors()



    }


    private suspend fun observeChatList() {
        viewModel.chatListObservable.collectLatest { pagingData ->
            if (pagingData == null) return@collectLatest
            try {

                // Hidden chats are removed from each PagingData before it reaches the adapter.
                val filteredData = pagingData.filter { !it.isHidden() }
                chatListAdapter.submitData(filteredData)


                // isSearchComplete is never set in this class, so every new chat page hides the
                // loading state.
                if (!isSearchComplete)
                    hideLoading()
            } catch (e: Exception) {
                handleException(e)
            }
        }
    }

    private fun observeErrors() {
        viewModel.errorLiveData().observe(viewLifecycleOwner) { error ->
            showError(error)
            // An error with no active query returns the screen to the chat list instead of leaving
            // an empty search view.
            if (viewModel.searchQuery?.isEmpty() == true) {
                searchUsersView.visibility = View.GONE
                reloadChatList()
            }
        }
    }

    private fun observeSearchResults() {
        viewModel.users.observe(viewLifecycleOwner, Observer { usersList ->
            try {
                hideLoading()
                searchUsersView.visibility = View.VISIBLE
                chatListView.visibility = View.GONE

                // The load-more row is removed before the new users are added, then shown again
                // only if the view model reports more pages.
                searchUsersAdapter!!.clearLoadMore()
                if (pageIndex == 0) {
                    searchUserList!!.clear()
                }
                searchUserList!!.addAll(usersList)
                if (viewModel.hasMoreUsers) {
                    searchUsersAdapter!!.showLoadMore()
                }
                searchUsersAdapter!!.notifyDataSetChanged()

                // If the query was cleared while this page was loading, the results are hidden and
                // the chat list comes back.
                if (viewModel.searchQuery!!.isEmpty()) {
                    searchUsersView.visibility = View.GONE
                    reloadChatList()
                }
            } catch (e: Exception) {
                handleException(e)
            }
        })
    }

    override fun clearContent() {
    }

    override fun getViewModelClass() = UserSearchViewModel::class.java

    override fun getViewModelFactory(): ViewModelProvider.Factory? = null

    override fun onRetry() {

    }

    override fun getLayoutId() = LayoutIds.fragment_search_chat_listing_user

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view

        try {
            LocaleHelper.setLocale(activity, NewPreferenceHelper.getLanguage(activity))
        } catch (e: Exception) {
            handleException(e)
        }
        backPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBackPressed()
            }
        }
        // Because the callback is tied to viewLifecycleOwner, it is removed when the view is
        // destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressedCallback!!)

        initViews()

    }


    override fun onSelectionChanged(position: Int) {

    }

    override fun getSupportsPaging() = false

    fun onSearchTextChanged(s: String?) {
        if(s == null)
            return
        // A repeated non-empty query is ignored. An empty string still passes through so the
        // screen can reset.
        if (s.isNotEmpty() && s == viewModel.searchQuery)
            return

        // The query is blanked first and set only once a fetch starts, so short or blank input
        // leaves it empty and the observers treat it as no search.
        viewModel.searchQuery = ""
        // The trimmed text must be non-empty and the raw text at least 2 characters long. For
        // example, " a" passes both checks and fetches, while "a" shows the chat list.
        if (!TextUtils.isEmpty(s.trim { it <= ' ' }) && s.length >= 2) {
            // A new query starts again from the first page
            pageIndex = 0
            viewModel.fetchUsers(s, pageIndex)
            viewModel.searchQuery = s
        } else {
            hideLoading()
            chatListView.visibility = View.VISIBLE
            searchUsersView.visibility = View.GONE
        }


    }
}

/*
 * Shows two document lists, personal and general, as tabs in a ViewPager2, with one toolbar
 * SearchView shared between them. Typed text is debounced through a Handler and then sent to
 * whichever tab is current. The last query applied to each tab is kept, so that a page switch or a
 * rebuilt menu can put that tab's text back into the search view. onCreateView must build the
 * pager, titles and child fragments before onCreateOptionsMenu runs, because the menu code
 * registers the page callback and restores search state from them.
 */
package com.cybenex.contentdocument.globaldocument.fragment

import app.base.BaseFragment2
import android.app.SearchManager
import android.content.Context
import android.content.res.Resources
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import adapters.ApprovalFragmentAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.cybenex.preferences.NewPreferenceHelper
import app.documents.DocumentBaseViewModel
import androidx.core.view.MenuItemCompat
import app.helpers.DrawableRes
import app.helpers.IdRes
import app.helpers.LayoutIds
import res.MenuIds
import app.helpers.StringIds
import theme.ThemeUtils
import locale.LocaleHelper

/**
 * Implements OnQueryTextListener itself, so the fragment is the listener that the menu code and
 * the page callback attach to the search view.
 */
class GlobalDocumentFragment : BaseFragment2<DocumentBaseViewModel>(),
    SearchView.OnQueryTextListener {

    private lateinit var mViewPager: ViewPager2
    private lateinit var mTabLayout: TabLayout
    /**
     * Created once in initViews and also handed to the adapter; applyPendingQuery calls it
     * directly.
     */
    private lateinit var personalDocumentFragment: PersonalDocumentFragment
    private lateinit var generalDocumentFragment: GeneralDocumentFragment
    private var toolbar: Toolbar? = null
    /**
     * Assigned only in onCreateOptionsMenu; reading it earlier throws
     * UninitializedPropertyAccessException, which the try blocks around most uses catch.
     */
    private lateinit var searchView: SearchView
    private lateinit var documentTabAdapter: ApprovalFragmentAdapter 
    private var label: String = ""
    /**
     * Its order matches the adapter's page order: index 0 is the personal title and index 1 is the
     * general title.
     */
    lateinit var titleArray: Array<String>
    /**
     * The no-argument constructor binds to the Looper of the thread that creates the fragment, so
     * searchRunnable runs on that thread.
     */
    private val handler = Handler()
    /**
     * Latest text from onQueryTextChange, waiting for the debounced runnable.
     */
    private var query: String? = null

    /**
     * Last query actually sent to each tab. It is written only when searchRunnable fires, and it
     * is read back when the search view is refilled.
     */
    private var personalQuery: String? = null
    private var generalQuery: String? = null

    // Delay before a typed query is passed to the current tab
    private val debounceDelay = 800L
    /**
     * Time of the most recent keystroke, in milliseconds.
     */
    private var lastQueryTime = 0L

    /**
     * One shared instance, so removeCallbacks can cancel the previous post before a new one is
     * queued.
     */
    private val searchRunnable = Runnable { applyPendingQuery() }

    private fun applyPendingQuery() {
        // Runs only if at least 300 ms have passed since the last keystroke. For example, with
        // lastQueryTime at 10000 the runnable fires near 10800 and the threshold is 10300, so the
        // query is applied. It is not cancelled on a page switch, so it goes to whichever tab is
        // current when it fires.
        if (System.currentTimeMillis() > lastQueryTime + debounceDelay - 500) {
            try {
                // Position 0 is the personal tab and 1 is the general tab; any other position is
                // ignored. The two child fragments expose differently named search methods.
                when (mViewPager.currentItem) {
                    0 -> { personalQuery = query; personalDocumentFragment.onSearchTextChanged(query) }
                    1 -> { generalQuery = query; generalDocumentFragment.onSearchQueryChanged(query) }
                }
            } catch (e: Exception) { handleException(e) }
        }
    }

    // Restores the saved query of the selected tab into the search view
    private val pageChangeListener: ViewPager2.OnPageChangeCallback =
        object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                try {
                    // Detaches the listener so the setQuery calls below do not reach
                    // onQueryTextChange and start a new debounced search. Any exception, for
                    // example when searchView is not yet assigned, is dropped silently.
                    searchView.setOnQueryTextListener(null)
                    // Chooses the branch by comparing titles, not positions; every title other
                    // than the personal one takes the general branch.
                    if (titleArray[position] == getString(StringIds.personal_content_document)) {
                        if (!TextUtils.isEmpty(personalQuery)) {
                            // Expanding the view makes the restored text visible; when there is no
                            // saved query, the view collapses and is cleared instead.
                            searchView.isIconified = false
                            searchView.setQuery(personalQuery, false) // false = submit karega nahi
                            
                        } else {
                            searchView.isIconified = true
                            searchView.setQuery("", false)
                            
                        }
                    } else {
                        if (!TextUtils.isEmpty(generalQuery)) {
                            searchView.isIconified = false
                            searchView.setQuery(generalQuery, false)
                            
                        } else {
                            searchView.isIconified = true
                            searchView.setQuery("", false)
                            
                        }
                    }
                    searchView.setOnQueryTextListener(null)
                    searchView.setOnQueryTextListener(this@GlobalDocumentFragment)
                } catch (e: Exception) { }
            }
        }

    companion object {
        @JvmStatic
        fun newInstance(intent: Bundle?): GlobalDocumentFragment {
            val pc = GlobalDocumentFragment()
            pc.arguments = intent
            return pc
        }
    }

    private fun initViews() {
        // Expects rootView to already hold the inflated layout when onCreateView calls this. The
        // !! on the toolbar throws if it is missing, and that error reaches onCreateView's catch.
        toolbar = rootView.findViewById(IdRes.app_bar)
        mViewPager = rootView.findViewById(IdRes.viewPager)
        mTabLayout = rootView.findViewById(IdRes.tabLayout)
        toolbar!!.setBackgroundColor(getThemeBackgroundColor())
        titleArray = arrayOf(
            resources.getString(StringIds.personal_content_document),
            resources.getString(StringIds.general_content_document)
        )
        documentTabAdapter = ApprovalFragmentAdapter(childFragmentManager, lifecycle)
        mViewPager.adapter = documentTabAdapter
        personalDocumentFragment = PersonalDocumentFragment.Factory.newInstance(arguments)
        generalDocumentFragment = GeneralDocumentFragment.newInstance(arguments)
        // The order of addFragment calls sets the page positions, which must match titleArray and
        // the when in applyPendingQuery.
        documentTabAdapter.addFragment(personalDocumentFragment)
        documentTabAdapter.addFragment(generalDocumentFragment)
        // Names each tab from titleArray by position. attach needs the adapter to be set already,
        // which is why this comes after the adapter is assigned.
        TabLayoutMediator(mTabLayout, mViewPager) { tab, position ->
            configureTab(
                tab,
                position
            )
        }.attach()
        mViewPager.offscreenPageLimit = 1
        // A larger touch slop makes ViewPager2 less eager to start a horizontal swipe
        setTouchSlop(mViewPager, 4)
    }

    private fun setTouchSlop(viewPager: ViewPager2, multiplier: Int = 4) {
        // Reads ViewPager2's field named "mRecyclerView" by reflection and expects it to hold the
        // RecyclerView. If the field is missing or of another type, this throws, and the error
        // reaches handleException in onCreateView.
        val recyclerViewField = ViewPager2::class.java.getDeclaredField("mRecyclerView")
        recyclerViewField.isAccessible = true
        val recyclerView = recyclerViewField.get(viewPager) as RecyclerView

        // Applies the same reflection to RecyclerView's "mTouchSlop" and multiplies its current
        // value. A slop of 8 becomes 32 with multiplier 4, and a second call would compound it to
        // 128.
        val touchSlopField = RecyclerView::class.java.getDeclaredField("mTouchSlop")
        touchSlopField.isAccessible = true
        val touchSlop = touchSlopField.get(recyclerView) as Int
        touchSlopField.set(recyclerView, touchSlop * multiplier)
    }

    private fun configureTab(tab: TabLayout.Tab, position: Int) {
        // Positions past index 1 would throw, but the adapter only ever holds two pages.
        tab.text = titleArray[position]
    }

    private fun applyColors() {
        // Only Resources.NotFoundException is handled here; any other exception goes up to
        // onCreateView's catch.
        try {
            toolbar?.setBackgroundColor(getThemeBackgroundColor())
            mTabLayout.apply {
                setBackgroundColor(getThemeBackgroundColor())
                setTabTextColors(getThemeTextColor(), getThemeTextColor())
                setSelectedTabIndicatorColor(getThemeTextColor())
            }
        } catch (e: Resources.NotFoundException) {
            handleException(e)
        }
    }

    private fun registerPageListener() {
        // Unregistering first keeps repeated onCreateOptionsMenu calls, such as those from
        // onHiddenChanged, from stacking duplicate callbacks.
        mViewPager.unregisterOnPageChangeCallback(pageChangeListener)
        mViewPager.registerOnPageChangeCallback(pageChangeListener)
    }
    override fun getViewModelClass() = DocumentBaseViewModel::class.java
    override fun getViewModelFactory(): ViewModelProvider.Factory? = null
    override fun getLayoutId() = LayoutIds.fragment_content_document_global
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // When the fragment becomes visible again, it rebuilds the toolbar's own menu by calling
        // onCreateOptionsMenu directly.
        if (!hidden) {
            toolbar?.let {
                if (it.menu != null) {
                    val menu = it.menu
                    val inflater = requireActivity().menuInflater
                    onCreateOptionsMenu(menu, inflater)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        try {
            LocaleHelper.setLocale(activity, NewPreferenceHelper.getLanguage(activity))
        } catch (e: Exception) {
            handleException(e)
        }
        setHasOptionsMenu(true)
        // Uses "extra_label" as the toolbar title with one leading slash removed, so "/Docs"
        // becomes "Docs". A missing or empty label leaves the title unchanged.
        if (arguments != null) {
            if (!TextUtils.isEmpty(requireArguments().getString("extra_label"))) {
                label = (requireArguments().getString("extra_label") as String?).toString()
            }
            if (label.isNotEmpty()) {
                val hideFirstLetter = if (label.startsWith("/")) label.substring(1) else label
                setToolbarTitle(hideFirstLetter)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Sets the locale before initViews reads the tab titles, so they load in the chosen
        // language. This call sits outside the try, so its failures propagate.
        LocaleHelper.setLocale(activity, NewPreferenceHelper.getLanguage(activity))
        try {
            initViews()
            applyColors()
            
        } catch (e: Exception) {
            handleException(e)
        }
        return rootView
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Ignores the menu and inflater it is given and works on the toolbar's own menu. Clearing
        // that menu first keeps repeated calls from duplicating items.
        if (toolbar != null) {
            if (toolbar!!.menu != null) toolbar!!.menu.clear()
            toolbar!!.inflateMenu(MenuIds.menu_search)
            val toolbarMenu = toolbar!!.menu
            if (toolbarMenu != null) {
                val searchItem = toolbarMenu.findItem(IdRes.action_search)
                val searchManager = requireActivity().getSystemService(Context.SEARCH_SERVICE) as SearchManager
                if (searchItem != null) {
                    searchView = MenuItemCompat.getActionView(searchItem) as SearchView
                }
                searchView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().componentName))
                searchView.queryHint = getString(StringIds.caption_document_search)
                searchView.imeOptions = EditorInfo.IME_ACTION_DONE
                searchView.isIconified = true
                // Lets the expanded search view fill the whole toolbar width.
                searchView.maxWidth = Int.MAX_VALUE
                searchView.findViewById<ImageView>(androidx.appcompat.R.id.search_button)?.apply {
                    setImageDrawable(requireContext().getDrawable(DrawableRes.ic_search))
                    setColorFilter(getThemeTextColor(), PorterDuff.Mode.SRC_IN)
                }
                searchView.findViewById<SearchView.SearchAutoComplete>(IdRes.search_src_text)?.apply {
                    setHintTextColor(ThemeUtils.adjustAlpha(getThemeTextColor(), 0.7f))
                    setTextColor(getThemeTextColor())
                }
                (searchView.findViewById<View>(IdRes.search_close_btn) as ImageView).apply {
                    setColorFilter(getThemeTextColor())
                    alpha = 0.7f
                }
                // The listener allows both expand and collapse and keeps no state.
                MenuItemCompat.setOnActionExpandListener(
                    searchItem,
                    SearchCollapseListener()
                )
                searchView.setOnQueryTextListener(this)
                applyTheme(toolbarMenu)
            }
        }
        // Needs mViewPager, so initViews must have run; this call is outside any try.
        registerPageListener()
        restoreSearchState()
    }

    /**
     * Does the same work as the page callback, but for the current item. Because the listener is
     * already attached from onCreateOptionsMenu, setQuery here triggers onQueryTextChange, which
     * queues a debounced reapply of the restored query.
     */
    private fun restoreSearchState() {
        try {
            if (titleArray[mViewPager.currentItem] == getString(StringIds.personal_content_document)) {
                if (!TextUtils.isEmpty(personalQuery)) {
                    searchView.isIconified = false
                    searchView.setQuery(personalQuery, false)
                    
                } else {
                    searchView.isIconified = true
                    searchView.setQuery("", false)
                    
                }
            } else {
                if (!TextUtils.isEmpty(generalQuery)) {
                    searchView.isIconified = false
                    searchView.setQuery(generalQuery, false)
                    
                } else {
                    searchView.isIconified = true
                    searchView.setQuery("", false)
                    
                }
            }
            searchView.setOnQueryTextListener(null)
            searchView.setOnQueryTextListener(this)
        } catch (e: Exception) {
            // ignore
        }
    }

    fun setupObservers() {}

    /**
     * Does nothing; page changes are handled by pageChangeListener, which is registered on the
     * pager.
     */
    override fun onPageSelected(position: Int) {}

    fun showBackButton() = false

    fun initData() {}

    override fun onQueryTextChange(newText: String?): Boolean {
        try {
            // Dims the close button while the field is empty and shows it fully once there is
            // text.
            if (TextUtils.isEmpty(newText)) {
                searchView.findViewById<ImageView>(androidx.appcompat.R.id.search_close_btn)?.alpha = 0.7f
            } else {
                searchView.findViewById<ImageView>(androidx.appcompat.R.id.search_close_btn)?.alpha = 1f
            }
        } catch (e: Exception) {
            handleException(e)
        }
        query = newText
        // Debounce step: typing "a", "ab", "abc" 200 ms apart cancels the first two posts, so only
        // "abc" is applied, about 800 ms after the last keystroke. Returning false leaves
        // SearchView's default handling in place.
        handler.removeCallbacks(searchRunnable)
        lastQueryTime = System.currentTimeMillis()
        handler.postDelayed(searchRunnable, debounceDelay)
        return false
    }

    /**
     * Submitting does nothing here; text reaches the tabs only through the debounced change path,
     * and returning false leaves submit handling to SearchView.
     */
    override fun onQueryTextSubmit(submittedText: String?): Boolean = false

    class SearchCollapseListener : MenuItemCompat.OnActionExpandListener {
        override fun onMenuItemActionExpand(item: MenuItem): Boolean = true
        override fun onMenuItemActionCollapse(item: MenuItem) = true
    }
}

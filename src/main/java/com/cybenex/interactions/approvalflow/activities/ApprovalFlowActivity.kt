/*
 * Shows approval items in three swipeable tabs under a custom toolbar, using the approval type and
 * title from the launching intent. onCreate runs in a fixed order: extras are read first so init
 * can pass them to every page, init binds the views and builds the pager, and setupToolbar then
 * styles the toolbar that init assigned. Both the toolbar arrow and the system back action reach
 * one dispatcher callback, which finishes the activity.
 */
package com.cybenex.interactions.approvalflow.activities

import adapters.ApprovalFragmentAdapter
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.cybenex.base.BaseActivity
import approval.ui.ApprovalFragment
import approval.ui.ApprovalListFragment
import approval.ui.ApprovalListFragment2
import helpers.ColorHelper
import com.cybenex.R
import viewmodels.ApprovalViewModel

class ApprovalFlowActivity : BaseActivity<ApprovalViewModel>(), View.OnClickListener {
    lateinit var ivBack: ImageView
    lateinit var tabLayout: TabLayout
    lateinit var viewPager: ViewPager2

    /**
     * Defaults to 0 when the intent has no "approval_type" extra.
     */
    private var approvalType: Int = 0
    private var approvalTitle: String = ""

    private lateinit var titleArray: Array<String>
    private lateinit var approvalFragmentAdapter: ApprovalFragmentAdapter

    /**
     * Any exception here is logged, and the fields keep their defaults so the screen still opens.
     */
    private fun readIntentExtras() {
        try {
            if (intent != null) {
                approvalType = intent.getIntExtra("approval_type", 0)
                // When the extra is absent, the title falls back to an empty string.
                approvalTitle = intent.getStringExtra("approval_title") ?: ""
            }
        } catch (ex: Exception) {
            logException(ex)
        }
    }

    private fun setupToolbar() {
        // supportActionBar is non-null only after this call, so the !! lookups below must come
        // after it.
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayShowCustomEnabled(true)
        toolbar.setBackgroundColor(toolbarBackgroundColor)

        supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        supportActionBar!!.setHideOnContentScrollEnabled(false)
        toolbar.setContentInsetsAbsolute(0, 0)

        ivBack = toolbar.findViewById(R.id.ivBack)!!
        val tvTitle = toolbar.findViewById<TextView>(R.id.toolbar_title)!!
        tvTitle.text = approvalTitle
        tvTitle.setTextColor(toolbarForegroundColor)
        ivBack.setOnClickListener(this)
        ivBack.setColorFilter(toolbarForegroundColor, PorterDuff.Mode.SRC_IN)
    }

    private fun setOnBackPressed() {
        // The callback is enabled from the start and bound to this activity's lifecycle, so it
        // handles the system back action as well as the redirected toolbar tap.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })
    }

    override fun refreshData() {

    }

    override fun onRetry() {

    }

    override fun onPermissionGranted(requestCode: Int) {

    }

    override fun setLoadingState(loadingState: Boolean) {

    }

    override fun reconnectData() {

    }

    override fun shouldShowToast(): Boolean = true

    override fun getViewModelClass(): Class<ApprovalViewModel> {
        return ApprovalViewModel::class.java
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_approval_flow
    }

    fun init() {
        toolbar = findViewById(R.id.app_bar)
        tabLayout = findViewById(R.id.tab_layout)!!
        viewPager = findViewById(R.id.view_pager)!!

        // Tab titles are looked up by pager position, so this array must match the fragments added
        // below in length and order; a fourth fragment without a fourth title would throw when
        // indexed.
        titleArray = arrayOf(resources.getString(R.string.pending), resources.getString(R.string.approved), resources.getString(R.string.rejected))
        approvalFragmentAdapter = ApprovalFragmentAdapter(supportFragmentManager, lifecycle)
        viewPager.adapter = approvalFragmentAdapter

        val bundle = Bundle()
        bundle.putInt("approval_type", approvalType)
        bundle.putString("approval_title", approvalTitle)

        approvalFragmentAdapter.addFragment(ApprovalListFragment().newInstance(bundle))
        approvalFragmentAdapter.addFragment(ApprovalFragment().newInstance(bundle))
        approvalFragmentAdapter.addFragment(ApprovalListFragment2().newInstance(bundle))

        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.setText(titleArray[position])
        }.attach()
        // With three pages, a limit of 2 keeps both neighbours of any page alive, so all three
        // fragments stay created while the user switches tabs.
        viewPager.offscreenPageLimit = 2
        tabLayout.setBackgroundColor(toolbarBackgroundColor)
        // Unselected tabs use the foreground color with an "80" alpha prefix
        tabLayout.setTabTextColors(Color.parseColor(ColorHelper.addAlpha("80", toolbarForegroundColor)), toolbarForegroundColor)
        tabLayout.setSelectedTabIndicatorColor(toolbarForegroundColor)
    }

    override fun onClick(v: View?) {
        try {
            when (v) {
                // The arrow tap goes through the dispatcher rather than calling finish directly,
                // so it reaches the same callback as the system back action.
                ivBack -> {
                    onBackPressedDispatcher.onBackPressed()
                }
            }

        } catch (ex: Exception) {
            logException(ex)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before init, which copies approvalType and approvalTitle into the pages'
        // bundle.
        readIntentExtras()
        init()
        // Must run after init, since init assigns the toolbar this method configures.
        setupToolbar()
        setOnBackPressed()
    }
}

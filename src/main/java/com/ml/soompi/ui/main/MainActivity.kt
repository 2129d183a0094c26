/*
 * Hosts five tab fragments in one container and switches among them from the bottom navigation
 * bar: each switch hides every tab and shows the chosen one in a single fragment transaction. Each
 * fragment is first looked up by its class-name tag, so instances the fragment manager restores
 * after recreation are reused rather than duplicated. On creation the screen wires up the bar,
 * reports the display language, picks a starting tab from the launch intent, offsets the toolbar
 * for the status bar, watches for a required upgrade and handles the deeplink once. The awards tab
 * needs a logged-in user: the login screen is opened for a result, and a successful return selects
 * awards again. Back first returns to the home tab before leaving.
 */
package com.ml.soompi.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.annotation.IdRes
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomnavigation.LabelVisibilityMode
import com.google.firebase.analytics.FirebaseAnalytics
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx
import com.dalvovex.domain.interactor.DisplayLanguageUseCase
import com.dalvovex.domain.interactor.SessionUseCase
import com.ml.soompi.R
import com.ml.soompi.deeplink.DeeplinkHandler
import com.ml.soompi.deeplink.DeeplinkResponse
import com.ml.soompi.extension.exhaustive
import com.ml.soompi.extension.getSafeFont
import com.ml.soompi.extension.showUpgradeAlert
import com.ml.soompi.ui.base.BaseActivity
import com.ml.soompi.ui.base.NavigationReSelected
import com.ml.soompi.ui.dialog.LanguageChangeDialogFragment
import com.ml.soompi.ui.discover.DiscoverFragment
import com.ml.soompi.ui.feed.FeedFragment
import com.ml.soompi.ui.idol.IdolFragment
import com.ml.soompi.ui.login.LoginActivity
import com.ml.soompi.ui.profile.ProfileFragment
import com.ml.soompi.ui.web.SoompiWebViewFragment
import com.selraro.vikilitics.ktgen.Analytics
import com.selraro.vikilitics.ktgen.enum_.ClickWhatEnum
import com.selraro.vikilitics.ktgen.enum_.SvWhatEnum
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class MainActivity : BaseActivity(), BottomNavigationView.OnNavigationItemSelectedListener {

    private val analytics: Analytics by inject()
    private val mainViewModel: MainViewModel by viewModel()
    private val sessionUseCase: SessionUseCase by inject()
    private val languageUseCase: DisplayLanguageUseCase by inject()

    /**
     * Each tab property is resolved on first use: a fragment restored under its class-name tag
     * wins, and a fresh instance is made only when none exists. Because hideAll touches all five,
     * the first tab switch resolves every one of them.
     */
    private val feedFragment: FeedFragment by lazy {
        (supportFragmentManager.findFragmentByTag(FeedFragment::class.java.name) as? FeedFragment)
            ?: FeedFragment.getInstance(R.id.navigation_feed)
    }
    private val idolFragment: IdolFragment by lazy {
        (supportFragmentManager.findFragmentByTag(IdolFragment::class.java.name) as? IdolFragment)
            ?: IdolFragment.newInstance()
    }
    private val webviewFragment: SoompiWebViewFragment by lazy {
        (supportFragmentManager.findFragmentByTag(SoompiWebViewFragment::class.java.name) as? SoompiWebViewFragment)
            ?: SoompiWebViewFragment.newInstance()
    }
    private val discoverFragment: DiscoverFragment by lazy {
        (supportFragmentManager.findFragmentByTag(DiscoverFragment::class.java.name) as? DiscoverFragment)
            ?: DiscoverFragment.newInstance()
    }
    private val profileFragment: ProfileFragment by lazy {
        (supportFragmentManager.findFragmentByTag(ProfileFragment::class.java.name) as? ProfileFragment)
            ?: ProfileFragment.newInstance()
    }

    /**
     * Returns false when redirecting to login, so the bar keeps the previous tab highlighted.
     * Returns true once a tab has been shown or reselected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        // Special case for the awards tab, if not logged in, go to login screen.
        if (item.itemId == R.id.navigation_awards && !sessionUseCase.isUserLoggedIn()) {
            val intent = Intent(this, LoginActivity::class.java).apply {
                // The same value is passed as the request code and checked again in
                // onActivityResult to recognise the login result.
                putExtra("request_code", 22019)
            }
            startActivityForResult(intent, 22019)
            return false
        }

        val transaction = this@MainActivity.supportFragmentManager.beginTransaction()
        // Read before the transaction runs, so this is still the page the user is leaving.
        val oldSv = getCurrentSV()
        Timber.d("onNavigationItemSelected : $oldSv")

        // Figure out which fragment we will be selecting for the user.
        val (fragmentToShow, whatEnum, svWhatEnum) = when (item.itemId) {
            R.id.navigation_feed -> Triple(feedFragment, ClickWhatEnum.HOME_TAB_CLICK, SvWhatEnum.HOME_TAB_PAGE)
            R.id.navigation_idol -> Triple(idolFragment, ClickWhatEnum.FAN_CLUB_TAB_CLICK, SvWhatEnum.FAN_CLUB_TAB_PAGE)
            R.id.navigation_awards -> Triple(webviewFragment, ClickWhatEnum.AWARDS_TAB_CLICK, SvWhatEnum.AWARDS_TAB_PAGE)
            R.id.navigation_discover -> Triple(discoverFragment, ClickWhatEnum.DISCOVER_TAB_CLICK, SvWhatEnum.DISCOVER_TAB_PAGE)
            R.id.navigation_profile -> Triple(profileFragment, ClickWhatEnum.ME_TAB_CLICK, SvWhatEnum.ME_TAB_PAGE)
            else -> Triple(null, null, null)
        }

        // The title is set even when the tab is only reselected.
        setTitle(item.title)

        // Check if we already are selected.
        if (fragmentToShow == null) throw KotlinNullPointerException()
        else if (fragmentToShow.isVisible) {
            Timber.d("Clicked on a bottom nav tab that is already visible.")
            // NavigationReSelected is for when a tab that is visible can still do navigation in
            // its own controller
            if (fragmentToShow is NavigationReSelected) fragmentToShow.navigationRequestedAgain()
        } else {
            // If the user previously selected a valid tab and we have a new one, send an analytics
            // click event.
            if (whatEnum != null && oldSv != null) analytics.sendClickEvent(null, oldSv, whatEnum)

            // Hide all tabs.
            hideAll(transaction)

            // Add the fragment if it hasn't been added yet.
            if (supportFragmentManager.findFragmentByTag(fragmentToShow.javaClass.name) == null && !fragmentToShow.isAdded) {
                // Tagging with the class name is what lets the lazy lookups above find this
                // instance after recreation.
                transaction.add(R.id.container, fragmentToShow, fragmentToShow.javaClass.name)
            }
            // SHOW THE FRAGMENT.
            transaction.show(fragmentToShow)

            // Expand the app bar.
            findViewById<AppBarLayout>(R.id.appBar).setExpanded(true, true)

            // Send an analytics screen view event for what the user is seeing.
            if (svWhatEnum != null) analytics.sendSvEvent(svWhatEnum)
        }
        // commit is asynchronous, so visibility flags change only after the manager runs the
        // transaction.
        transaction.commit()

        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // These flags let content draw behind the status bar. The insets listener below moves the
        // toolbar back below it.
        findViewById<CoordinatorLayout>(R.id.root).systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        (findViewById<BottomNavigationViewEx>(R.id.bottomNav)).labelVisibilityMode = LabelVisibilityMode.LABEL_VISIBILITY_SELECTED
        (findViewById<BottomNavigationViewEx>(R.id.bottomNav)).setTypeface(getSafeFont(R.font.lato_black))

        // Registered before the initial selection, so setting selectedItemId there runs
        // onNavigationItemSelected and shows the first fragment.
        findViewById<BottomNavigationViewEx>(R.id.bottomNav).setOnNavigationItemSelectedListener(this)

        // Report the display language as a user property.
        val languageToDisplay = languageUseCase.getUserDisplayLanguage()

        FirebaseAnalytics.getInstance(this).setUserProperty("app_language", languageToDisplay)

        // The FanClub tab is hidden for Spanish.
        if (languageToDisplay == "es") {
            // The item is removed before the initial tab is picked, so a tab chosen for the idol
            // item no longer matches any menu entry and the home tab is picked instead.
            findViewById<BottomNavigationViewEx>(R.id.bottomNav).menu.removeItem(R.id.navigation_idol)
        }

        // Only pick the initial tab on a fresh start.
        if (savedInstanceState == null) {
            // A deeplink to the awards tab for a logged-out user goes through the same login gate.
            findViewById<BottomNavigationViewEx>(R.id.bottomNav).selectedItemId = DeeplinkHandler.getTabToShow(intent)
                .takeIf { findViewById<BottomNavigationViewEx>(R.id.bottomNav).menu.findItem(it) != null } ?: R.id.navigation_feed
        }

        // Use the toolbar as the action bar.
        setSupportActionBar(findViewById(R.id.toolbar))
        // Push the toolbar below the status bar.
        findViewById<CoordinatorLayout>(R.id.root).setOnApplyWindowInsetsListener { _, insets ->
            val toolbarLayoutParams = (findViewById<Toolbar>(R.id.toolbar).layoutParams as CollapsingToolbarLayout.LayoutParams).apply {
                // For example, a 24dp status bar inset gives the toolbar a 24dp top margin. The
                // cast requires the toolbar's parent to be a CollapsingToolbarLayout.
                topMargin = insets.systemWindowInsetTop
            }
            findViewById<Toolbar>(R.id.toolbar).layoutParams = toolbarLayoutParams
            // The insets are consumed so that child views do not apply the same offset again.
            insets.consumeSystemWindowInsets()
        }

        // Only an explicit true shows the alert; false and null are ignored.
        mainViewModel.upgradeNeededLiveData.observe(this, Observer { isUpgradeRequired ->
            if (isUpgradeRequired == true) {
                showUpgradeAlert()
            }
        })

        // Handle deeplinks, once: a recreated screen has handled its intent already.
        if (savedInstanceState != null) return
        // This runs after the initial tab is chosen, so a launched activity or dialog opens above
        // an already populated screen.
        val deeplinkResponse = DeeplinkHandler.process(this, intent)
        // The when is used as an expression, so exhaustive makes the compiler demand a branch for
        // every DeeplinkResponse subtype.
        return when (deeplinkResponse) {
            is DeeplinkResponse.PromptLanguageChange ->
                LanguageChangeDialogFragment.getInstance(
                    deeplinkResponse.languageToSwitchTo,
                    deeplinkResponse.originalUrl
                ).show(supportFragmentManager, null)
            is DeeplinkResponse.Error -> Timber.e(deeplinkResponse.exception)
            is DeeplinkResponse.Launch -> startActivity(deeplinkResponse.intent)
        }.exhaustive
    }

    /**
     * Every tab is hidden, whichever one is visible, so the caller only has to show the new one.
     */
    private fun hideAll(transaction: FragmentTransaction) {
        transaction.hide(feedFragment)
        transaction.hide(profileFragment)
        transaction.hide(webviewFragment)
        transaction.hide(idolFragment)
        transaction.hide(discoverFragment)
    }

    private fun getCurrentSV(): SvWhatEnum? {
        // Returns the first visible fragment in the manager's list, or null when none is visible,
        // such as before the first tab is shown.
        val currentVisibleFragment = supportFragmentManager.fragments.firstOrNull { it.isVisible }
        return when (currentVisibleFragment) {
            is FeedFragment -> SvWhatEnum.HOME_TAB_PAGE
            is IdolFragment -> SvWhatEnum.FAN_CLUB_TAB_PAGE
            is SoompiWebViewFragment -> SvWhatEnum.AWARDS_TAB_PAGE
            is DiscoverFragment -> SvWhatEnum.DISCOVER_TAB_PAGE
            is ProfileFragment -> SvWhatEnum.ME_TAB_PAGE
            else -> null
        }
    }

    /**
     * Callers must pass an id that is in the menu. The idol item is removed for Spanish, and a
     * missing item cannot be returned as a non-null MenuItem.
     */
    fun getBottomNavMenuItem(@IdRes menuId: Int): MenuItem {
        return findViewById<BottomNavigationViewEx>(R.id.bottomNav).menu.findItem(menuId)
    }

    override fun onBackPressed() {
        // Back from any other tab switches to home through the normal selection path. Only a
        // second back from home leaves the screen.
        if (findViewById<BottomNavigationViewEx>(R.id.bottomNav).selectedItemId != R.id.navigation_feed) {
            findViewById<BottomNavigationViewEx>(R.id.bottomNav).selectedItemId = R.id.navigation_feed
        } else {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled login leaves the previously selected tab in place.
        if (requestCode == 22019 && resultCode == Activity.RESULT_OK) {
            // The user is now logged in, so selecting awards again passes the gate and shows the
            // web fragment.
            findViewById<BottomNavigationView>(R.id.bottomNav)?.selectedItemId = R.id.navigation_awards
        }
    }
}

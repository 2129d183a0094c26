/*
 * Runs a search screen for posts or fan clubs, picked by the SearchType extra in the launch
 * intent. The activity acts as the passive view: search-key presses, scrolling near the list end,
 * retry and the clear icon are passed to the injected presenter. The presenter calls back into the
 * loading, result, recent-search, error, empty and navigation methods. One RecyclerView is reused,
 * and its adapter is swapped depending on which callback arrives. Typed text flows through a
 * BehaviorSubject into two subscriptions, both disposed in onDestroy, and onCreate calls takeView
 * before asking for recent searches.
 */
package com.ml.soompi.ui.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.dalvovex.domain.bean.FanClub
import com.dalvovex.domain.bean.SearchResult
import com.dalvovex.domain.bean.SearchType
import com.ml.soompi.R
import com.ml.soompi.extension.dismissKeyboard
import com.ml.soompi.extension.getSafeFont
import com.ml.soompi.extension.isEnterKey
import com.ml.soompi.extension.isSearchKey
import com.ml.soompi.extension.showKeyboard
import com.ml.soompi.model.PresenterViewData
import com.ml.soompi.model.SearchResultData
import com.ml.soompi.ui.adapter.IdolFollowAdapter
import com.ml.soompi.ui.adapter.RecentSearchAdapter
import com.ml.soompi.ui.adapter.SearchResultAdapter
import com.ml.soompi.ui.base.BaseActivity
import com.ml.soompi.ui.fanclub.FanClubActivity
import com.ml.soompi.ui.login.LoginActivity
import com.ml.soompi.ui.post.PostDetailActivity
import com.ml.soompi.ui.widget.EmptyView
import com.ml.soompi.ui.widget.ErrorView

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_search.*

import org.koin.android.ext.android.inject

import timber.log.Timber

/**
 * Implements SearchContract.View so the presenter can drive the UI, and
 * ErrorView.RetryClickListener so the retry button of the inflated error view calls back into
 * retry().
 */
class SearchActivity : BaseActivity(), SearchContract.View,
    ErrorView.RetryClickListener {
    /**
     * Resolved lazily through Koin on first access.
     */
    internal val presenter: SearchContract.Presenter by inject()
    /**
     * One layout manager shared by the RecyclerView, the paging check in the scroll listener and
     * scrollSearchResultListToTop.
     */
    internal val linearLayoutManager: LinearLayoutManager by lazy {
        LinearLayoutManager(this)
    }
    /**
     * Lazy, so a single adapter instance is reused by every showIdolsSearches call; item clicks go
     * to the presenter's handler and follow clicks forward the idol to onFollowedClickHandler.
     */
    private val idolFollowAdapter by lazy {
        IdolFollowAdapter(presenter.onIdolsItemClickHandler, { idol ->
            presenter.onFollowedClickHandler(idol)
        })
    }

    /**
     * Null until the first showError or showEmpty inflates the stub; a ViewStub can be inflated
     * only once, so the inflated view is kept here and only its visibility changes afterwards.
     */
    private var errorView: ErrorView? = null
    private var emptyView: EmptyView? = null
    /**
     * Receives every text change; being a BehaviorSubject, it also replays the latest text to late
     * subscribers.
     */
    private val queryTextSubject: BehaviorSubject<CharSequence> = BehaviorSubject.create()
    /**
     * Collects the subscriptions made in setupSearch so onDestroy can dispose them together.
     */
    private val compositeDisposable = CompositeDisposable()

    companion object {
        const val EXTRA_SEARCH_TYPE = "extra_search_type"

        // Without an explicit type the screen searches posts.
        fun getLaunchIntent(context: Context, searchType: SearchType = SearchType.post): Intent {
            return Intent(context, SearchActivity::class.java).apply {
                putExtra(EXTRA_SEARCH_TYPE, searchType)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        // Holds the enter transition until the decor view is about to draw its first frame, so the
        // transition runs on a laid-out screen.
        postponeEnterTransition()
        window.decorView.let { decorView ->
            decorView.viewTreeObserver.let { viewTreeObserver ->
                viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        startPostponedEnterTransition()
                        // The captured observer can die if the view tree is reattached, and
                        // removing a listener from a dead observer throws, so the decor view's
                        // current observer is used instead.
                        if (viewTreeObserver.isAlive)
                            viewTreeObserver.removeOnPreDrawListener(this)
                        else
                            decorView.viewTreeObserver.removeOnPreDrawListener(this)
                        // Returning true lets the pending frame draw.
                        return true
                    }
                })
            }
        }

        setSupportActionBar(toolbar)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
        }
        // The extra must be present: the cast to a non-null SearchType throws if it is missing,
        // which is why callers go through getLaunchIntent.
        val searchType = intent.getSerializableExtra(EXTRA_SEARCH_TYPE) as SearchType
        when (searchType){
            SearchType.fanclubs-> {
                Timber.d("Tamsin: Search type not null set hint to $searchType")
                // Only fan-club search changes the hint; other types keep the layout's hint.
                etSearch.hint = resources.getString(R.string.search_idols)
            }
            else -> Unit
        }
        setupSearch(searchType)
        findViewById<RecyclerView>(R.id.rvSearchResults).apply {
            layoutManager = linearLayoutManager
            // Turning off item animations stops the reused list from animating every time a new
            // list is submitted.
            itemAnimator = null
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    adapter?.apply {
                        // With no items there is nothing to page after, and
                        // findLastVisibleItemPosition would be -1.
                        if (itemCount != 0) {
                            // Pages when four or fewer items remain past the last visible one:
                            // with 20 items and last visible 16, 20 − 16 = 4 loads more; with last
                            // visible 15 the gap is 5 and nothing happens.
                            val shouldLoadNextPage =
                                itemCount - linearLayoutManager.findLastVisibleItemPosition() <= 4
                            if (shouldLoadNextPage) {
                                // Fan-club lists page through loadIdolsNextPage, all other types
                                // through loadNextPage.
                                when(searchType) {
                                    SearchType.fanclubs->{
                                        presenter.loadIdolsNextPage()
                                    }
                                    else->  presenter.loadNextPage()
                                }

                            }
                        }
                    }
                }
            })
        }

        presenter.takeView(PresenterViewData(this, this))
        // Only the post search opens on the recent-search list.
        launchRecentSearch(searchType)
    }

    private fun launchRecentSearch(searchType:SearchType) {
        Timber.d("SearchViewModel created")

        when (searchType) {
            SearchType.post -> presenter.showRecentSearchPage()
            else -> {}
        }
    }

    /**
     * The list, error and empty views are hidden whichever way the flag goes, so after loading
     * ends the list stays hidden until showData, showIdolsSearches or showRecentSearches makes it
     * visible again.
     */
    override fun toggleLoading(isLoading: Boolean) {
        findViewById<ViewGroup>(R.id.rvSearchResults).visibility = View.GONE
        errorView?.visibility = View.GONE
        emptyView?.visibility = View.GONE
        findViewById<LottieAnimationView>(R.id.lav).apply {
            if (isLoading) {
                visibility = View.VISIBLE
                playAnimation()
            } else {
                cancelAnimation()
                visibility = View.GONE
            }
        }
    }

    /**
     * Intentionally empty; no separate footer indicator is shown while paging.
     */
    override fun toggleLoadingMore(isLoadingMore: Boolean) {
    }

    override fun showData(searchResults: List<SearchResult>) {
        findViewById<ViewGroup>(R.id.rvSearchResults).visibility = View.VISIBLE
        // An existing results adapter is reused and given the new list with the current query
        // text; any other adapter (recent searches or idols) is replaced by a new results adapter.
        if (findViewById<RecyclerView>(R.id.rvSearchResults).adapter is SearchResultAdapter) {
            (findViewById<RecyclerView>(R.id.rvSearchResults).adapter as SearchResultAdapter).submitList(
                SearchResultData(
                    findViewById<EditText>(R.id.etSearch).text.toString(), searchResults
                )
            )
        } else {
            findViewById<RecyclerView>(R.id.rvSearchResults).adapter = SearchResultAdapter(
                SearchResultData(
                    findViewById<EditText>(R.id.etSearch).text.toString(),
                    searchResults
                ),
                presenter.searchResultItemClicked
            )
        }
    }

    override fun showError() {
        // Inflates and configures the error view only on first use, with the search icon and this
        // activity as retry listener.
        if (errorView === null) {
            errorView = findViewById<ViewStub>(R.id.errorStub).inflate() as ErrorView
            errorView!!.setContents(
                getString(R.string.default_error_message),
                getString(R.string.default_retry), ContextCompat.getDrawable(
                    errorView!!.context, R.drawable.ic_search
                )
            )
            errorView!!.setRetryClickListener(this)
        }
        errorView!!.visibility = View.VISIBLE
    }

    override fun retry() {
        // The retry repeats the search of this screen's type for whatever text is now in the
        // field, with the second argument set to true.
        val query = findViewById<EditText>(R.id.etSearch).text.toString()
        // Reads the type from the intent again rather than reusing the value captured in onCreate.
        when (intent.getSerializableExtra(EXTRA_SEARCH_TYPE) as SearchType) {
            SearchType.fanclubs -> presenter.searchIdols(query, true)
            else -> presenter.search(query, true)
        }
    }

    override fun showEmpty() {
        // Same one-time inflation as the error view.
        if (emptyView === null) {
            emptyView = findViewById<ViewStub>(R.id.emptyStub).inflate() as EmptyView
            emptyView!!.setContents(getString(R.string.empty_message), getString(R.string.empty_title))
        }
        emptyView!!.visibility = View.VISIBLE
    }

    override fun showRecentSearches(recentSearches: List<String>) {
        findViewById<ViewGroup>(R.id.rvSearchResults).visibility = View.VISIBLE
        // A new recent-search adapter replaces whatever adapter was set, wiring delete and item
        // clicks to the presenter.
        findViewById<RecyclerView>(R.id.rvSearchResults).adapter =
            RecentSearchAdapter(
                recentSearches,
                presenter.deleteSearchItemClicked,
                presenter.recentSearchItemClicked
            )
    }

    override fun setQuery(query: String) {
        // setText also fires the TextWatcher, so the end icon switches to the clear icon for a
        // non-empty query.
        findViewById<EditText>(R.id.etSearch).setText(query)
        // Places the cursor at the end of the new text; the keyboard is then closed because the
        // query has been chosen.
        findViewById<EditText>(R.id.etSearch).setSelection(query.length)
        dismissKeyboard(findViewById<EditText>(R.id.etSearch))
    }

    override fun showDeleteSuccess(deletedQuery: String) {
        val toast = Toast.makeText(
            this@SearchActivity,
            getString(R.string.deleted_recent_search, deletedQuery),
            Toast.LENGTH_SHORT
        )
        (toast.view?.findViewById(android.R.id.message) as? TextView)?.typeface =
            getSafeFont(R.font.lato)
        toast.show()
    }

    override fun informUserOfActionFailure() {
        val toast = Toast.makeText(
            this@SearchActivity,
            R.string.offline_action_error,
            Toast.LENGTH_SHORT
        )
        (toast.view?.findViewById(android.R.id.message) as? TextView)?.typeface =
            getSafeFont(R.font.lato)
        toast.show()
    }

    override fun loadArticleView(articleId: String) {
        startActivity(
            PostDetailActivity.getIntent(
                this, articleId
            )
        )
    }

    override fun loadFanClub(fanClubId: String, fanClubName: String) {
        startActivity(
            FanClubActivity.getIntent(this,
                fanClubId, fanClubName)
        )
    }

    override fun scrollSearchResultListToTop() {
        // Jumps without animation, for example when a new result set replaces the old one.
        linearLayoutManager.scrollToPosition(0)
    }

    override fun onDestroy() {
        // Disposes the text subscriptions before the activity is torn down so they stop touching
        // etSearch.
        compositeDisposable.dispose()
        super.onDestroy()
    }

    private fun setupSearch(searchType: SearchType) {
        etSearch.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                    // Pushes every edit, including programmatic ones from setQuery and the clear
                    // icon.
                    queryTextSubject.onNext(s)
                }

                override fun afterTextChanged(s: Editable?) {
                }
            }
        )

        // Tapping the end drawable clears the query
        etSearch.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {

                if (event.action == MotionEvent.ACTION_UP) {
                    if (v is EditText) {
                        // Index 2 of the relative drawables is the end drawable. A release counts
                        // as a tap on it when rawX ≥ right − icon width − paddingEnd: with right
                        // 1000, a 48 px icon and 16 px padding, x ≥ 936 clears the field.
                        if (event.rawX >= (v.right - v.compoundDrawablesRelative[2].bounds.width() - v.paddingEnd)) {
                            etSearch.setText("")
                            this@SearchActivity.showKeyboard(etSearch)

                            // Consumes the touch so it does not also move the cursor.
                            return true
                        }
                    }
                }
                return false
            }
        })

        etSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Editor actions that arrive without a key event are not handled here and return
                // false.
                return if (event === null) {
                    false
                } else {
                    when {
                        event.isSearchKey() || event.isEnterKey() -> {
                            // Searching only on ACTION_DOWN runs one search per key press; the
                            // matching ACTION_UP returns false.
                            if (event.action == KeyEvent.ACTION_DOWN) {
                                val query = etSearch.text.toString()
                                when(searchType){
                                    SearchType.fanclubs->{
                                        Timber.d("Tamsin: Search type not null: $searchType")
                                        // First-time idol searches pass false, while retry passes
                                        // true.
                                        presenter.searchIdols(query,false)

                                    }
                                    else->  presenter.search(query)
                                }
                                Timber.d("Performing search for ${etSearch.text}")
                                this@SearchActivity.dismissKeyboard(v)
                                true
                            } else {
                                false
                            }
                        }
                        else -> false
                    }
                }
            }
        })

        // startWith("") emits an empty value at once, so the search icon is set before any typing;
        // the touch listener relies on an end drawable always being present.
        queryTextSubject.startWith("").subscribe {
            if (it.isEmpty()) {
                etSearch.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null,
                    null,
                    ContextCompat.getDrawable(this, R.drawable.ic_search),
                    null
                )
            } else {
                etSearch.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null,
                    null,
                    ContextCompat.getDrawable(this, R.drawable.ic_close_search),
                    null
                )
            }
        }.let {
            compositeDisposable.add(it)
        }

        // Waits 300 ms after the last change, trims characters up to space, drops repeats and
        // keeps queries of 3 or more characters: "  bts " becomes "bts" and passes, "ab" is
        // dropped; matches are only logged.
        queryTextSubject
            .debounce(300, TimeUnit.MILLISECONDS)
            .map { it.toString() }
            .map { it.trim { c -> c <= ' ' } }
            .distinctUntilChanged()
            .filter { it.length >= 3 }
            .subscribe {
                Timber.d("Suggest auto-completes for %s", it)
            }
            .let { compositeDisposable.add(it) }
    }

    override fun requestLogin() {
        // Opens login when the presenter needs an authenticated user, such as for following.
        startActivity(Intent(this,LoginActivity::class.java))
    }

    override fun showIdolsSearches(idolsSearchResult: List<FanClub>) {
        findViewById<ViewGroup>(R.id.rvSearchResults).visibility = View.VISIBLE
        // Both branches submit the list; the else branch first installs the shared lazy idol
        // adapter in place of any other adapter.
        if (findViewById<RecyclerView>(R.id.rvSearchResults).adapter is IdolFollowAdapter) {
            Timber.d("tamsin showidolssearches if 1st")
            (findViewById<RecyclerView>(R.id.rvSearchResults).adapter as IdolFollowAdapter).submitList(
                idolsSearchResult
            )
        } else {
            findViewById<RecyclerView>(R.id.rvSearchResults).adapter = idolFollowAdapter
            Timber.d("tamsin showidolssearches 2nd:")
            (findViewById<RecyclerView>(R.id.rvSearchResults).adapter as IdolFollowAdapter).submitList(
                idolsSearchResult
            )
        }
    }
}

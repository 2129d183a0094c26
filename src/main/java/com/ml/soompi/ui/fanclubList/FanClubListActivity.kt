/*
 * Shows a paged list of fan clubs in one of two modes, chosen by the FanClubType extra that
 * getIntent stores. onCreate wires the RecyclerView to an IdolFollowAdapter whose item and follow
 * taps go straight to the presenter, then hands the presenter this view plus that type. The
 * presenter then drives the screen back through the contract callbacks: mode setup, loading state,
 * list content and navigation. Scrolling near the end asks for another page, the sort spinner
 * reports a Sort choice, and the search button opens search with a shared-element transition.
 */
package com.ml.soompi.ui.fanclubList

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvovex.domain.bean.FanClub
import com.dalvovex.domain.bean.SearchType
import com.dalvovex.domain.bean.Sort
import com.ml.soompi.R
import com.ml.soompi.extension.getSafeFont
import com.ml.soompi.model.FanClubType
import com.ml.soompi.model.PresenterViewData
import com.ml.soompi.ui.adapter.IdolFollowAdapter
import com.ml.soompi.ui.base.BaseActivity
import com.ml.soompi.ui.fanclub.FanClubActivity
import com.ml.soompi.ui.login.LoginActivity
import com.ml.soompi.ui.search.SearchActivity
import com.selraro.vikilitics.ktgen.Analytics
import com.selraro.vikilitics.ktgen.enum_.SvWhatEnum
import kotlinx.android.synthetic.main.activity_fanclub_list.*
import org.koin.android.ext.android.inject
import timber.log.Timber

class FanClubListActivity : BaseActivity(), FanClubListContract.View, AdapterView.OnItemSelectedListener {

    companion object {
        private const val EXTRA_FAN_CLUB_TYPE = "extra_fan_club_type"

        /**
         * Always launch through this, since onCreate reads the extra with two non-null assertions
         * and crashes if it is missing.
         */
        fun getIntent(context: Context, type: FanClubType): Intent {
            val intent = Intent(context, FanClubListActivity::class.java)
            intent.putExtra(EXTRA_FAN_CLUB_TYPE, type)
            return intent
        }
    }

    private val analytics: Analytics by inject()
    private val presenter: FanClubListContract.Presenter by inject()

    /**
     * Built lazily on first access in onCreate, after the injected presenter is reachable, so the
     * presenter's click handler can be passed in.
     */
    private val idolFollowAdapter: IdolFollowAdapter by lazy {
        IdolFollowAdapter(presenter.itemClickHandler, { presenter.followClicked(it) })
    }

    private val searchClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            // Status and navigation bar backgrounds are added only when findViewById finds them,
            // because those views can be absent.
            val pairs = mutableListOf<Pair<View, String?>>()
            val intent = SearchActivity.getLaunchIntent(this@FanClubListActivity, SearchType.fanclubs)
            findViewById<View>(android.R.id.statusBarBackground)?.let {
                pairs.add(Pair.create(it, Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME))
            }

            findViewById<View>(android.R.id.navigationBarBackground)?.let {
                pairs.add(Pair.create(it, Window.NAVIGATION_BAR_BACKGROUND_TRANSITION_NAME))
            }

            // The search screen has to use the same transition name for idolSearch, or the shared
            // element will not animate.
            pairs.add(Pair(idolSearch, ViewCompat.getTransitionName(idolSearch)))

            val options: Bundle? = ActivityOptionsCompat.makeSceneTransitionAnimation(this@FanClubListActivity, *pairs.toTypedArray()).toBundle()
            startActivity(intent, options)
        }
    }

    override fun informUserOfActionFailure() {
        val toast = Toast.makeText(this, R.string.offline_action_error, Toast.LENGTH_SHORT)
        // The toast may have no view, and the safe cast skips the font when the message view is
        // not a TextView.
        val toastTextView = toast.view?.findViewById<View>(android.R.id.message) as? TextView
        toastTextView?.typeface = getSafeFont(R.font.lato)
        toast.show()
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, including a return from a detail screen, so one list visit can
        // send the event several times.
        analytics.sendSvEvent(SvWhatEnum.FOLLOWING_FAN_CLUB_LIST_PAGE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fanclub_list)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        rvIdols.apply {
            val layoutManager = LinearLayoutManager(this@FanClubListActivity)

            setLayoutManager(layoutManager)
            setHasFixedSize(true)
            adapter = idolFollowAdapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // Runs on each scroll state change, not for each scrolled pixel. With 20 items and
                // last visible position 16, 20 - 16 = 4 triggers a load. At position 15 the gap is
                // 5, so nothing happens. An empty adapter never triggers a load.
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // Load the next page once the list is scrolled near its end
                    adapter?.let { adapter ->
                        if (adapter.itemCount != 0 &&
                                adapter.itemCount - layoutManager.findLastVisibleItemPosition() <= 4) {

                            // Consecutive state changes near the end can each call this.
                            presenter.loadNextPage()
                        }
                    }
                }
            })
        }
        // The type reaches the presenter only through this map, under the key "fanClubType".
        val toInject = mapOf<String, Any>("fanClubType" to intent.extras!!.get(EXTRA_FAN_CLUB_TYPE)!!)
        // Called last, so the adapter and scroll listener are in place before the presenter starts
        // calling back.
        presenter.takeView(PresenterViewData(this, this, toInject))
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
        // A null parent gives the string "null", which maps to LATEST below.
        val filterValue = parent?.getItemAtPosition(pos).toString()

        // The displayed text is matched against entry 1 of filter_array, so that entry gives NAME
        // and any other entry, such as position 0, gives LATEST.
        val sort = when (filterValue) {
            resources.getStringArray(R.array.filter_array)[1] -> Sort.NAME
            else -> Sort.LATEST
        }

        Timber.d("selected filter -----> $sort")
        presenter.sortFilterSelected(sort)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    override fun toggleLoading(show: Boolean) {
        if (show) {
            lav.visibility = View.VISIBLE
            lav.playAnimation()
        } else {
            lav.cancelAnimation()
            lav.visibility = View.GONE
        }
    }

    override fun showContent(fanClubList: List<FanClub>) {
        idolFollowAdapter.submitList(fanClubList)
    }

    override fun setupFollowingFanClubsUI() {
        setTitle(getString(R.string.following))
        // The dropdown is hidden and no listener is attached, so sorting is never reported in this
        // mode.
        dropDownFilter.visibility = View.GONE

        idolSearch.setOnClickListener(searchClickListener)
    }

    override fun setupAllFanClubsUI() {
        setTitle(getString(R.string.all_fan_clubs))
        // Position 0, which maps to LATEST, is selected before this activity becomes the listener.
        dropDownFilter.setSelection(0, false)
        dropDownFilter.onItemSelectedListener = this

        idolSearch.setOnClickListener(searchClickListener)
    }

    override fun requestLogin() {
        startActivity(Intent(this, LoginActivity::class.java))
    }

    override fun showFanClubDetail(fanClub: FanClub) {
        // Only the club's id and name are passed to the detail screen.
        startActivity(FanClubActivity.getIntent(this, fanClub.id, fanClub.name))
    }
}

/*
 * Shows the discover screen: a two-column grid of categories, a search field that opens search
 * with shared-element transitions, and a search field that changes shape as the host activity's
 * app bar collapses or expands. The presenter comes from Koin and is bound in onViewCreated; it
 * then calls back into updateCategories and showCategoryDetail. The adapter is built from the
 * presenter's click callback, so a tap goes from the adapter to the presenter and back into
 * showCategoryDetail.
 */
package com.ml.soompi.ui.discover

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager

import com.google.android.material.appbar.AppBarLayout
import com.dalvovex.domain.bean.FeedType
import com.dalvovex.domain.bean.Topic
import com.ml.soompi.R
import com.ml.soompi.extension.sort
import com.ml.soompi.model.PresenterViewData
import com.ml.soompi.ui.adapter.DiscoverCategoryAdapter
import com.ml.soompi.ui.decorator.ItemOffsetDecorator
import com.ml.soompi.ui.explore.ExploreActivity
import com.ml.soompi.ui.search.SearchActivity

import kotlinx.android.synthetic.main.fragment_discover.view.*

import org.koin.android.ext.android.getKoin

class DiscoverFragment : Fragment(), DiscoverContract.View {

    /**
     * Resolved from Koin on first access, which happens when the adapter is first created in
     * onViewCreated.
     */
    private val presenter: DiscoverContract.Presenter by lazy {
        getKoin().get<DiscoverContract.Presenter>()
    }

    private val discoverCategoryAdapter: DiscoverCategoryAdapter by lazy {
        DiscoverCategoryAdapter(presenter.categoryClicked)
    }

    /**
     * Looked up once in the host activity and then cached by lazy; it is null if there is no
     * activity or no view with id appBar.
     */
    private val activityAppBarLayout: AppBarLayout? by lazy {
        activity?.findViewById<AppBarLayout>(R.id.appBar)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_discover, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().tvSearch.setOnClickListener(searchClickListener)

        // The same offset is applied on all four sides of every grid cell.
        val spacing = resources.getDimensionPixelOffset(R.dimen.keyline_8)
        requireView().rvCategories.addItemDecoration(
            ItemOffsetDecorator(Rect(spacing, spacing, spacing, spacing))
        )
        requireView().rvCategories.layoutManager = GridLayoutManager(requireContext(), 2)
        requireView().rvCategories.adapter = discoverCategoryAdapter

        // Runs after the adapter is attached, so category lists sent by the presenter reach a
        // RecyclerView that can display them.
        presenter.takeView(PresenterViewData(lifecycleOwner = this, view = this))
    }

    override fun onStart() {
        super.onStart()
        // The activity must hold an AppBarLayout with id appBar, otherwise this throws; the
        // listener is paired with the removal in onStop.
        activityAppBarLayout!!.addOnOffsetChangedListener(offsetChangeListener)
    }

    override fun onStop() {
        activityAppBarLayout!!.removeOnOffsetChangedListener(offsetChangeListener)
        super.onStop()
    }

    private val searchClickListener = View.OnClickListener {
        // Shared elements for the transition are the status and navigation bar backgrounds, when
        // the window has them, plus the search field under its own transition name.
        val pairs: ArrayList<Pair<View, String?>> = ArrayList()
        val intent = SearchActivity.getLaunchIntent(requireActivity())

        // Either bar background may be missing from the window, so each one is added only when it
        // is found.
        val statusBar = requireActivity().findViewById<View>(android.R.id.statusBarBackground)
        if (statusBar != null) {
            pairs.add(Pair.create<View, String?>(statusBar, Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME))
        }
        val navigationBar = requireActivity().findViewById<View>(android.R.id.navigationBarBackground)
        if (navigationBar != null) {
            pairs.add(Pair.create<View, String?>(navigationBar, Window.NAVIGATION_BAR_BACKGROUND_TRANSITION_NAME))
        }
        pairs.add(Pair.create<View, String?>(requireView().tvSearch, ViewCompat.getTransitionName(requireView().tvSearch)))

        // The pairs are spread into the vararg parameter, and the resulting bundle carries the
        // scene transition into SearchActivity.
        startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(requireActivity(), *pairs.toTypedArray()).toBundle())
    }

    private val offsetChangeListener = object : AppBarLayout.OnOffsetChangedListener {
        override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
            // An offset of 0 means the app bar is fully expanded. An absolute offset equal to its
            // height means fully collapsed: for height 168, offset -168 gives abs 168 == height.
            // Offsets in between leave the field's shape unchanged.
            if (verticalOffset == 0) {
                requireView().tvSearch.morphToRounded()
            }
            if (Math.abs(verticalOffset) == appBarLayout!!.height) {
                requireView().tvSearch.morphToRectangle()
            }
        }
    }

    override fun toggleLoading(isVisible: Boolean) {
        // No loading indicator on this screen
    }

    override fun showError() {
        // Errors are not shown on this screen
    }

    override fun updateCategories(topicsList: List<Topic>) {
        discoverCategoryAdapter.submitList(topicsList)
    }

    override fun showCategoryDetail(category: Topic) {
        // Builds an explore feed from the topic's id, name, type and sort value, then opens
        // ExploreActivity with it.
        requireActivity().let {
            startActivity(
                ExploreActivity.getIntent(
                    it,
                    FeedType.ExploreFeed(
                        category.id,
                        category.name,
                        category.type,
                        category.sort()
                    )
                )
            )
        }
    }

    companion object {

        /**
         * An empty arguments bundle is attached, so the fragment's arguments are never null.
         */
        fun newInstance() = DiscoverFragment().apply {
            arguments = Bundle().apply {

            }
        }
    }
}

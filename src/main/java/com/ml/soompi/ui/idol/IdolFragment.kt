/*
 * Shows the idol screen, with a honeycomb grid of top fan clubs and a horizontal row of followed
 * ones, driven by an injected presenter. onViewCreated sets up both lists and onActivityCreated
 * hands the fragment to the presenter. The presenter then calls back through toggleLoading,
 * showError and showData, or opens fan club screens. An error view is inflated from a stub on the
 * first error, and its retry button routes back to presenter.retry.
 */
package com.ml.soompi.ui.idol

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub

import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx
import com.dalvovex.domain.bean.FanClub
import com.ml.soompi.R
import com.ml.soompi.extension.offsetTopBy
import com.ml.soompi.model.FanClubType
import com.ml.soompi.model.PresenterViewData
import com.ml.soompi.ui.adapter.IdolNameBottomAdapter
import com.ml.soompi.ui.adapter.IdolNameOnAdapter
import com.ml.soompi.ui.decorator.ItemOffsetDecorator
import com.ml.soompi.ui.fanclub.FanClubActivity
import com.ml.soompi.ui.fanclubList.FanClubListActivity
import com.ml.soompi.ui.widget.ErrorView
import com.ml.soompi.ui.widget.honeycomb.HoneycombLayoutManager

import org.koin.android.ext.android.inject

class IdolFragment : Fragment(), IdolContract.View, ErrorView.RetryClickListener {
    /**
     * Resolved through Koin on first use; the lazy adapters below read it when they are first
     * accessed in onViewCreated.
     */
    private val presenter: IdolContract.Presenter by inject()
    /**
     * Created once per fragment instance, so the adapter survives view re-creation, while its
     * click handler comes from the presenter.
     */
    private val myIdolAdapter by lazy { IdolNameBottomAdapter(presenter.getFollowingFanClubClickHandler()) }
    private val idolNameOnAdapter by lazy { IdolNameOnAdapter(presenter.getTopFanClubClickHandler()) }
    /**
     * Null until showError inflates the stub for the current view.
     */
    private var errorView: ErrorView? = null

    companion object {
        fun newInstance() = IdolFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_idol, container, false)
    }

    override fun onDestroyView() {
        // The next view inflates its own stub, so the error view of this one is not kept.
        errorView = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Passes the activity's bottom navigation view to offsetTopBy; the lookup gives null when
        // the activity has no such view or the fragment is detached.
        requireView().findViewById<LottieAnimationView>(R.id.lav)
            .offsetTopBy(activity?.findViewById<BottomNavigationViewEx>(R.id.bottomNav))

        requireView().findViewById<RecyclerView>(R.id.rvFanClubs).apply {
            // Honeycomb layout with 3 cells in each major row.
            layoutManager =
                HoneycombLayoutManager(3)

            // Same spacing on all four sides of each cell, taken from space_hive_vertical.
            addItemDecoration(
                ItemOffsetDecorator(
                    with(resources.getDimensionPixelSize(R.dimen.space_hive_vertical)) {
                        Rect(this, this, this, this)
                    }
                )
            )
            adapter =
                idolNameOnAdapter
        }

        requireView().findViewById<RecyclerView>(R.id.rvMyIdol)
            .apply {
                layoutManager =
                    LinearLayoutManager(
                        context,
                        RecyclerView.HORIZONTAL,
                        false
                    )
                // Only a right offset, so items in the horizontal row are spaced apart with
                // nothing added above or below.
                addItemDecoration(
                    ItemOffsetDecorator(
                        with(resources.getDimensionPixelSize(R.dimen.keyline_8)) {
                            Rect(
                                0,
                                0,
                                this,
                                0
                            )
                        }
                    )
                )
                adapter = myIdolAdapter
            }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onViewCreated, so both lists already have adapters when the presenter starts
        // pushing data.
        presenter.takeView(PresenterViewData(this, this))
    }

    override fun toggleLoading(loading: Boolean) {
        // Loading hides the error view and both groups. Turning it off only stops the animation,
        // which leaves the content hidden until showData or showError runs.
        if (loading) {
            errorView?.visibility = View.GONE
            requireView().findViewById<LottieAnimationView>(R.id.lav).apply {
                visibility = View.VISIBLE
                playAnimation()
            }
            requireView().findViewById<Group>(R.id.allInfoGroup).visibility = View.GONE
            requireView().findViewById<Group>(R.id.myidolGroup).visibility = View.GONE
        } else {
            requireView().findViewById<LottieAnimationView>(R.id.lav).apply {
                visibility = View.GONE
                cancelAnimation()
            }
        }
    }

    override fun showError(throwable: Throwable) {
        // A ViewStub can be inflated only once and is replaced in the hierarchy, so the inflated
        // view is kept instead of looking up the stub again.
        if (errorView == null) {
            errorView = requireView().findViewById<ViewStub>(R.id.errorStub).inflate() as ErrorView
            errorView!!.apply {
                setContents(
                    getString(R.string.default_error_message),
                    getString(R.string.default_retry),
                    ContextCompat.getDrawable(context, R.drawable.ic_idol)
                )
                setRetryClickListener(this@IdolFragment)
                this.offsetTopBy(activity?.findViewById<BottomNavigationViewEx>(R.id.bottomNav))
            }
        }

        errorView!!.visibility = View.VISIBLE
    }

    override fun showData(topIdols: List<FanClub>, followingIdols: List<FanClub>) {
        requireView().findViewById<Group>(R.id.allInfoGroup).visibility = View.VISIBLE
        // With no followed fan clubs the row is hidden and its adapter keeps whatever list it had
        // before.
        if (followingIdols.isEmpty()) {
            requireView().findViewById<Group>(R.id.myidolGroup).visibility = View.GONE
        } else {
            requireView().findViewById<Group>(R.id.myidolGroup).visibility = View.VISIBLE
            myIdolAdapter.submitList(followingIdols)
        }
        requireView().findViewById<RecyclerView>(R.id.rvFanClubs).apply {
            visibility = View.VISIBLE
        }
        idolNameOnAdapter.submitList(topIdols)
    }

    override fun retry() {
        presenter.retry()
    }

    override fun showFanClubDetail(fanClub: FanClub) {
        // Passes the fan club id and name to the detail screen.
        startActivity(FanClubActivity.getIntent(requireContext(), fanClub.id, fanClub.name))
    }

    override fun showAllFanClubs(type: FanClubType) {
        startActivity(FanClubListActivity.getIntent(requireContext(), type))
    }
}

/*
 * Contract for the profile screen: the view shows logged-in or logged-out states, idol lists, post
 * lists and fan club details, while the presenter refreshes data and supplies click handlers that
 * the view attaches to its items.
 */
package com.ml.soompi.ui.profile

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.dalvovex.domain.bean.FanClub
import com.dalvovex.domain.bean.FeedType
import com.dalvovex.domain.bean.UserProfile
import com.ml.soompi.model.FanClubType
import com.ml.soompi.ui.base.LifecycleAwarePresenter
import com.ml.soompi.ui.base.MVPView

interface ProfileContract {
	interface View : MVPView {
		fun showLoggedInState(userProfile: UserProfile)
		fun showNonLoggedInState()
		fun showAllIdols(type: FanClubType)
		fun showFollowedIdols(fanClubs: List<FanClub>)
		fun showPostListView(feedType: FeedType.UserFeed, position: Int)
		fun showFanClubDetail(fanClub: FanClub)
		fun hideIdolsSection()
	}

	interface Presenter : LifecycleAwarePresenter<View> {
		fun refresh()
		fun getReactedPostClickHandler(): () -> Unit
		fun getBookmarkedPostClickHandler(): () -> Unit
		fun getFanClubClickHandler(): (FanClub, Int) -> Unit

		/**
		 * When the presenter is registered as a lifecycle observer, dropView runs on ON_DESTROY.
		 */
		@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
		override fun dropView()
	}
}

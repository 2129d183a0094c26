/*
 * Loads a feed of the given type through FeedUseCase and publishes each result as a
 * PostPagerUiModel via LiveData. Each model carries only the entry ids or the error. Creating the
 * view model starts the first load at once, and the view then sends LoadNextPage actions for more
 * pages. Both load paths share the loadingNextPage flag, which makes next-page requests wait until
 * the current stream completes. Every subscription goes into one CompositeDisposable, which is
 * disposed in onCleared.
 */
package com.ml.soompi.ui.post

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.dalvovex.domain.bean.FeedEntry
import com.dalvovex.domain.bean.FeedType
import com.dalvovex.domain.interactor.FeedUseCase
import com.dalvovex.domain.result.Resource
import com.dalvovex.domain.result.State
import com.dalvovex.domain.utils.SchedulerProvider
import com.ml.soompi.extension.exhaustive
import com.ml.soompi.model.action.PostPagerActions
import com.ml.soompi.model.ui.PostPagerUiModel

import io.reactivex.Single
import io.reactivex.SingleTransformer
import io.reactivex.disposables.CompositeDisposable

import java.util.concurrent.TimeUnit

import timber.log.Timber

class PostPagerViewModel(
        private val feedUseCase: FeedUseCase,
        private val feedType: FeedType,
        private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    private val _feedLiveData = MutableLiveData<PostPagerUiModel>()
    val feedData: LiveData<PostPagerUiModel>
        get() = _feedLiveData
    private val compositeDisposable = CompositeDisposable()

    /**
     * Set by loadNext and cleared when either load stream completes; while it is true, loadNext
     * returns without starting a request.
     */
    private var loadingNextPage = false

    init {
        handleAction(PostPagerActions.Load)
    }

    fun handleAction(action: PostPagerActions) {
        when (action) {
            is PostPagerActions.Load -> loadData()
            is PostPagerActions.LoadNextPage -> loadNext()
        }.exhaustive
    }

    /**
     * Loading is emitted first, but the 200 ms debounce keeps only the latest model once emissions
     * pause or the stream completes. For example, if the feed answers after 50 ms, only Success or
     * Failure is posted; if it answers after 500 ms, Loading is posted and then the result.
     */
    private fun loadData() {
        val disposable = feedUseCase
                .loadFeed(feedType)
                .compose(Transformer())
                .toObservable()
                .observeOn(schedulerProvider.ui())
                .startWith(PostPagerUiModel.Loading)
                .doOnComplete { loadingNextPage = false }
                .debounce(200, TimeUnit.MILLISECONDS)
                .subscribe {
                    Timber.d("loadData")
                    _feedLiveData.postValue(it)
                }
        compositeDisposable.add(disposable)
    }

    /**
     * Unlike loadData, this path emits no Loading model and has no debounce, so the next-page
     * result is posted as soon as it arrives.
     */
    private fun loadNext() {
        // Ignore requests while a next page is already being loaded
        if (loadingNextPage) return
        loadingNextPage = true
        Timber.d("loadNext")

        val disposable = feedUseCase
                .loadNextPage(feedType)
                .compose(Transformer())
                .toObservable()
                .doOnComplete { loadingNextPage = false }
                .subscribe {
                    Timber.d("Next Page data loaded")
                    _feedLiveData.postValue(it)
                }
        compositeDisposable.add(disposable)
    }

    override fun onCleared() {
        compositeDisposable.dispose()
        super.onCleared()
    }

    /**
     * Keeps only each entry's id and drops the rest of the data. A null list becomes an empty
     * list, so Success always has a non-null list. Failure carries only the error.
     */
    internal class Transformer : SingleTransformer<Resource<List<FeedEntry>>, PostPagerUiModel> {
        override fun apply(upstream: Single<Resource<List<FeedEntry>>>) = upstream
                .map { (list, state) ->
                    val postList = list?.map { it.id } ?: emptyList()
                    when (state) {
                        is State.Success -> PostPagerUiModel.Success(postList)
                        is State.Failure -> PostPagerUiModel.Failure(state.error)
                    }
                }
    }
}

/*
 * Koin definition for the discover screen: builds a DiscoverPresenter whose only dependency,
 * Analytics, is looked up in the calling scope.
 */
package com.ml.soompi.di

import com.ml.soompi.ui.discover.DiscoverContract
import com.ml.soompi.ui.discover.DiscoverPresenter
import com.selraro.vikilitics.ktgen.Analytics
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object DiscoverPresenterDefinition : (Scope, DefinitionParameters) -> DiscoverContract.Presenter {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): DiscoverContract.Presenter {
        // A new presenter is built on each call, and the parameters are unused.
        return DiscoverPresenter(scope.get<Analytics>())
    }
}

/*
 * Koin definition for the fan club screen: builds a FanClubPresenter whose only dependency,
 * Analytics, is resolved from the calling scope.
 */
package com.ml.soompi.di

import com.ml.soompi.ui.fanclub.FanClubContract
import com.ml.soompi.ui.fanclub.FanClubPresenter
import com.selraro.vikilitics.ktgen.Analytics
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object FanClubPresenterDefinition : (Scope, DefinitionParameters) -> FanClubContract.Presenter {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): FanClubContract.Presenter {
        // The definition parameters are ignored.
        return FanClubPresenter(scope.get<Analytics>())
    }
}

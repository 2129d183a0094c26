/*
 * Turns the startup check into an upgrade signal: the Completable fails with "Upgrade needed" only
 * when the call fails with an HTTP error whose JSON body has vcode equal to 1.
 */
package com.dalvovex.data.repository

import com.dalvovex.data.network.MHAPIService
import com.dalvovex.domain.repository.SystemRepository

import io.reactivex.Completable

import org.json.JSONObject

import retrofit2.HttpException

class SystemRepositoryImpl(
    private val apiService: MHAPIService
) : SystemRepository {

    override fun updateNeeded(): Completable {
        return apiService.checkStartUp().onErrorResumeNext {
            if (it is HttpException) {
                try {
                    val errorBody = it.response()?.errorBody()
                    // A missing vcode reads as -1, and any failure reading or parsing the body
                    // lands in the catch and completes.
                    val vcode = JSONObject(errorBody?.string()?.trim()).optInt("vcode", -1)
                    if (vcode == 1) {
                        Completable.error(Exception("Upgrade needed"))
                    } else {
                        Completable.complete()
                    }
                } catch (ignored: Exception) {
                    Completable.complete()
                }
            } else {
                // Non-HTTP failures complete as well, as if no upgrade were needed.
                return@onErrorResumeNext Completable.complete()
            }
        }
    }

}

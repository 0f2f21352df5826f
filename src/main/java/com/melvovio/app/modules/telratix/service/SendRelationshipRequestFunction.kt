package com.melvovio.app.modules.telratix.service

import com.telratix.loopdmodules.util.GeneralUtil
import com.melvovio.app.modules.telratix.api.model.LoginInfo
import com.melvovio.app.modules.telratix.api.model.Response
import com.melvovio.app.modules.telratix.api.model.resultdata.SentRequestData

import rx.Single
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Function for sending relationship request first send request to the server and then to the local db.
 * If sending request is successful we create sent request into the local db.
 */
internal class SendRelationshipRequestFunction(private val service: UserService,
                                               private val recipientId: Long,
                                               private val lat: Double,
                                               private val lng: Double) : (LoginInfo) -> Single<Response<SentRequestData>> {

    /**
     * The server is called first. The local sent request is only created after a successful
     * response, on the main thread, so a failed request leaves the db unchanged. The timezone
     * offset is read each time this runs.
     */
    override fun invoke(loginInfo: LoginInfo): Single<Response<SentRequestData>> {
        val timezoneOffset = GeneralUtil.getTimezoneOffset()
        return service.userApiService.sendRelationshipRequest(
                loginInfo.etouchesAttendeeId, loginInfo.login, loginInfo.hash,
                loginInfo.eventId, loginInfo.timestamp, recipientId, lat, lng, timezoneOffset)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { service.createSentRequestToDb(recipientId) }
    }
}

/*
 * Extracts the first AttendeeConfigData entry from a response; first() throws
 * NoSuchElementException when the data list is empty.
 */
package com.melvovio.app.modules.telratix.service

import com.melvovio.app.modules.telratix.api.model.Response
import com.melvovio.app.modules.telratix.api.model.resultdata.AttendeeConfigData
import rx.functions.Func1

internal object FirstAttendeeConfigData: Func1<Response<AttendeeConfigData>, AttendeeConfigData> {
    override fun call(it: Response<AttendeeConfigData>) = it.results.data.first()
}

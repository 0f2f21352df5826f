/*
 * Mutable holder for a single results string.
 */
package com.melvovio.app.modules.telratix.api.model

open class SimpleResponse {
    var results: String

    constructor(results: String) {
        this.results = results
    }
}

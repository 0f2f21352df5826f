/*
 * Wraps one error entity whose status codes, message, name, error code and stack are all nullable.
 */
package com.telratix.loopdmodules.model

class TelratixError(var error: ErrorEntity) {

    class ErrorEntity(var statusCode: Int? = null,
                      var message: String? = null,
                      var status: Int? = null,
                      var name: String? = null,
                      var errorCode: Int? = null,
                      var stack: String? = null)
}

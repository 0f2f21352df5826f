package com.telratix.loopdmodules.error2message

import android.content.Context

/**
 * Holds the display strings. The builder fills unset messages with English defaults, and both maps
 * start empty.
 */
class ErrorConfig(
        /**
         * Retrieve error code adapter
         */
        val errorAdapter: ErrorAdapter,
        /**
         * Retrieve the default error message
         */
        val defaultErrorMessage: String,

        /**
         * Get connection failed message
         */
        val connectionFailedMessage: String,

        /**
         * Get timeout message
         */
        val timeoutMessage: String,

        val handledErrorCodes: HashMap<Int, String>,

        val handledErrorMessages: HashMap<String, String>) {

    /**
     * The builder's maps are passed as they are, not copied, so the config and its builder share
     * them.
     */
    private constructor(builder: Builder) : this(
            builder.errorAdapter,
            builder.defaultErrorMessage,
            builder.connectionFailedMessage,
            builder.timeoutMessage,
            builder.handledErrorCodes,
            builder.handledErrorMessages)

    /**
     * The context is needed only by the resource-id overloads, which resolve their strings
     * immediately.
     */
    class Builder(context: Context, internal
            val errorAdapter: ErrorAdapter) {
        private val appContext: Context
        internal var defaultErrorMessage = "something went wrong"
        internal var connectionFailedMessage = "Please connect to internet and try again"
        internal var timeoutMessage = "connection timeout"
        internal val handledErrorCodes: HashMap<Int, String>
        internal val handledErrorMessages: HashMap<String, String>

        init {
            // Only the application context is kept, so a builder that outlives an Activity does
            // not hold on to it.
            this.appContext = context.applicationContext
            this.handledErrorCodes = HashMap()
            this.handledErrorMessages = HashMap()
        }

        /**
         * Sets default or generic error message
         */
        fun defaultError(displayMessage: String): Builder {
            this.defaultErrorMessage = displayMessage
            return this
        }

        /**
         * Resources id for default error message
         */
        fun defaultError(displayMessageResId: Int): Builder {
            // An unknown resource id makes getString throw Resources.NotFoundException here, at
            // configuration time.
            val displayMessage = appContext.getString(displayMessageResId)
            return defaultError(displayMessage)
        }

        /**
         * Sets connection failed message
         */
        fun connectionFailedMessage(connectionFailedMessage: String): Builder {
            this.connectionFailedMessage = connectionFailedMessage
            return this
        }

        /**
         * Resources id for connection failed error message
         */
        fun connectionFailedMessage(displayMessageResId: Int): Builder {
            val connectionFailedMessage = appContext.getString(displayMessageResId)
            return connectionFailedMessage(connectionFailedMessage)
        }

        /**
         * Sets timeout message
         */
        fun timeoutMessage(timeoutMessage: String): Builder {
            this.timeoutMessage = timeoutMessage
            return this
        }

        /**
         * Resources id for timeout message
         */
        fun timeoutMessage(displayMessageResId: Int): Builder {
            val timeoutMessage = appContext.getString(displayMessageResId)
            return timeoutMessage(timeoutMessage)
        }

        /***
         * For handling error custom errors. Handled Error can be used to customize the known error codes from server
         */
        fun handleError(errorCode: Int, displayMessage: String): Builder {
            // Registering the same code again replaces its message, so the last call wins.
            handledErrorCodes[errorCode] = displayMessage
            return this
        }


        /**
         * For handling error custom errors. Handled Error can be used to customize the known error string from server
         */
        fun handleError(message: String, displayMessage: String): Builder {
            // Keys are compared with equals against the adapter's parsed message, so case and
            // whitespace must match exactly.
            handledErrorMessages[message] = displayMessage
            return this
        }

        /**
         * Resource id of the error message to be displayed
         */
        fun handleError(errorCode: Int, displayMessageResId: Int): Builder {
            val errorMessage = appContext.getString(displayMessageResId)
            return handleError(errorCode, errorMessage)
        }

        /**
         * Resource id of the error message to be displayed
         */
        fun handleError(message: String, displayMessageResId: Int): Builder {
            val errorMessage = appContext.getString(displayMessageResId)
            return handleError(message, errorMessage)
        }


        /**
         * Build the @ErrorConfig
         */
        fun build(): ErrorConfig {
            // Each build shares the same two maps with this builder and with any earlier config.
            return ErrorConfig(this)
        }
    }
}

// Part of the KotNetworking replacement (not served by any registry here): why a request failed.
package com.mindorks.kotnetworking.error

class KotError(message: String, cause: Throwable? = null) : Exception(message, cause)

package common

/** What a Callback returns when it has nothing to return. */
object NoResult

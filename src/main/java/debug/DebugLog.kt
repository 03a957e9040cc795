package debug

/** The start screens' debug log: n2.DebugLog's. */
object DebugLog {
    fun log(message: String) = n2.DebugLog.log(message)
}

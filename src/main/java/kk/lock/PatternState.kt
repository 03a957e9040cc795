package kk.lock

import android.app.Activity
import android.content.Context
import valtavio.commonutils.PasswordAttempts

/** Failed pattern logins and the lockout they lead to, kept in the PIN login's store (PasswordAttempts). */
class PatternState {
    enum class State { NORMAL, MEDIUM, HIGH, VERY_HIGH }

    private var attempts = PasswordAttempts()
    private var activity: Activity? = null
    private var attemptsLeft = true

    fun load(context: Context): PatternState {
        activity = context as Activity
        attempts = attempts.load(context)
        return this
    }

    fun isAccessAllowed(): Boolean = attempts.canAttempt()

    fun registerFailure() {
        attempts.recordAttempt()
        attemptsLeft = attempts.escalate()
    }

    fun hasAttemptsLeft(): Boolean = attemptsLeft

    /** Keeps the lockout that the last failure started, for the lockout screen. */
    fun lockOut(context: Context) {
        attempts.save(attempts, context as Activity)
    }

    fun save() {
        activity?.let { attempts.save(attempts, it) }
    }

    fun getState(): State = State.valueOf(attempts.level.name)

    fun getFailureCount(): Int = attempts.attempts

    fun resetFailures() {
        attempts.reset()
        save()
    }
}

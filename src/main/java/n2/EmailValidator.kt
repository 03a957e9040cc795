/*
 * Checks that text is non-empty and matches Android's email address pattern.
 */
package n2

import android.util.Patterns

object EmailValidator {
    @JvmStatic
    fun isValidEmail(email: String): Boolean = email.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()
}

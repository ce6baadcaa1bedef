/*
 * Checks email strings against Android's built-in Patterns.EMAIL_ADDRESS expression.
 */
package app.alvatia.others.utils

import android.util.Patterns

class MyValidation {

    fun checkEmail(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }
}

/*
 * Predicate that matches a user whose full name, lowercased in the default locale, starts with the
 * mention query minus its first character.
 */
package com.cybenex.hechat.activities

import com.cybenex.base.model.UserData
import com.cybenex.socialfeed.tokenization.QueryToken
import com.cybenex.util.Utilities
import java.util.Locale

class UserNameTokenFilter(private val token: QueryToken) : Function1<UserData, Boolean> {
    /**
     * A token of one character leaves an empty prefix, which matches every user.
     */
    override fun invoke(userData: UserData): Boolean {
        // The token text is compared without its leading trigger character
        return Utilities.getUserName(userData.firstName, userData.lastName).lowercase(Locale.getDefault()).startsWith(
            token.tokenString.substring(1, token.tokenString.length).lowercase(Locale.getDefault()),
            false
        )
    }
}

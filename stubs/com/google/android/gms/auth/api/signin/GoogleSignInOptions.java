/*
 * Stand-in for Google sign-in (a sign-in service that is not rebuilt): the scopes that sign-in
 * asks for.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions {
    /**
     * Asks only for openid. The library's DEFAULT_SIGN_IN also asks for profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder().requestScope("openid").build();

    final Set<Scope> scopes = new LinkedHashSet<>();

    public Scope[] getScopeArray() {
        return scopes.toArray(new Scope[0]);
    }

    public static class Builder {
        private final GoogleSignInOptions options = new GoogleSignInOptions();

        private Builder() {
        }

        public Builder(GoogleSignInOptions from) {
            options.scopes.addAll(from.scopes);
        }

        private Builder requestScope(String scope) {
            options.scopes.add(new Scope(scope));
            return this;
        }

        public Builder requestEmail() {
            return requestScope("email");
        }

        public GoogleSignInOptions build() {
            return options;
        }
    }
}

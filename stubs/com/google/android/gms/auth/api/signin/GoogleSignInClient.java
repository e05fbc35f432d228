/*
 * Stand-in for Google sign-in's client. silentSignIn succeeds with the remembered account, else
 * fails with SIGN_IN_REQUIRED; getSignInIntent opens Google's sign-in screen (not rebuilt), whose
 * reply Auth.GoogleSignInApi reads; signOut and revokeAccess forget the account.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    public static final String SIGN_IN_ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public GoogleSignInOptions getApiOptions() {
        return options;
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.lastSignedIn;
        if (account == null) {
            return new Task<>(null, new ApiException(new Status(Status.SIGN_IN_REQUIRED)));
        }
        return new Task<>(account, null);
    }

    public Intent getSignInIntent() {
        return new Intent(SIGN_IN_ACTION).setPackage("com.google.android.gms");
    }

    public Task<Void> signOut() {
        GoogleSignIn.lastSignedIn = null;
        return new Task<>(null, null);
    }

    public Task<Void> revokeAccess() {
        // Only forgets the account, as signOut does. Google sign-in also revokes the app's granted
        // access.
        return signOut();
    }
}

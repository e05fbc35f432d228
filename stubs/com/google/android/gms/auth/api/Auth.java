/*
 * Stand-in for Google sign-in's Auth API: reads the sign-in screen's reply, an intent carrying
 * the chosen account ("id", "email", "displayName", "photoUrl") or none, and remembers the
 * account. No reply intent at all gives null.
 */
package com.google.android.gms.auth.api;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;

public class Auth {
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    public static class GoogleSignInApi {
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null) {
                return null;
            }
            if (data.getStringExtra("id") == null) {
                // A reply without an account gets CANCELED (16) here. Google sign-in reports a
                // user's cancel as 12501.
                return new GoogleSignInResult(null, new Status(Status.CANCELED));
            }
            String photoUrl = data.getStringExtra("photoUrl");
            GoogleSignIn.lastSignedIn = new GoogleSignInAccount(data.getStringExtra("id"),
                    data.getStringExtra("email"), data.getStringExtra("displayName"),
                    photoUrl == null ? null : Uri.parse(photoUrl));
            return new GoogleSignInResult(GoogleSignIn.lastSignedIn, new Status(Status.SUCCESS));
        }
    }
}

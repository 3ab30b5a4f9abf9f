// Stand-in for Google sign-in's Auth: the account picker is a host screen, not rebuilt. Its result
// Intent carries the account in the extras "displayName", "email" and "id"; none there is a failed
// sign-in.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>();
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static final class SignInApi {
        /**
         * Ignores the client, while Google's builds the Intent from the client's sign-in options.
         */
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null || data.getStringExtra("id") == null) {
                return new GoogleSignInResult(null);
            }
            return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra("displayName"),
                    data.getStringExtra("email"), data.getStringExtra("id")));
        }
    }
}

// Stand-in for Google sign-in's GoogleSignInAccount: the account that the picker handed back.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String displayName, email, id;

    /**
     * Google's class has no public constructor like this one.
     */
    public GoogleSignInAccount(String displayName, String email, String id) {
        this.displayName = displayName;
        this.email = email;
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }
}

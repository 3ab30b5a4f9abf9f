// Stand-in for Google Play services' GoogleApiClient: the client that the sign-in picker is asked through.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {
    public static class Builder {
        public Builder(Context context) {
        }

        /**
         * Keeps neither the api nor the options, unlike Google's.
         */
        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}

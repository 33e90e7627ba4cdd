// Stand-in for Google Mobile Ads' AdRequest, which no registry here serves: only the members that
// AbstractActivity calls. Nothing reads a request, since no ad server is reached.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

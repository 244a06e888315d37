// Stand-in for the Fetch2 download manager library (not the real one): settings of a Fetch instance.
// The stand-in needs none: it posts events through the main looper and downloads on any network.
package com.tonyodev.fetch2;

import android.content.Context;

public class FetchConfiguration {
    private FetchConfiguration() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public FetchConfiguration build() {
            return new FetchConfiguration();
        }
    }
}

// Stand-in for the Fetch2 download manager library (not the real one): settings of a Fetch instance.
package com.tonyodev.fetch2;

import android.content.Context;

public class FetchConfiguration {
    private final Context context;

    private FetchConfiguration(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration(context);
        }
    }
}

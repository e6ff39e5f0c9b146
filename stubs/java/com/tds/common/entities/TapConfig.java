// Stand-in for the Tap sign-in SDK, which no registry serves: the init settings, kept as given.
package com.tds.common.entities;

import android.content.Context;

public class TapConfig {

    public final Context appContext;
    public final String clientId;
    public final int regionType;

    private TapConfig(Builder builder) {
        this.appContext = builder.appContext;
        this.clientId = builder.clientId;
        this.regionType = builder.regionType;
    }

    public static class Builder {
        private Context appContext;
        private String clientId;
        private int regionType;

        public Builder withAppContext(Context appContext) {
            this.appContext = appContext;
            return this;
        }

        public Builder withClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder withRegionType(int regionType) {
            this.regionType = regionType;
            return this;
        }

        public TapConfig build() {
            return new TapConfig(this);
        }
    }
}

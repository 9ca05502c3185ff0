// Stand-in for the Shanyan one-key login SDK: the auth page's UI config.
package com.chuanglan.shanyan_sdk.tool;

public class ShanYanUIConfig {
    private final int screenOrientation;

    private ShanYanUIConfig(Builder builder) {
        screenOrientation = builder.screenOrientation;
    }

    public static class Builder {
        private int screenOrientation;

        public Builder setScreenOrientation(int screenOrientation) {
            this.screenOrientation = screenOrientation;
            return this;
        }

        public ShanYanUIConfig build() {
            return new ShanYanUIConfig(this);
        }
    }
}

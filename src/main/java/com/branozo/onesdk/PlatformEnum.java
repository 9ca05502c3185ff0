/*
 * Pairs each platform constant with the int channel and the name string written into login and
 * purchase results.
 */
package com.branozo.onesdk;

/**
 * The platforms a build can log in and pay through, each with its channel number and name.
 */
public enum PlatformEnum {
    Null(0, "Null"),
    Netease(1, "Netease");

    private final int channel;
    private final String platform;

    PlatformEnum(int channel, String platform) {
        this.channel = channel;
        this.platform = platform;
    }

    public int getChannel() {
        return channel;
    }

    public String getPlatform() {
        return platform;
    }
}

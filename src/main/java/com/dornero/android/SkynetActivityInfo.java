/*
 * Plain holder of an activity's title, content, link and time span, which toString prints on
 * separate lines.
 */
package com.dornero.android;

/**
 * The game's current activity (event) from the SDK server.
 */
public class SkynetActivityInfo {
    public String title;
    public String content;
    public String url;
    public String startTime;
    public String endTime;

    @Override
    public String toString() {
        return title + "\n" + content + "\n" + startTime + " ~ " + endTime + "\n" + url;
    }
}

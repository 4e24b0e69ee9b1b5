/*
 * Plain holder of a notice's title and content, printed as "title: content".
 */
package com.dornero.android;

/**
 * A notice of the game from the SDK server.
 */
public class SkynetNotice {
    public String title;
    public String content;

    @Override
    public String toString() {
        return title + ": " + content;
    }
}

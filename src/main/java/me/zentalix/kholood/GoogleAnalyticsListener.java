/*
 * Two analytics hooks that an activity implements: tracker setup and screen-view reporting.
 */
package me.zentalix.kholood;

public interface  GoogleAnalyticsListener {
    void init();

    void screenName();
}

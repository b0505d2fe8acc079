/*
 * Receives reports from RodoBaseActivity (page views, resume and pause) and from RodoAppConnector
 * (accept and settings choices), always on the implementation found through the config. Each on*
 * default passes its arguments unchanged to one send* or onAppState* method whose default body is
 * empty. An implementation that overrides nothing therefore records nothing.
 */
package pl.obsalix.rodo;

import android.util.Pair;

import java.util.List;

/**
 * Page views, events and app-state changes of the module's screens. The connector calls the on*
 * methods; unless they are overridden they pass on to the send* ones, so an implementation
 * overrides whichever of the two sets it likes.
 */
public interface RodoActivityCallbacks {

    /** A consent screen is shown. */
    default void onPageView() {
        sendPageView();
    }

    /** A consent screen is closed, after the decision is stored. */
    default void onEndPageView() {
        sendPageViewEnd();
    }

    default void onTrafficAction(String ec1, String ea, String el) {
        sendEvent(ec1, ea, el);
    }

    /**
     * For a settings save, eventData holds three pairs (analytics, partners, profiling), each "1"
     * or "0"; state 6 gives 1, 0, 1.
     */
    default void onTrafficActionWithData(String ec1, String ea, String el, List<Pair<String, String>> eventData) {
        sendEventWithParams(ec1, ea, el, eventData);
    }

    /** A screen of the module is resumed; ads_state is the number of the stored state. */
    default void onResumeCalled(int ads_state) {
        onAppStateStarted(ads_state);
    }

    /** A screen of the module is paused; ads_state is the number of the stored state. */
    default void onPauseCalled(int ads_state) {
        onAppStateStopped(ads_state);
    }

    default void sendPageView() {
    }

    default void sendPageViewEnd() {
    }

    default void sendEvent(String i_location, String i_label1, String i_label2) {
    }

    default void sendEventWithParams(String i_location, String i_label1, String i_label2, List<Pair<String, String>> i_customParams) {
    }

    default void onAppStateStarted(int i_state) {
    }

    default void onAppStateStopped(int i_state) {
    }
}

/*
 * Broadcasts pause and resume to registered java.util.Observer objects through one lazily created
 * shared instance; observers receive the state as a boxed Integer.
 */
package com.garrezo.minisdk.ads;

import java.util.Observable;

/**
 * Tells observers that the game paused or resumed. The argument is an Integer: 1 resumes, any
 * other value pauses.
 */
public class GameStateNotifier extends Observable {

    public static final int STATE_PAUSED = 0;
    public static final int STATE_RESUMED = 1;

    /**
     * Public and non-final so it can be cleared to null; the next getInstance then creates a new
     * notifier with no observers.
     */
    public static GameStateNotifier instance;

    public static GameStateNotifier getInstance() {
        if (instance == null) {
            instance = new GameStateNotifier();
        }
        return instance;
    }

    public void notifyPause() {
        notifyState(STATE_PAUSED);
    }

    public void notifyResume() {
        notifyState(STATE_RESUMED);
    }

    private void notifyState(int state) {
        // Observable notifies only after setChanged, so without this call observers would never
        // hear the state.
        setChanged();
        notifyObservers(state);
    }
}

// Stand-in for the AppBrain SDK (not served by any registry): only what the app calls.
package com.appbrain;

public interface InterstitialListener {

    enum InterstitialError {
        NO_FILL, ERROR
    }

    void onPresented();

    void onDismissed(boolean clicked);

    void onClick();

    void onAdLoaded();

    void onAdFailedToLoad(InterstitialError error);
}

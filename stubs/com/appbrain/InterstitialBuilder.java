// Stand-in for the AppBrain SDK (not served by any registry). With no ad server here, show()
// presents the interstitial and it is dismissed at once.
package com.appbrain;

import android.content.Context;

public class InterstitialBuilder {

    private InterstitialListener listener;

    public InterstitialBuilder setListener(InterstitialListener listener) {
        this.listener = listener;
        return this;
    }

    public boolean show(Context context) {
        if (listener != null) {
            listener.onPresented();
            listener.onDismissed(false);
        }
        return true;
    }
}

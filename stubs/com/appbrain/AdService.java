// Stand-in for the AppBrain SDK (not served by any registry). There is no offer wall here: a
// click on the view hands the click to the listener.
package com.appbrain;

import android.content.Context;
import android.view.View;

public class AdService {

    public void setOfferWallClickListener(Context context, View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }
}

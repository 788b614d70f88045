/*
 * Static helpers for screens: setting the action bar title, tinting a seek bar, and converting
 * between a seek bar's 0-100 position and a value in a min-max range.
 */
package br.com.jalsavex.photo.blackwhite.util;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import br.com.jalsavex.photo.blackwhite.R;

public class UIUtil {

    public static void setTitleBar(AppCompatActivity activity, String title) {

        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();

            if (actionBar != null) {
                actionBar.setTitle(title);


            }

        }
    }


    /**
     * Tints the progress drawable twice, through DrawableCompat and a MULTIPLY color filter with
     * the same color; the thumb is tinted on Jelly Bean and newer and replaced by an icon on older
     * versions. An id not found in dialogView does nothing.
     */
    public static void configureSeekColor(View dialogView, int seekResourceId) {

        SeekBar seek = dialogView.findViewById(seekResourceId);

        if (seek != null) {
            DrawableCompat.setTint(seek.getProgressDrawable(), ContextCompat.getColor(dialogView.getContext(), R.color.seekColor));
            seek.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(dialogView.getContext(), R.color.seekColor), PorterDuff.Mode.MULTIPLY));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                DrawableCompat.setTint(seek.getThumb(), ContextCompat.getColor(dialogView.getContext(), R.color.seekColor));
            } else {
                seek.setThumb(ContextCompat.getDrawable(dialogView.getContext(), R.drawable.ic_info_white_18dp));
            }
        }
    }

    /**
     * Maps a seek position (0-100) to a value between min and max.
     */
    public static double seekToValue(double min, double max, int seek) {

        // Linear mapping: min 0, max 2, seek 50 gives 0 + (2/100)*50 = 1.0; a seek outside 0-100
        // extrapolates past the range.
        return min + (((max - min) / 100) * (double) seek);
    }

    /**
     * Maps a value between min and max to a seek position (0-100).
     */
    public static double valueToSeek(double min, double max, double value) {

        // Inverse of seekToValue: value 1.0 in 0-2 gives 100*1/2 = 50. Equal min and max divide by
        // zero in double math and give Infinity or NaN rather than throwing.
        double d = (100 * (value - min)) / (max - min);

        return d;
    }


}

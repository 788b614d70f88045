/*
 * Builds the old-photo filter panel, which turns two slider positions into effect strengths and
 * asks the hosting EditionActivity to apply the OLD_PHOTO effect. Noise progress 0..100 maps
 * linearly to 0.01..0.35 and vignette progress maps to 0.30..1.0. The effect runs once when the
 * view is created and again each time a drag ends. The static lastParam is shared by every
 * instance: it restores slider positions when a new panel is created, and it lets executeParam
 * skip a rerun when nothing changed.
 */
package br.com.jalsavex.photo.blackwhite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import br.com.jalsavex.photo.blackwhite.util.UIUtil;
import br.com.jalsavex.util.filters.EFFECT;
import br.com.jalsavex.util.filters.EffectPARAM;

public class FragmentOldPhotoFilter extends Fragment {

    /**
     * Static, so it outlives any single fragment instance. It is filled lazily by
     * createDefaulParam and replaced only after an effect has actually been sent to the activity.
     */
    private static EffectPARAM lastParam;


    /**
     * The title goes into the arguments bundle rather than a field, because the framework
     * re-creates fragments through the empty constructor and only the arguments come back.
     */
    public static FragmentOldPhotoFilter newInstance(String title) {
        FragmentOldPhotoFilter fragment = new FragmentOldPhotoFilter();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns null when the fragment was built without arguments, for example through the plain
     * constructor instead of newInstance.
     */
    private String getTitle() {
        String title = null;

        if (getArguments() != null) {
            title = getArguments().getString("title");
        }

        return title;
    }


    /**
     * Defaults apply only when nothing has been stored yet. Traced through valorToSeek, 0.0576
     * gives about (0.0576-0.01)*100/0.34 = 14 and 0.622 gives about (0.622-0.30)*100/0.70 = 46.
     */
    private static EffectPARAM createDefaulParam() {
        if (lastParam == null) {
            lastParam = new EffectPARAM();
            lastParam.param1 = 0.0576;
            lastParam.param2 = 0.622;
        }

        return lastParam;
    }


    public FragmentOldPhotoFilter() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View pnlRoot = inflater.inflate(R.layout.fragment_old_photo_filter, container, false);
        // Must run before the slider setup below, which reads lastParam's fields directly.
        createDefaulParam();

        // If the fragment is not attached, all slider setup is skipped and the bare layout is
        // returned.
        final EditionActivity ac = (EditionActivity) getActivity();
        if (ac != null) {
            UIUtil.setTitleBar(ac, getTitle());
            final SeekBar noise = pnlRoot.findViewById(R.id.seekNoise);
            final SeekBar sharpen = pnlRoot.findViewById(R.id.seekSharpen);
            final SeekBar vignette = pnlRoot.findViewById(R.id.seekVignette);

            // These ranges must match the ones in executeParam. The int cast truncates, so a
            // stored value may come back one step lower.
            noise.setProgress((int) valorToSeek(0.01, 0.35, lastParam.param1));
            vignette.setProgress((int) valorToSeek(0.30, 1.0, lastParam.param2));

            System.out.println("FragmentOldPhotoFilter.onActivityCreated SETCOLOR");
            UIUtil.configureSeekColor(pnlRoot, R.id.seekNoise);
            UIUtil.configureSeekColor(pnlRoot, R.id.seekVignette);
            // Only the drag-end callback does work, so the effect is applied once per gesture
            // rather than on every progress tick.
            SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    executeParam(ac, noise.getProgress(), vignette.getProgress(), sharpen.getProgress());
                }
            };
            noise.setOnSeekBarChangeListener(listener);
            vignette.setOnSeekBarChangeListener(listener);
            sharpen.setOnSeekBarChangeListener(listener);


            executeParam(ac, noise.getProgress(), vignette.getProgress(), sharpen.getProgress());
        }
        return pnlRoot;
    }


    /**
     * This is linear interpolation across 100 steps. For example, progress 50 on 0.01..0.35 gives
     * 0.01 + 50*0.0034 = 0.18.
     */
    private double obterValor(double val1, double val2, int progressValue) {
        double delta = val2 - val1;
        return val1 + progressValue * (delta / 100d);
    }


    private void executeParam(EditionActivity editionActivity, int noiseProgressValue, int vignetteProgressValue, int sharpen) {
        EFFECT effect = EFFECT.OLD_PHOTO;
        EffectPARAM param = new EffectPARAM();

        final double NOISE = obterValor(0.01, 0.35, noiseProgressValue);
        final double VIGNETTE = obterValor(0.30, 1, vignetteProgressValue);

        System.out.println("FragmentOldPhotoFilter.executeParam NOISE " + NOISE + " VIGNETTE : " + VIGNETTE);

        param.param1 = NOISE;
        param.param2 = VIGNETTE;

        // The parameters travel on the shared OLD_PHOTO enum constant, so they must be set before
        // executeEffect reads it.
        effect.setParam(param);
        boolean yetExecuted = false;
        // A rerun is skipped only when the activity is already showing OLD_PHOTO and both doubles
        // compare exactly equal to the last values sent.
        if (editionActivity.getCurrentEffect() == EFFECT.OLD_PHOTO) {
            if (lastParam != null) {
                if (lastParam.param1 == param.param1 && lastParam.param2 == param.param2) {
                    yetExecuted = true;
                }
            }
        }

        if (yetExecuted) {
            System.out.println("FragmentOldPhotoFilter.executeParam nao mudou nada");
        } else {

            editionActivity.executeEffect(effect);
            lastParam = param;
        }

    }

    /**
     * This inverts obterValor. A value outside the range yields progress below 0 or above 100.
     */
    private double valorToSeek(double val1, double val2, double value) {
        double delta = val2 - val1;
        double seek = (value - val1) * 100d / delta;
        return seek;
    }

}

/*
 * Shows two sliders, intensity and vignette, for the colour-mix black-and-white effect, which is
 * the same EFFECT constant the single-slider colour-mix panel drives. Both sliders start from the
 * static lastParam and share one listener that sends both positions to executeParam on release.
 * executeParam maps each position into 0.01–0.35, fixes param4 at 0 and param5 at a set value,
 * stores the result on the effect and asks the activity to run it. The run is skipped when the
 * activity already shows this effect with the same intensity, vignette and param4.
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

public class FragmentBlackWhiteColorMixVignetteFilter extends Fragment {

    private static final int LAYOUT_ID = R.layout.fragment_black_white_color_mix_vignette_filter;
    private static final EFFECT CURRENT_EFFECT = EFFECT.BLACK_WHITE_COLOR_MIX;
    private static EffectPARAM lastParam = null;
    private int PARAM4 = -1;
    private int PARAM5 = -1;

    public static FragmentBlackWhiteColorMixVignetteFilter newInstance(final String strTitle){
        FragmentBlackWhiteColorMixVignetteFilter f = new FragmentBlackWhiteColorMixVignetteFilter();
        Bundle b = new Bundle();
        b.putString("title", strTitle);
        f.setArguments(b);
        return f;
    }

    private String getTitle(){
        if(getArguments() != null){
            return getArguments().getString("title");
        }
        return null;
    }

    /**
     * Seeds the defaults once: intensity 0.15, vignette 0.1, and the same param4 and param5 that
     * executeParam always sends. Later calls return the last applied values.
     */
    private static EffectPARAM createDefaulParam(){
        if(lastParam == null){
            lastParam = new EffectPARAM();
            lastParam.param1 = 0.15;
            lastParam.param2 = 0.1;
            lastParam.param5 = 0xF6B331;
            lastParam.param4 = 0;
        }
        return lastParam;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(LAYOUT_ID, container, false);
        createDefaulParam();
        final EditionActivity ac = (EditionActivity) getActivity();
        if(ac != null){
            UIUtil.setTitleBar(ac, getTitle());
            // SEEK VIGNETE
            final SeekBar vignette = root.findViewById(R.id.seekVignette);
            // SEEK INTENSITY
            final SeekBar intensity = root.findViewById(R.id.seekIntensity);

            // Both sliders use the 0.01–0.35 range that executeParam maps back from, so reopened
            // sliders match what was applied.
            intensity.setProgress((int) UIUtil.valueToSeek(0.01, 0.35, lastParam.param1));
            vignette.setProgress((int) UIUtil.valueToSeek(0.01, 0.35, lastParam.param2));
            UIUtil.configureSeekColor(root, R.id.seekVignette);
            UIUtil.configureSeekColor(root, R.id.seekIntensity);

            // SET LISTENERS
            SeekBar.OnSeekBarChangeListener o = new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    executeParam(ac, intensity.getProgress(), vignette.getProgress());
                }
            };
            vignette.setOnSeekBarChangeListener(o);
            intensity.setOnSeekBarChangeListener(o);
            // Runs once on opening with the restored positions; executeParam skips the run if the
            // picture already shows them.
            executeParam(ac, intensity.getProgress(), vignette.getProgress());
        }
        return root;
    }

    private void executeParam(final EditionActivity a, int param1Seek, int param2Seek){
        EFFECT currentEffect = CURRENT_EFFECT;

        // Built fresh on each call, so lastParam keeps an object of its own.
        final EffectPARAM param = new EffectPARAM();
        param.param1 = UIUtil.seekToValue(0.01, 0.35, param1Seek);
        param.param2 = UIUtil.seekToValue(0.01, 0.35, param2Seek);
        param.param4 = 0;
        param.param5 = 0xF6B331;
        // What the effect held before is what the picture shows, whichever panel set it.
        EffectPARAM shown = currentEffect.getParam();
        // The new values are stored on the effect before the check, so the effect holds them even
        // when the run below is skipped.
        currentEffect.setParam(param);
        System.out.println("FragmentBlackWhiteColorMixVignetteFilter.executeParam intensity : " + param.param1);
        // param4 tells this panel's settings from the plain colour-mix panel's.
        if (a.getCurrentEffect() == currentEffect && shown != null &&
                shown.param1 == param.param1 &&
                shown.param2 == param.param2 &&
                shown.param4 == param.param4) {
            System.out.println("FragmentBlackWhiteColorMixVignetteFilter.executeParam evitando repetir mesmo efeito");
            return;
        }
        // lastParam is updated only here, after a run has been requested, so the next opening
        // restores the pair that was actually sent.
        a.executeEffect(currentEffect);
        lastParam = param;
    }




}

/*
 * Shows one slider for the intensity of the colour-mix black-and-white effect and applies that
 * effect through the editing activity. onCreateView seeds the slider from the static lastParam,
 * which outlives any single fragment, so the panel reopens at the last applied value. It applies
 * the effect once on opening and again each time the user releases the slider. executeParam maps
 * the slider position into 0.01–0.35, stores the result on the shared EFFECT constant, and asks
 * the activity to run it unless that effect is already showing with the same settings.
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

public class FragmentBlackWhiteColorMixFilter extends Fragment {

    private static final int LAYOUT_ID = R.layout.fragment_black_white_color_mix_filter;
    private static final EFFECT CURRENT_EFFECT = EFFECT.BLACK_WHITE_COLOR_MIX;
    private static EffectPARAM lastParam = null;

    /**
     * Fills lastParam with the 0.15 default only the first time; later calls return what the last
     * requested run stored. It must run before the slider reads lastParam.param1.
     */
    private static EffectPARAM createDefaulParam(){
        if(lastParam == null){
            lastParam = new EffectPARAM();
            lastParam.param1 = 0.15;
        }
        return lastParam;
    }


    /**
     * The title travels in the argument bundle, so it is still there when the system recreates the
     * fragment.
     */
    public static FragmentBlackWhiteColorMixFilter newInstance(final String strTitle){
        FragmentBlackWhiteColorMixFilter f = new FragmentBlackWhiteColorMixFilter();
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(LAYOUT_ID, container, false);
        createDefaulParam();
        // Without an attached activity nothing is wired up, and the bare layout is returned.
        final EditionActivity ac = (EditionActivity) getActivity();
        if(ac != null){
            UIUtil.setTitleBar(ac, getTitle());
            // SEEK INTENSITY
            final SeekBar intensity = root.findViewById(R.id.seekIntensity);

            // Uses the same 0.01–0.35 range as executeParam, so the restored position and the
            // applied value share one scale.
            intensity.setProgress((int) UIUtil.valueToSeek(0.01, 0.35, lastParam.param1));
            UIUtil.configureSeekColor(root, R.id.seekIntensity);

            // SET LISTENERS
            intensity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                // Only releasing the slider applies the effect, so a drag does not re-run it on
                // every progress step.
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    executeParam(ac, intensity.getProgress());
                }
            });
            // Applies the panel's value as soon as it opens; if the picture already shows these
            // settings, the check in executeParam skips the run.
            executeParam(ac, intensity.getProgress());
        }
        return root;
    }

    private void executeParam(final EditionActivity a, int param1Seek){
            EFFECT currentEffect = CURRENT_EFFECT;

            // A fresh object on each call, so lastParam and the effect never share one that a
            // later call changes.
            final EffectPARAM param = new EffectPARAM();
            param.param1 = UIUtil.seekToValue(0.01, 0.35, param1Seek);
            // The vignette panel drives the same effect with param4 at 0, so -1 here makes the
            // check below re-run the effect when the user switches between the two panels.
            param.param4 = -1;
            param.param5 = 0xA27D36;
            // What the effect held before is what the picture shows, whichever panel set it.
            EffectPARAM shown = currentEffect.getParam();
            currentEffect.setParam(param);
            System.out.println("FragmentBlackWhiteColorMixFilter.executeParam intensity : " + param.param1);
            // Skips only when the activity's current effect is this one and both intensity and
            // param4 match exactly. param5 is not compared, and lastParam is left unchanged on a
            // skip.
            if (a.getCurrentEffect() == currentEffect && shown != null &&
                    shown.param1 == param.param1 &&
                    shown.param4 == param.param4) {
                System.out.println("FragmentBlackWhiteColorMixFilter.executeParam evitando repetir mesmo efeito");
                return;
            }
            a.executeEffect(currentEffect);
            lastParam = param;
    }




}

/*
 * Drives the dramatic black-and-white effect from one slider mapped into 0.05–0.35. Opening the
 * panel restores the slider from the static lastParam and applies the effect at once, and each
 * release of the slider applies it again. executeParam stores the value on the effect and asks the
 * activity to run it, unless the activity already shows this effect with the same value as the
 * last run.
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

public class FragmentDramaticBlackWhiteFilter extends Fragment {
    private static final int LAYOUT_ID = R.layout.fragment_dramatic_black_white_filter;
    private static final EFFECT CURRENT_EFFECT = EFFECT.DRAMATIC_BLACK_WHITE;
    private static EffectPARAM lastParam = null;

    public static FragmentDramaticBlackWhiteFilter newInstance(final String strTitle){
        FragmentDramaticBlackWhiteFilter f = new FragmentDramaticBlackWhiteFilter();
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
     * Sets the 0.15 default once. onCreateView calls this before any executeParam, so lastParam is
     * non-null by the time the log line in executeParam reads it.
     */
    private static EffectPARAM createDefaulParam(){
        if(lastParam == null){
            lastParam = new EffectPARAM();
            lastParam.param1 = 0.15;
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
            // SEEK INTENSITY
            final SeekBar intensity = root.findViewById(R.id.seekIntensity);

            // Uses the same 0.05–0.35 range as executeParam, so the slider and the applied value
            // share one scale.
            intensity.setProgress((int) UIUtil.valueToSeek(0.05, 0.35, lastParam.param1));
            UIUtil.configureSeekColor(root, R.id.seekIntensity);

            // SET LISTENERS
            intensity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Reads the final position only when the user lets go of the slider.
                    executeParam(ac, intensity.getProgress());
                }
            });
            executeParam(ac, intensity.getProgress());
        }
        return root;
    }

    private void executeParam(final EditionActivity a, int param1Seek){
        EFFECT currentEffect = CURRENT_EFFECT;

        final EffectPARAM param = new EffectPARAM();
        param.param1 = UIUtil.seekToValue(0.05, 0.35, param1Seek);
        currentEffect.setParam(param);
        System.out.println("FragmentDramaticBlackWhiteFilter.executeParam vignete : " + param.param1 + " lastParam : " + lastParam.param1 + " ; param atual : " + param.param1);
        // Only param1 is compared, because it is the only field this panel sets.
        if (a.getCurrentEffect() == currentEffect && lastParam != null &&
                lastParam.param1 == param.param1 ) {
            System.out.println("FragmentDramaticBlackWhiteFilter.executeParam evitando repetir mesmo efeito");
            return;
        }
        a.executeEffect(currentEffect);
        // Updated only after a run has been requested, so the next opening restores this value.
        lastParam = param;
    }



}

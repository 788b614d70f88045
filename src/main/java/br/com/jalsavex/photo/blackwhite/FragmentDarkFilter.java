/*
 * Drives the plain black-and-white effect from one intensity slider mapped into 0.1–0.7. The panel
 * restores the slider from the static lastParam and applies the effect on opening and on each
 * release of the slider. executeParam asks the activity to run EFFECT.BLACK_WHITE only when the
 * activity is not already showing it with the same intensity and param4 as the last run.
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

public class FragmentDarkFilter extends Fragment {
    private static EffectPARAM lastParam = null;

    /**
     * Seeds an intensity of 0.5 and a param4 of 1 once; later calls return whatever the last
     * requested run stored.
     */
    private static EffectPARAM createDefaulParam(){
        if(lastParam == null){
            lastParam = new EffectPARAM();
            lastParam.param1 = 0.5;
            lastParam.param4 = 1;
        }
        return lastParam;
    }


    public static FragmentDarkFilter newInstance(final String strTitle){
        FragmentDarkFilter f = new FragmentDarkFilter();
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
        View root = inflater.inflate(R.layout.fragment_dark_filter, container, false);
        createDefaulParam();
        final EditionActivity ac = (EditionActivity) getActivity();
        if(ac != null){
            UIUtil.setTitleBar(ac, getTitle());
            // SEEK INTENSITY
            final SeekBar intensity = root.findViewById(R.id.seekIntensity);
            UIUtil.configureSeekColor(root, R.id.seekIntensity);

            System.out.println("FragmentDarkFilter.onCreateView " + lastParam.param1);
            // Uses the same 0.1–0.7 range as executeParam, so the restored position and the
            // applied value share one scale.
            intensity.setProgress((int) UIUtil.valueToSeek(0.1, 0.7, lastParam.param1));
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
                    executeParam(ac, intensity.getProgress());
                }
            });
            // Applies once on opening; the run is skipped if the activity already shows this
            // effect with lastParam's values.
            executeParam(ac, intensity.getProgress());
        }
        return root;
    }

    private void executeParam(final EditionActivity a, int param1Seek){
        EFFECT currentEffect = EFFECT.BLACK_WHITE;

        // Only param1 is set here. param4 keeps whatever EffectPARAM starts with, and that is the
        // value the check compares with lastParam.param4.
        final EffectPARAM param = new EffectPARAM();
        param.param1 = UIUtil.seekToValue(0.1, 0.7, param1Seek);
        currentEffect.setParam(param);
        System.out.println("FragmentDarkFilter.executeParam  intensity : " + param.param1);
        // On a match, the effect still holds the new object from setParam, but no run is requested
        // and lastParam is kept.
        if (a.getCurrentEffect() == EFFECT.BLACK_WHITE && lastParam != null &&
                lastParam.param1 == param.param1 &&
                lastParam.param4 == param.param4 ) {
            System.out.println("FragmentDarkFilter.executeParam evitando repetir mesmo efeito");
            return;
        }
        a.executeEffect(currentEffect);
        lastParam = param;
    }




}

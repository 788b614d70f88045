/*
 * Drives the embossed black-and-white effect from two sliders, hard light and a threshold. The
 * sliders are read on release and passed through this panel's own linear mapping, which gives a
 * hard-light value between 0.1 and 1 and an integer threshold between 67 and 187. executeParam
 * stores the pair on EFFECT.BLACK_WHITE_EMBOSS and asks the editing activity to run it, unless the
 * activity already shows that effect with the same pair as lastParam. lastParam is static, so
 * every new instance opens with the last applied pair.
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

/**
 * Panel that sets the hard light and the threshold of the embossed black-and-white effect. They
 * are sent as param1 and param4.
 */
public class FragmentBlackWhiteEmboss extends Fragment {
    /**
     * Shared by all instances. It is null only until createDefaulParam first runs, and after that
     * it holds the pair from the last requested run.
     */
    private  static EffectPARAM lastParam = null;

    /**
     * Defaults are 0.75 hard light and a threshold of 127. The value 127 sits at slider position
     * 50, the middle of the 67–187 range.
     */
    private static EffectPARAM createDefaulParam(){
        if(lastParam == null){
            lastParam = new EffectPARAM();
            lastParam.param1 = 0.75;
            lastParam.param4 = 127;
        }
        return lastParam;
    }


    public static FragmentBlackWhiteEmboss newInstance(final String strTitle){
        FragmentBlackWhiteEmboss f = new FragmentBlackWhiteEmboss();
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
        View root = inflater.inflate(R.layout.fragment_black_white_emboss_filter, container, false);
        EffectPARAM oParam = createDefaulParam();
        final EditionActivity ac = (EditionActivity) getActivity();
        if(ac != null){
            UIUtil.setTitleBar(ac, getTitle());
            // SEEK HARD LIGHT
            final SeekBar hardLight = root.findViewById(R.id.seekHardLightParam);
            // SEEK BLACK LIGHT
            final SeekBar blackLight = root.findViewById(R.id.seekBlackLimiar);
            // Example: a threshold of 127 gives (127-67)*100/120 = 50.
            int limiarSeek = (int) valorToSeek(67, 187, lastParam.param4);
            UIUtil.configureSeekColor(root, R.id.seekHardLightParam);
            UIUtil.configureSeekColor(root, R.id.seekBlackLimiar);
            System.out.println("FragmentBlackWhiteEmboss.onActivityCreated limiar : " + limiarSeek);
            blackLight.setProgress(limiarSeek);
            // A value of 0.75 gives (0.75-0.1)*100/0.9 ≈ 72.2, cut to 72 by the cast. Reading 72
            // back through obterValor would give about 0.748, not the stored value.
            hardLight.setProgress((int) valorToSeek(0.1, 1, lastParam.param1));
            // SET LISTENERS
            SeekBar.OnSeekBarChangeListener oSeek = new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Both sliders are read on every release, so moving one slider resends the
                    // other's current value as well.
                    double hardLightValue = obterValor(0.1, 1, hardLight.getProgress());
                    // The cast truncates: position 33 gives 67+39.6 = 106.6, which is sent as 106.
                    int blackLimiar = (int) obterValor(67, 187, blackLight.getProgress());
                    executeParam(ac, hardLightValue, blackLimiar);
                }
            };

            hardLight.setOnSeekBarChangeListener(oSeek);
            blackLight.setOnSeekBarChangeListener(oSeek);

            // The first run sends the stored values directly instead of reading them back through
            // the sliders.
            executeParam(ac, oParam.param1, oParam.param4);
        }
        return root;
    }

    /**
     * Maps a position on a 0–100 scale linearly into valorMin..valorMax, so 0 gives valorMin and
     * 100 gives valorMax. For example, 50 in the 0.1–1 range gives 0.1+50*0.009 = 0.55.
     */
    private double obterValor(double valorMin, double valorMax,
                              int current) {
        double range;
        range = (valorMax - valorMin) / 100;
        return valorMin + (current * range);
    }

    private void executeParam(final EditionActivity a, double hardLight, int blackWhiteLimiar){
        EFFECT currentEffect = EFFECT.BLACK_WHITE_EMBOSS;

        final EffectPARAM param = new EffectPARAM();
        param.param1 = hardLight;
        param.param4 = blackWhiteLimiar;
        currentEffect.setParam(param);
        System.out.println("FragmentBlackWhiteEmboss.executeParam  blackWhiteLimiar : " + blackWhiteLimiar);
        // Compares against lastParam, the pair this panel last ran, not against the effect's
        // previous parameters. It skips only while the activity still shows this effect.
        if (a.getCurrentEffect() == EFFECT.BLACK_WHITE_EMBOSS && lastParam != null &&
                lastParam.param1 == param.param1 &&
                lastParam.param4 == param.param4 ) {
            System.out.println("FragmentDarkFilter.executeParam evitando repetir mesmo efeito");
            return;
        }
        a.executeEffect(currentEffect);
        lastParam = param;
    }

    /**
     * Inverse of obterValor. It returns a fractional position that callers cast to int, and a
     * current value outside the range gives a position below 0 or above 100.
     */
    private double valorToSeek(double valorMin, double valorMax,
                               double current) {
        // valorMin+seek*range = current
        double value = (current - valorMin) * 100.0 / (valorMax - valorMin);
        return value;
    }

}

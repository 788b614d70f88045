package br.com.jalsavex.util.filters;

/**
 * The values an effect hands to NativeFilter.applyWithParams: what each one means depends on the
 * effect id (intensity, noise, vignette, threshold, colours).
 */
public class EffectPARAM {

    public double param1;
    public double param2;
    public double param3;

    public int param4;
    public int param5;
    public int param6;
}

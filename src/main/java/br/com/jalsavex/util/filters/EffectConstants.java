package br.com.jalsavex.util.filters;

/**
 * Ids of the colour routines that several EFFECT constants share. No other EFFECT uses them.
 */
public class EffectConstants {

    public static final int VINTAGE_ID = 15;
    public static final int SHINE_ID = 16;
    public static final int SUGAR_ID = 19;
}

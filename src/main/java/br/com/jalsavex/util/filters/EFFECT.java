/*
 * Lists the image effects the native filter library understands, each carrying the integer id
 * passed to it. The constructor used decides how NativeFilter.apply treats a constant: a plain id
 * goes to the native apply, while a constant with an overlay color is routed to a color routine
 * chosen by its id. Ids repeat, since the color variants reuse the vintage and sugar ids with
 * different colors.
 */
package br.com.jalsavex.util.filters;

public enum EFFECT {

    PUNCH(-3),
    CARTOONIZE(25),
    RESET(-1),

    HDR(2),

    SOFT_GLOW(0),

    OLD_PHOTO(1),

    ULTRA_SHARP(4),

    SUNSHINE(5),

    SMART_COLOR(6),

    CHOCOLATE(8),

    VIOLET(7),

    COLOR_SKETCH(9),

    COLOR_DRAW(10),

    BLACK_WHITE_EDGE(13),

    FAST_CARTOONIZE(14),

    COLOR_VINTAGE(EffectConstants.VINTAGE_ID),

    COLOR_SHINE(EffectConstants.SHINE_ID),

    BRONZE_SKETCH(17),

    OIL_CARTOON(18),

    COLOR_SUGAR(EffectConstants.SUGAR_ID),

    MAGAZINE_CARTOON(20),

    /**
     * TOM_COLLIS shares COLOR_SUGAR's id, but its color makes NativeFilter call sugarColor with
     * 0xFFFFFF, while COLOR_SUGAR itself goes to the plain native apply.
     */
    TOM_COLLIS(EffectConstants.SUGAR_ID, 0xFFFFFF, false),


    COCONUT(EffectConstants.VINTAGE_ID, 0xFFFFFF, false),

    BLUE_LAGOON(EffectConstants.SUGAR_ID, 0x03A9F4, false),

    BLUEBERRY(EffectConstants.VINTAGE_ID, 0x2196F3, false),

    VINTAGE(30),

    BLACK_WHITE(31), // Preto e Branco
    BLACK_WHITE_EMBOSS(32), // Preto e branco emboss
    DRAMATIC_BLACK_WHITE(33), // Preto e branco com contraste mais alto


    BLACK_WHITE_COLOR_MIX(34)
    ;


    private int id;

    private Integer drawable = null;
    private Integer effectColor = null;
    private EffectPARAM param;

    EFFECT(int id) {
        this.id = id;
    }

    EFFECT(int id, int drawable) {
        this.id = id;
        this.drawable = drawable;

    }

    /**
     * The boolean is ignored; it only gives this constructor a signature distinct from the
     * id-plus-drawable one.
     */
    EFFECT(int id, int effectColor, boolean dummy) {
        this.id = id;
        this.effectColor = effectColor;

    }

    public EffectPARAM getParam() {
        return param;
    }

    /**
     * Enum constants are shared singletons, so setParam and setEffectColor change the value for
     * every user of the constant; a non-null color on a plain constant also changes how
     * NativeFilter dispatches it.
     */
    public void setParam(EffectPARAM param) {
        this.param = param;
    }

    public Integer getEffectColor() {
        return effectColor;
    }

    public void setEffectColor(Integer effectColor) {
        this.effectColor = effectColor;
    }

    public Integer getDrawable() {
        return drawable;
    }

    public int getId() {
        return id;
    }


    /**
     * Returns null for an unknown name instead of throwing; a null name still throws
     * NullPointerException, since only IllegalArgumentException is caught.
     */
    public static EFFECT getCurrentEffect(String name) {

        try {
            return EFFECT.valueOf(name);

        } catch (IllegalArgumentException e) {
            System.out.println("EFFECT.getCurrentEffect efeito nao encontrado : " + name);
        }

        return null;


    }

}

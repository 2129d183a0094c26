package com.ml.soompi;

/**
 * Each array lists attribute resource IDs in ascending order. TypedArray results use the same
 * positions, so index 0 always refers to the first ID.
 */
public final class R$styleable {
    /**
     * 2130968903 is 0x7F040147, package 0x7F, type 0x04 (attr), entry 0x147.
     */
    public static final int[] FactorAspectRatioImageView = {2130968903, 2130968904, 2130968905};
    public static final int[] LineRepeater = {2130969003, 2130969004, 2130969005, 2130969006};
    public static final int[] MorphingSearchView = {2130969014, 2130969015};
}

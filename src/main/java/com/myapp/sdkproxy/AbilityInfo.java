package com.myapp.sdkproxy;

/** The policy of one family (fee, ...): the family and the ability that its policy names. */
public class AbilityInfo {
    private final String family;
    private final String ability;

    public AbilityInfo(String family, String ability) {
        this.family = family;
        this.ability = ability;
    }

    /**
     * For family "fee" and ability "x" the key is "fee_x". With no ability it is "fee_".
     */
    public String getCacheKey() {
        return family + "_" + ability;
    }
}

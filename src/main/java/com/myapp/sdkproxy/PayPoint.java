/*
 * Immutable value whose localized getters return the stored name and a display price derived from
 * the integer price.
 */
package com.myapp.sdkproxy;

import java.text.DecimalFormat;

/** One pay point of the settings: section [paypoint.<id>] with code, name, price (in fen) and desc. */
public class PayPoint {
    private final String code;
    private final String name;
    private final int price;
    private final String desc;

    public PayPoint(String code, String name, int price, String desc) {
        this.code = code;
        this.name = name;
        this.price = price;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getPrice() {
        return price;
    }

    public String getDesc() {
        return desc;
    }

    public String getLocalizedName() {
        return name;
    }

    public String getLocalizedPriceString() {
        // Divides the fen price by 100 and formats it with two decimals and a currency suffix: 600
        // gives 6.00 and 5 gives 0.05. The decimal separator follows the default locale. The
        // division is done in float, so prices above about 16.7 million fen can lose precision.
        return new DecimalFormat("#0.00").format(price / 100.0f) + "元";
    }
}

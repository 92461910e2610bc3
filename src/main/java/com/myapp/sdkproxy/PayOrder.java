/*
 * Immutable order handed to pay and check_pay, holding an id, name, integer amount, description
 * and code behind getters only.
 */
package com.myapp.sdkproxy;

public class PayOrder {
    private final String id;
    private final String name;
    private final int amount;
    private final String desc;
    private final String code;

    public PayOrder(String id, String name, int amount, String desc, String code) {
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.desc = desc;
        this.code = code;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getAmount() {
        return amount;
    }

    public String getDesc() {
        return desc;
    }

    public String getCode() {
        return code;
    }
}

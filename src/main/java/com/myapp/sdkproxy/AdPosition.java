/*
 * Where a banner ad sits: at the top or the bottom edge.
 */
package com.myapp.sdkproxy;

public enum AdPosition {
    TOP,
    BOTTOM
}

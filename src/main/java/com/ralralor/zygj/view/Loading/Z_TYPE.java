/*
 * Only one style exists, and ZLoadingDialog draws the same spinner whatever value it gets.
 */
package com.ralralor.zygj.view.Loading;

/**
 * The spinner styles of ZLoadingDialog.
 */
public enum Z_TYPE {
    DOUBLE_CIRCLE
}

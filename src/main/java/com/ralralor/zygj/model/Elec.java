/*
 * Data holder that pairs display text with a picture URL.
 */
package com.ralralor.zygj.model;

public class Elec {
    public String text;
    public String picUrl;
}

/*
 * Data holder with name, mobile, picUrl and describe strings.
 */
package com.ralralor.zygj.model;

public class Gj {
    public String name;
    public String mobile;
    public String picUrl;
    public String describe;
}

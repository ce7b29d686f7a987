/*
 * Data holder with a name, a JSON URL and a code.
 */
package com.ralralor.zygj.model;

public class Rent {
    public String name;
    public String jsonUrl;
    public String code;
}

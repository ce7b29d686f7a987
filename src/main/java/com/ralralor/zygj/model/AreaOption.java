/*
 * Data holder for one area choice: code, name, type and value strings.
 */
package com.ralralor.zygj.model;

public class AreaOption {
    public String code;
    public String name;
    public String type;
    public String value;
}

/*
 * Data holder for a result code, a message and a picture URL.
 */
package com.ralralor.zygj.model;

public class Change {
    public int code;
    public String msg;
    public String picUrl;
}

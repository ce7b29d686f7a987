/*
 * Data holder for a result code, a message and an isFavorite integer.
 */
package com.ralralor.zygj.model;

public class Collect {
    public int code;
    public String msg;
    public int isFavorite;
}

/*
 * Serializable base that holds the numeric code and message fields the response wrappers inherit.
 */
package com.ralralor.zygj.model;

import java.io.Serializable;

public class BaseModel implements Serializable {
    public int code;
    public String message;

}

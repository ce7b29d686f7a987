/*
 * Response wrapper whose data field holds one Detail.
 */
package com.ralralor.zygj.model;

public class HDetail extends BaseModel {
    public Detail data;
}

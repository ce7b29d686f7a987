/*
 * Response wrapper whose data field holds one More.
 */
package com.ralralor.zygj.model;

public class MoreModel extends BaseModel {
    public More data;
}

/*
 * Response wrapper whose data field holds a single Change.
 */
package com.ralralor.zygj.model;

public class ChangeModel extends BaseModel {
    public Change data;
}

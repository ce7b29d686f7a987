/*
 * Response wrapper whose data field holds a HouseModel.
 */
package com.ralralor.zygj.model;

public class Houses extends BaseModel {
    public HouseModel data;
}

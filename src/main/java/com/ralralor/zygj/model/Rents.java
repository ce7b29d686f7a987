/*
 * Response wrapper whose data field holds a RentModel.
 */
package com.ralralor.zygj.model;

public class Rents extends BaseModel {
    public RentModel data;
}

/*
 * Response wrapper whose data field holds a single Collect result.
 */
package com.ralralor.zygj.model;

public class CollectMode extends BaseModel {
    public Collect data;
}

/*
 * Response wrapper that adds a list of AreaOption entries to BaseModel's code and message.
 */
package com.ralralor.zygj.model;

import java.util.List;

public class AreaOptionModel extends BaseModel{
    public List<AreaOption> data;
}

/*
 * Serializable response wrapper whose data field holds one User.
 */
package com.ralralor.zygj.model;

import java.io.Serializable;

public class UserModel extends BaseModel implements Serializable {
    public User data;
}

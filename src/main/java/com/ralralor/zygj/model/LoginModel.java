/*
 * Login response: the BaseModel fields, the Login data and a token string.
 */
package com.ralralor.zygj.model;

public class LoginModel extends BaseModel {
    public Login data;
    public String token;
}

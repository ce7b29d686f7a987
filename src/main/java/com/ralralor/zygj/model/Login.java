/*
 * Login result: status and message, the user id, and JSON URLs for area, user detail, three house
 * lists, filter options and rent options.
 */
package com.ralralor.zygj.model;

public class Login {
    public int status;
    public String msg;
    public String houseAreaJsonUrl;
    public String userDetailJsonUrl;
    public String houseListBestJsonUrl;
    public String houseListNewestJsonUrl;
    public String houseListTopJsonUrl;
    public int userId;
    public String filterOptionsJsonUrl;
    public String rentOptionsJsonUrl;
}

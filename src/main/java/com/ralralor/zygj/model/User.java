/*
 * Serializable user profile: id, names, mobile, integer sex, picture URL, and two URLs, one for
 * profile upload and one for detail update.
 */
package com.ralralor.zygj.model;

import java.io.Serializable;

public class User implements Serializable {
    public int userId;
    public String nickName;
    public String mobile;
    public String name;
    public int sex;
    public String picUrl;
    public String profileUploadJsonUrl;
    public String userDetailUpdateJsonUrl;
}

/*
 * Data holder for a picture URL and its title.
 */
package com.ralralor.zygj.model;

public class Pics {
    public String picUrl;
    public String title;
}

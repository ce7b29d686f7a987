/*
 * Row data for one house: id, name, type, square, orientation, integer price and two URLs.
 */
package com.ralralor.zygj.model;

public class House {
    public int houseId;
    public String name;
    public String houseType;
    public String square;
    public String orientation;
    public int price;
    public String picUrl;
    public String jsonUrl;
}

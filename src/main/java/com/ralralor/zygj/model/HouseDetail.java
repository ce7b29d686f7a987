/*
 * Full record for one house as Gson decodes it: identifiers, publish date and time kept as
 * strings, an integer price, layout and floor fields, a fireAuth integer, and two Elec lists.
 */
package com.ralralor.zygj.model;

import java.util.List;

public class HouseDetail {
    public int houseId;
    public String publishDate;
    public String publishTime;
    public String name;
    public String code;
    public int price;
    public String orientation;
    public String fixtureLevel;
    public String kitchen;
    public String describe; //房屋描述
    public String area;//小区
    public int floor; //楼层
    public int floors;//楼层
    public String houseType;//房型
    public String square; //面积
    public int fireAuth;

    public List<Elec> furniList;
    public List<Elec> elecList;
}

/*
 * Container with two separate House lists, named houseList and list.
 */
package com.ralralor.zygj.model;

import java.util.List;

public class HouseModel {
    public List<House> houseList;
    public List<House> list;

}

/*
 * Groups a HouseDetail, its Gj record and a list of Pics.
 */
package com.ralralor.zygj.model;

import java.util.List;

public class Detail {
    public HouseDetail detail;
    public Gj guanjia;

    public List<Pics> pics;
}

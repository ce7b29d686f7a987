/*
 * Container for the rentOptions list of Rent entries.
 */
package com.ralralor.zygj.model;

import java.util.List;

public class RentModel {
    public List<Rent> rentOptions;
}

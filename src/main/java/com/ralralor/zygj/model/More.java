/*
 * Pairs a JSON URL with a list of Options groups.
 */
package com.ralralor.zygj.model;

import java.util.List;

public class More {
    public String jsonUrl;
    public List<Options> options;
}

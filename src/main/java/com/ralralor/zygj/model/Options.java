/*
 * A labelled group of Option entries, together with its paramName string.
 */
package com.ralralor.zygj.model;

import java.util.List;

public class Options {
    public String label;
    public String paramName;
    public List<Option> list;
}

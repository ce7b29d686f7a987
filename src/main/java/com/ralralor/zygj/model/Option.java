/*
 * One choice with a code and a name. Two options are equal when their code-plus-name strings match
 * ignoring case, so code "a" with name "B" equals code "A" with name "b".
 */
package com.ralralor.zygj.model;

public class Option {
    public String code;
    public String name;

    @Override
    public String toString() {
        return code + name;
    }

    @Override
    public boolean equals(Object obj) {
        Option o = (Option) obj;
        return o.toString().equalsIgnoreCase(this.toString());
    }
}

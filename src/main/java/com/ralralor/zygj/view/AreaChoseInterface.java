/*
 * Receives the code and the name of the chosen area option.
 */
package com.ralralor.zygj.view;

public interface AreaChoseInterface {
    void onAreaChoose(String areaId, String area);
}

/*
 * Answer of PhoneApi.getLocationList: the phone prefixes to offer.
 */
package com.tortatix.easdk_lib.bean;

import java.util.List;

public class LocationListBean {

    private List<LocationBean> locationList;

    public List<LocationBean> getLocationList() {
        return locationList;
    }
}

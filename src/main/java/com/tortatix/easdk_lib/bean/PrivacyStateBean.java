/*
 * Answer of PhoneApi.getPrivacyState, listing each contract by its title and link.
 */
package com.tortatix.easdk_lib.bean;

import java.util.List;

/**
 * The privacy contracts that this device must agree to, and whether it has read them.
 */
public class PrivacyStateBean {

    private List<Contract> privacyContract;

    /**
     * False when the field is missing, the same as not read.
     */
    private boolean haveRead;

    public List<Contract> getPrivacyContract() {
        return privacyContract;
    }

    public boolean isHaveRead() {
        return haveRead;
    }

    /**
     * One contract: the title to show and the address of its text.
     */
    public static class Contract {

        private String title;

        private String url;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}

// Stand-in for the Taiwan Mobile ad SDK's TWMAdRequest (not served here: see README.md).
package com.taiwanmobile.pt.adp.view;

import java.util.Date;

/** The targeting sent with a banner request. The getters are the stand-in's, for tests. */
public class TWMAdRequest {
    public enum Gender { MALE, FEMALE, UNKNOWN }

    public enum ErrorCode { INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR }

    private Date birthday;
    private Gender gender;

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public Date getBirthday() {
        return birthday;
    }

    public Gender getGender() {
        return gender;
    }
}

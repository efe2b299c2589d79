/*
 * User gender, with getGender returning the numeric code 0, 1 or 2.
 */
package com.ab.ads.abadinterface.enums;

/**
 * 用户性别
 */
public enum ABAdGender {
    ABAdGenderUnknown(0),
    ABAdGenderMale(1),
    ABAdGenderFemale(2);

    private final int gender;

    ABAdGender(int gender) {
        this.gender = gender;
    }

    public int getGender() {
        return gender;
    }
}

/*
 * Holds one contact's name, phone number, sort letters, an optional photo bitmap and a boolean
 * flag. Each field is set and read through its own accessor, with no checks.
 */
package com.welvolio.domain;

import android.graphics.Bitmap;

public class Contract {

    private String contactName;// 姓名
    private String phoneNumber;// 联系电话
    private String sortLetters; // 显示数据拼音的首字母
    //头像
    private Bitmap contactPhoto;
    /**
     * Starts false on each new instance and changes only through setFlag. Nothing else in this
     * class reads it besides isFlag.
     */
    private boolean flag=false;

    public String getContactName() {
        return contactName;
    }

    public Bitmap getContactPhoto() {
        return contactPhoto;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setContactPhoto(Bitmap contactPhoto) {
        this.contactPhoto = contactPhoto;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}

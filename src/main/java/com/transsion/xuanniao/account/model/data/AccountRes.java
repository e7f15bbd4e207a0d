/*
 * Holds an account's profile fields plus the inherited timestamp, validTime and verifyId. Gender
 * is the only private field, so reads go through getGender, which turns a missing value into 0.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

public class AccountRes extends BaseEncryptRes implements Serializable {

    public String username;
    public String xuanniaoId;
    public String avatarUrl;
    public String nickname;
    public String fullName;
    private Integer gender;
    public String birthday;
    public String signature;
    public String country;
    public String city;
    public String state;
    public String email;
    public String phone;
    public int usernameModifyRemainTimes;
    public boolean existPassword;
    public boolean haveAddress;

    public String countryName;

    public String countryCode;

    public String profession;

    public boolean states;


    /**
     * On the first read of a null gender this stores 0 back into the field, so later reads and
     * getOlderGender also see 0.
     */
    public Integer getGender() {
        if (gender == null) {
            gender = 0;
        }
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    // Maps the current gender code to the legacy code (2 -> 1, 1 -> 0, others unchanged)
    public int getOlderGender(){
        int g = getGender();
        if (g==2){
            return 1;
        }else if (g==1){
            return 0;
        }
        return g;
    }
}

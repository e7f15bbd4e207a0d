/*
 * Response wrapper holding an ArrayList of Address entries. Each entry is a serializable record
 * with an id, userName, phone, region parts, address text, postalCode, label, createdAt and
 * updatedAt as strings, a deleteStatus string and a defaultFlag.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;
import java.util.ArrayList;

public class AddressesListRes extends EncryptRes implements Serializable {

    public ArrayList<Address> addresses;

    public static class Address implements Serializable {
        public String id;
        public String userName;
        public String phone;
        public String countryCode;
        public String province;
        public String country;
        public String district;
        public String address;
        public String postalCode;
        public String label;
        public String createdAt;
        public String updatedAt;
        public String deleteStatus;
        public boolean defaultFlag;
    }
}

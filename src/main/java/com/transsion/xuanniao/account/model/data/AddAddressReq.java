/*
 * Serializable request body with public address fields: an id, the address text, country,
 * countryCode, district, province, postal code, phone, userName, a label with its labelId, and a
 * defaultFlag.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

public class AddAddressReq implements Serializable {
    public String id;
    public String address;
    public String country;
    public String countryCode;
    public String district;
    public boolean defaultFlag;
    public String label;
    public int labelId;
    public String phone;
    public String postalCode;
    public String province;
    public String userName;

}

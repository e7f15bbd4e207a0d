/*
 * Serializable holder for a list of contact entries, each with an id, phone, email and user name.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;
import java.util.ArrayList;

public class EmergencyListRes implements Serializable {

    public ArrayList<Emergency> contacts;


    public static class Emergency implements Serializable {
        public String id;
        public String phone;
        public String email;
        public String userName;
    }
}

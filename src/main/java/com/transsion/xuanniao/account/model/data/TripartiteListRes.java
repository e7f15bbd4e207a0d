/*
 * Lists the external accounts linked to the user, each with a user name and provider type code.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;
import java.util.ArrayList;

public class TripartiteListRes implements Serializable {

    public ArrayList<Tripartite> tripartite;

    public static class Tripartite implements Serializable {
        public String username;
        public int thirdType;
    }
}

/*
 * Request body for signing in through an external provider. thirdType picks the provider from the
 * constants below, and the ticket, client ID and provider token travel with it through plain
 * getters and setters.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

public class LoginThirdReq implements Serializable {
    /**
     * These are the provider codes meant for setThirdType, but the setter stores any int as given
     * and never checks it against this range.
     */
    public final static int FACEBOOK_TYPE = 1;
    public final static int GOOGLE_TYPE = 2;
    public final static int TWITTER_TYPE = 3;
    public final static int TECNO_TYPE = 4;
    public final static int INFINIX_TYPE = 5;
    public final static int ITEL_TYPE = 6;
    // 1:facebook; 2:google; 3:twitter; 4:tecno; 5:infinix; 6:itel
    private int thirdType;
    private String authTicket;
    //客户端ID
    public String clientId;
    private String thirdToken;
    /**
     * Starts at 1 for every new request; only setExtraInfo changes it.
     */
    private int extraInfo = 1;

    public int getThirdType() {
        return thirdType;
    }

    public void setThirdType(int thirdType) {
        this.thirdType = thirdType;
    }

    public String getAuthTicket() {
        return authTicket;
    }

    public void setAuthTicket(String authTicket) {
        this.authTicket = authTicket;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getThirdToken() {
        return thirdToken;
    }

    public void setThirdToken(String thirdToken) {
        this.thirdToken = thirdToken;
    }

    public int getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(int extraInfo) {
        this.extraInfo = extraInfo;
    }

}

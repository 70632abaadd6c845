/*
 * Plain holder for this channel's settings, filled by fastjson in HEIMAChannelInterfaceImpl's
 * constructor from the extend-info JSON. fastjson matches JSON keys to these getter and setter
 * properties, so each key must use the property's name. A key absent from the JSON leaves its
 * field null. clientId, clientSecret and gameCode are passed to GBSdkAPI.init on start-up and
 * again after logout.
 */
package com.belrevex.open.fastaccess.channel.impl.heima;

public class HEIMAChannelInfo {

    private String gameCode;
    private String clientId;
    private String clientSecret;
    private String facebookAppId;
    private String media113Key;
    private String appsFlyerDevKey;

    public String getGameCode() {
        return gameCode;
    }

    public void setGameCode(String gameCode) {
        this.gameCode = gameCode;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getFacebookAppId() {
        return facebookAppId;
    }

    public void setFacebookAppId(String facebookAppId) {
        this.facebookAppId = facebookAppId;
    }

    public String getMedia113Key() {
        return media113Key;
    }

    public void setMedia113Key(String media113Key) {
        this.media113Key = media113Key;
    }

    public String getAppsFlyerDevKey() {
        return appsFlyerDevKey;
    }

    public void setAppsFlyerDevKey(String appsFlyerDevKey) {
        this.appsFlyerDevKey = appsFlyerDevKey;
    }
}

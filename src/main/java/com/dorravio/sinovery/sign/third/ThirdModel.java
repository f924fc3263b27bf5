/*
 * Holds the user fields that VGson.parseThirdModel reads from a third-party platform's exported
 * data.
 */
package com.dorravio.sinovery.sign.third;

/**
 * Third party information data representation
 */

public class ThirdModel {

    public String userID;
    public String nickname;
    public String gender;
    public String icon;
    public String token;
    public String secret;
    public String secretType;
    public String expiresTime;
    public String expiresIn;
    public String unionid;
}

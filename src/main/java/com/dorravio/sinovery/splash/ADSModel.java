package com.dorravio.sinovery.splash;

/**
* ADS data model.
*/
public class ADSModel{
    // Start advertisement picture address
    public String appStartupImg;
    // Start advertising page url
    public String appStartupUrl;
}

/*
 * Holds one search word plus searchTime and times, all as strings.
 */
package com.dorravio.sinovery.main.bean;

public class SearchWordModel {
    public String word;
    public String searchTime;
    public String times;
}

/*
 * Holds one city's name, pinyin, citycode and adcode, which are set once in the constructor and
 * have no setters.
 */
package com.ralbemex.gps.model;

/**
 * One row of the city table in china_cities.db: the columns that the app reads.
 */
public class CityInfo {
    private String name;
    private String pinyin;
    private String citycode;
    private String adcode;

    /**
     * hskcityid, lng and lat are accepted but not stored.
     */
    public CityInfo(String name, String pinyin, String citycode, String adcode, String hskcityid, String lng,
            String lat) {
        this.name = name;
        this.pinyin = pinyin;
        this.citycode = citycode;
        this.adcode = adcode;
    }

    public String getName() { return name; }
    public String getPinyin() { return pinyin; }
    public String getCitycode() { return citycode; }
    public String getAdcode() { return adcode; }
}

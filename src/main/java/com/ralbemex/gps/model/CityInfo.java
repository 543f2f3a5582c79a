package com.ralbemex.gps.model;

/**
 * One row of the city table in china_cities.db.
 */
public class CityInfo {
    private String name;
    private String pinyin;
    private String citycode;
    private String adcode;
    private String hskcityid;
    private String lng;
    private String lat;

    public CityInfo(String name, String pinyin, String citycode, String adcode, String hskcityid, String lng,
            String lat) {
        this.name = name;
        this.pinyin = pinyin;
        this.citycode = citycode;
        this.adcode = adcode;
        this.hskcityid = hskcityid;
        this.lng = lng;
        this.lat = lat;
    }

    public String getName() { return name; }
    public String getPinyin() { return pinyin; }
    public String getCitycode() { return citycode; }
    public String getAdcode() { return adcode; }
    public String getHskcityid() { return hskcityid; }
    public String getLng() { return lng; }
    public String getLat() { return lat; }
}

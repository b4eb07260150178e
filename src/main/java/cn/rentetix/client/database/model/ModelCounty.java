/*
 * Plain county record with a Long id, county id, name and weather code; the empty constructor
 * leaves all four null.
 */
package cn.rentetix.client.database.model;

/**
 * 数据库county的实体类
 */
public class ModelCounty {
    public Long id;
    public String countyId;
    public String countyName;
    public String weatherCode;

    public ModelCounty(Long id, String countyId, String countyName, String weatherCode) {
        this.id = id;
        this.countyId = countyId;
        this.countyName = countyName;
        this.weatherCode = weatherCode;
    }

    public ModelCounty() {
    }
}

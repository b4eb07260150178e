/*
 * A greenDAO entity holding one county together with its city and province, so each row carries
 * the full chain of ids and names. LocationProvinceCityCountyDao reads it by column order and
 * writes the assigned row id back through setId after an insert.
 */
package cn.rentetix.client.database.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class LocationProvinceCityCounty {

    /**
     * When this is null at insert, the database assigns it; afterwards it identifies the row for
     * updates and deletes.
     */
    @Id(autoincrement = true)
    private Long id;
    private String countyId;
    private String countyName;
    private String cityId;
    private String cityName;
    private String provinceId;
    private String provinceName;
    /**
     * The test data shows this holding a Latin-letter spelling, "wuxi" for 无锡, next to the
     * county's name.
     */
    private String countySortString;

    /**
     * Arguments are in column order 0 to 7, which LocationProvinceCityCountyDao.readEntity depends
     * on. Swapping two String parameters would still compile but would mix up the columns.
     */
    public LocationProvinceCityCounty(Long id, String countyId, String countyName, String cityId, String cityName, String provinceId, String provinceName, String countySortString) {
        this.id = id;
        this.countyId = countyId;
        this.countyName = countyName;
        this.cityId = cityId;
        this.cityName = cityName;
        this.provinceId = provinceId;
        this.provinceName = provinceName;
        this.countySortString = countySortString;
    }

    public LocationProvinceCityCounty() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCountyId() {
        return countyId;
    }

    public void setCountyId(String countyId) {
        this.countyId = countyId;
    }

    public String getCountyName() {
        return countyName;
    }

    public void setCountyName(String countyName) {
        this.countyName = countyName;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCountySortString() {
        return countySortString;
    }

    public void setCountySortString(String countySortString) {
        this.countySortString = countySortString;
    }
}

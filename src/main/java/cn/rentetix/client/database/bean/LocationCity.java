/*
 * A greenDAO entity that holds a city id and name next to its own numeric row id; autoincrement
 * means the database assigns that id when it is null at insert. The all-fields constructor takes
 * values in column order, and the empty one leaves every field null.
 */
package cn.rentetix.client.database.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class LocationCity {

    @Id(autoincrement = true)
    private Long id;
    private String cityId;
    private String cityName;

    public LocationCity(Long id, String cityId, String cityName) {
        this.id = id;
        this.cityId = cityId;
        this.cityName = cityName;
    }

    public LocationCity() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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
}

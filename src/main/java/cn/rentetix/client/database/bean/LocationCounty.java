/*
 * A greenDAO entity that holds a county id and name next to its own numeric row id, which the
 * database assigns when it is null at insert. The all-fields constructor takes values in column
 * order, and the empty one leaves every field null until the setters run.
 */
package cn.rentetix.client.database.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class LocationCounty {

    @Id(autoincrement = true)
    private Long id;
    private String countyId;
    private String countyName;

    public LocationCounty(Long id, String countyId, String countyName) {
        this.id = id;
        this.countyId = countyId;
        this.countyName = countyName;
    }

    public LocationCounty() {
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
}

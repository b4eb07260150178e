/*
 * A greenDAO entity for one province row, holding its id string and name. LocationProvinceDao
 * builds it through the three-argument constructor in column order when reading, and calls setId
 * with the assigned row id after an insert. A null id asks the database to choose one.
 */
package cn.rentetix.client.database.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class LocationProvince {

    @Id(autoincrement = true)
    private Long id;
    private String provinceId;
    private String provinceName;

    public LocationProvince(Long id, String provinceId, String provinceName) {
        this.id = id;
        this.provinceId = provinceId;
        this.provinceName = provinceName;
    }

    public LocationProvince() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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
}

/*
 * Holds one province's id and name and its cities; with ModelCity and ModelCounty it forms a
 * province, city and county tree built through addCity and addCounty.
 */
package cn.rentetix.client.database.model;

import java.util.ArrayList;

/**
 * 数据库province的实体类
 */
public class ModelProvince {
    public String provinceId;
    public String provinceName;

    public ArrayList<ModelCity> modelCities = new ArrayList<ModelCity>();

    public ModelProvince(String provinceId, String provinceName) {
        this.provinceId = provinceId;
        this.provinceName = provinceName;
    }

    public void addCity(ModelCity city) {
        modelCities.add(city);
    }
}

/*
 * Holds one city's id and name plus its counties; addCounty appends to a list that starts empty,
 * keeping insertion order and duplicates.
 */
package cn.rentetix.client.database.model;

import java.util.ArrayList;

/**
 * 数据库city的实体类
 */
public class ModelCity {
    public String cityId;
    public String cityName;
    public ArrayList<ModelCounty> modelCounties = new ArrayList<ModelCounty>();

    public ModelCity(String cityId, String cityName) {
        this.cityId = cityId;
        this.cityName = cityName;
    }

    public void addCounty(ModelCounty county) {
        modelCounties.add(county);
    }
}

/*
 * Pulls the location XML in a single pass, keeping the last province and city opened, so each city
 * joins the province before it and each county the city before it. End tags are ignored, so
 * nesting is read from document order alone.
 */
package cn.rentetix.client.common;

import android.util.Xml;

import cn.rentetix.client.database.model.ModelCity;
import cn.rentetix.client.database.model.ModelCounty;
import cn.rentetix.client.database.model.ModelProvince;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the province / city / county tree of assets/weather_location.xml:
 * {@code <province id name><city id name><county id name weatherCode/></city></province>}.
 */
public class CityXmlParser {

    public static List<ModelProvince> parse(InputStream is) throws Exception {
        List<ModelProvince> provinces = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");
        ModelProvince province = null;
        ModelCity city = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            // id and name are read on every start tag, null where absent; tags of other names are
            // passed over.
            String id = parser.getAttributeValue(null, "id");
            String name = parser.getAttributeValue(null, "name");
            switch (parser.getName()) {
                case "province":
                    province = new ModelProvince(id, name);
                    provinces.add(province);
                    break;
                case "city":
                    city = new ModelCity(id, name);
                    // A city before any province, or a county before any city, throws
                    // NullPointerException here or below.
                    province.addCity(city);
                    break;
                case "county":
                    // Counties get null as their first constructor argument and the weatherCode
                    // attribute as their last.
                    city.addCounty(new ModelCounty(null, id, name, parser.getAttributeValue(null, "weatherCode")));
                    break;
                default:
                    break;
            }
        }
        return provinces;
    }
}

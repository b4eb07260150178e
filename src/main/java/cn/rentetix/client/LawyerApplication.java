/*
 * Runs once when the app process starts: it sets up crash reporting, fills the location tables
 * from a bundled XML asset on first run, touches the user session, and creates two working
 * directories. onCreate fixes that order, with crash reporting first so that failures in the later
 * steps happen after reporting is in place. The database master and session live in static fields,
 * so they are shared by the whole process and built lazily the first time getDaoMaster or
 * getDaoSession is called. initLocationData only parses and saves when the combined location table
 * is empty, so the asset is read once and later launches skip it.
 */
package cn.rentetix.client;

import android.app.Application;
import android.os.Environment;

import cn.rentetix.client.common.CityXmlParser;
import cn.rentetix.client.common.PinyinUtils;
import cn.rentetix.client.common.UserSession;
import cn.rentetix.client.database.DBManager;
import cn.rentetix.client.database.DaoMaster;
import cn.rentetix.client.database.DaoSession;
import cn.rentetix.client.database.bean.LocationCity;
import cn.rentetix.client.database.bean.LocationCounty;
import cn.rentetix.client.database.bean.LocationProvince;
import cn.rentetix.client.database.bean.LocationProvinceCityCounty;
import cn.rentetix.client.database.model.ModelCity;
import cn.rentetix.client.database.model.ModelCounty;
import cn.rentetix.client.database.model.ModelProvince;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LawyerApplication extends Application {

    /**
     * Static and lazily created, so every caller in the process gets the same database objects
     * once the first getter call has built them.
     */
    private static DaoMaster daoMaster;
    private static DaoSession daoSession;

    private String compressedDir;
    private String recorderDir;

    @Override
    public void onCreate() {
        super.onCreate();
        initCrashReport();

        initExtras();
        initLocationData();
        initUserSession();
        initDirectories();
    }

    private void initCrashReport() {
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
    }

    private void initExtras() {
    }

    /**
     * 取得DaoMaster
     *
     * @return DaoMaster
     */
    public DaoMaster getDaoMaster() {
        // On the first call this opens or creates "lawyer.db" through the helper, takes a writable
        // connection, and keeps the master for all later calls.
        if (daoMaster == null) {
            DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(this, "lawyer.db", null);
            daoMaster = new DaoMaster(helper.getWritableDatabase());
        }
        return daoMaster;
    }

    /**
     * 取得DaoSession
     *
     * @return DaoSession
     */
    public DaoSession getDaoSession() {
        // Builds the master first if needed and then creates one session that is reused from then
        // on.
        if (daoSession == null) {
            if (daoMaster == null) {
                daoMaster = getDaoMaster();
            }
            if (daoSession == null) {
                daoSession = daoMaster.newSession();
            }
        }
        return daoSession;
    }

    public void initLocationData(){
        DBManager dbManager = DBManager.getInstance(this);
        // A count of zero is the only case that triggers seeding, so a table that already holds
        // any rows is left untouched.
        long count = dbManager.getLocationProvinceCityCountyCount();
        if(count == 0){
            List<LocationProvince> locationProvinces = new ArrayList<>();
            List<LocationCity> locationCities = new ArrayList<>();
            List<LocationCounty> locationCounties = new ArrayList<>();
            List<LocationProvinceCityCounty> locationProvinceCityCounties = new ArrayList<>();

            // Try-with-resources closes the asset stream whether parsing finishes or throws.
            try (InputStream is = getAssets().open("weather_location.xml")) {
                List<ModelProvince> modelProvinces = CityXmlParser.parse(is);
                for (ModelProvince modelProvince : modelProvinces) {
                    // The null first argument leaves the row key unset for the database to fill
                    // in, and the province id and name come straight from the parsed model.
                    LocationProvince locationProvince = new LocationProvince(null, modelProvince.provinceId, modelProvince.provinceName);
                    locationProvinces.add(locationProvince);

                    for (ModelCity modelCity : modelProvince.modelCities) {
                        LocationCity locationCity = new LocationCity(null, modelCity.cityId, modelCity.cityName);
                        locationCities.add(locationCity);

                        for (ModelCounty modelCounty : modelCity.modelCounties) {
                            LocationCounty locationCounty = new LocationCounty(null, modelCounty.countyId, modelCounty.countyName);
                            locationCounties.add(locationCounty);

                            // One flattened row is made per county, carrying its city and province
                            // plus the pinyin of the county name. For example, a province with 2
                            // cities of 3 counties each yields 1 province row, 2 city rows, 6
                            // county rows and 6 flattened rows.
                            LocationProvinceCityCounty locationProvinceCityCounty = new LocationProvinceCityCounty(null,
                                    modelCounty.countyId, modelCounty.countyName,
                                    modelCity.cityId, modelCity.cityName,
                                    modelProvince.provinceId, modelProvince.provinceName,
                                    PinyinUtils.toPinyin(modelCounty.countyName));
                            locationProvinceCityCounties.add(locationProvinceCityCounty);
                        }
                    }
                }
            } catch (Exception e){
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }

            dbManager.saveLocationProvinces(locationProvinces);
            dbManager.saveLocationCities(locationCities);
            dbManager.saveLocationCounties(locationCounties);
            dbManager.saveLocationProvinceCityCounties(locationProvinceCityCounties);
        }
    }

    private void initUserSession() {
        // The returned user id is not used here.
        UserSession.getInstance().getUserId(this);
    }

    private void initDirectories(){
        // Ends with a separator so callers can append a file name directly, giving
        // <filesDir>/COMPRESSED_DIR/<name>.
        compressedDir = getFilesDir().getPath() + File.separator + "COMPRESSED_DIR" + File.separator;
        // The recorder directory sits on external storage, unlike the compressed directory, which
        // uses app-internal storage.
        recorderDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + "rentetixClient" + File.separator + "recorder" + File.separator;

        ensureDirectory(compressedDir);
        ensureDirectory(recorderDir);
    }

    /**
     * Returns null until initDirectories has run during onCreate.
     */
    public String getCompressedDir() {
        return compressedDir;
    }

    /**
     * mkdirs also creates any missing parent folders; its boolean result is ignored.
     */
    private static void ensureDirectory(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }
}

/*
 * Checks under Robolectric that starting the app fills the location tables from its bundled asset
 * data, and that running the fill a second time adds no rows.
 */
package cn.rentetix.client;

import cn.rentetix.client.database.DBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(org.robolectric.RobolectricTestRunner.class)
public class ApplicationStartTest {

    @Test
    public void firstStartFillsLocationTablesFromAssetAndSecondAddsNothing() {
        LawyerApplication app = (LawyerApplication) RuntimeEnvironment.getApplication();
        DBManager db = DBManager.getInstance(app);
        // These expected counts come from the test asset: nine counties, nine combined rows and
        // three provinces.
        assertEquals(9, db.getLocationCountyCount());
        assertEquals(9, db.getLocationProvinceCityCountyCount());
        assertEquals(3, db.getLocationProvinceCount());
        // A search for 无锡 must return a combined row whose sort string is "wuxi", which shows the
        // search reads that table.
        assertEquals("wuxi", db.getSearchResults("无锡").get(0).getCountySortString());

        // Calling initLocationData again must not duplicate rows, because the county count has to
        // stay at nine.
        app.initLocationData();
        assertEquals(9, db.getLocationCountyCount());
    }
}

package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

/**
 * Stand-in for AMap's geocoding search (AMap's service and key can't be reached here): reverse
 * geocoding hands on to Android's Geocoder on a worker thread and answers on the main thread, with
 * code 1000 and the address (its parts empty where the Geocoder knows none), or with a null
 * result and an error code when the lookup fails.
 */
public class GeocodeSearch {

    public static final String AMAP = "autonavi";
    public static final int SUCCESS = 1000;
    public static final int ERROR = 1800;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Geocoder geocoder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        geocoder = new Geocoder(context, Locale.CHINA);
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike AMap, which asks its web service, this stub takes the address from Android's
     * Geocoder. A point with no match still answers SUCCESS, with every part empty.
     */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RegeocodeResult result;
                try {
                    List<Address> found = geocoder.getFromLocation(query.point.getLatitude(), query.point.getLongitude(), 1);
                    Address address = found == null || found.isEmpty() ? new Address(Locale.CHINA) : found.get(0);
                    result = new RegeocodeResult(new RegeocodeAddress(text(address.getAdminArea()), text(address.getLocality()),
                            text(address.getSubLocality()), text(address.getAddressLine(0))));
                } catch (Exception e) {
                    result = null;
                }
                final RegeocodeResult answer = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRegeocodeSearched(answer, answer == null ? ERROR : SUCCESS);
                        }
                    }
                });
            }
        }).start();
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}

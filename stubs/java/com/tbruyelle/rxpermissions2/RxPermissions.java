package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for RxPermissions (the library is not served here): asks Android for the permissions
 * that are not granted yet, through a headless fragment, and emits one Permission for each asked
 * name, then completes.
 */
public class RxPermissions {

    private static final String TAG = "RxPermissionsStandIn";
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Permission> requestEach(final String... permissions) {
        List<Permission> known = new ArrayList<>();
        List<String> asked = new ArrayList<>();
        for (String permission : permissions) {
            if (Build.VERSION.SDK_INT < 23
                    || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                known.add(new Permission(permission, true));
            } else {
                asked.add(permission);
            }
        }
        if (asked.isEmpty()) {
            return Observable.fromIterable(known);
        }
        // The request is sent during this call, before anyone subscribes, while RxPermissions'
        // Observable asks only once it is subscribed to.
        RequestFragment fragment = new RequestFragment();
        activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitNow();
        fragment.requestPermissions(asked.toArray(new String[0]), 42);
        return Observable.fromIterable(known).concatWith(fragment.results);
    }

    /** Receives the system's answer and hands it on. */
    public static class RequestFragment extends Fragment {
        final PublishSubject<Permission> results = PublishSubject.create();

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            for (int i = 0; i < permissions.length; i++) {
                results.onNext(new Permission(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED));
            }
            results.onComplete();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}

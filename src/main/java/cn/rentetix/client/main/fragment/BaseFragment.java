/*
 * Keeps one indeterminate progress dialog per fragment: showMessageDialog builds it on first use
 * and then only changes its title and text, dismissMessageDialog hides it, and onDestroy dismisses
 * it and drops the reference.
 */
package cn.rentetix.client.main.fragment;

import android.support.v4.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;

public class BaseFragment extends Fragment {

    private MaterialDialog progressDialog;

    public void showMessageDialog(String title, String message) {
        // Built once and reused, so later calls only retitle and reshow the same dialog.
        if (progressDialog == null) {
            progressDialog = new MaterialDialog.Builder(getContext())
                    .progress(true, 0)
                    .build();
        }

        if (progressDialog != null) {
            progressDialog.setTitle(title);
            progressDialog.setContent(message);
            progressDialog.show();
        }

    }

    public void dismissMessageDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        // Cleared so that a later show builds a new dialog from the current context.
        progressDialog = null;
    }
}

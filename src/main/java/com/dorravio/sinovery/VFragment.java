package com.dorravio.sinovery;

import android.app.Activity;
import android.app.Fragment;

import com.dorravio.sinovery.widget.VDialog;

/**
 * Base of every fragment: its host screen in activity and its own dialog. The fragments register
 * with EventBus themselves.
 */
public class VFragment extends Fragment {

    protected VActivity activity;
    protected VDialog dialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (VActivity) activity;
    }

    /**
     * Shows a progress dialog in place of the fragment's current one.
     */
    public void showProgressDialog() {
        dismissDialog();
        dialog = new VDialog(activity, VDialog.Type.PROGRESS);
        dialog.show();
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public boolean isSign() {
        return activity.isSign();
    }

    /**
     * The sign-in prompt is the host screen's.
     */
    public boolean isSignDialog() {
        return activity.isSignDialog();
    }

    /**
     * The complete-profile prompt is the host screen's.
     */
    public boolean isUserInfoIntegrityDialog() {
        return activity.isUserInfoIntegrityDialog();
    }
}

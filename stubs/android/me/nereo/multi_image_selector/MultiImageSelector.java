// Stand-in for MultiImageSelector (me.nereo.multi_image_selector), not served by any registry.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Starts MultiImageSelectorActivity, which returns the picked paths under "select_result".
 */
public class MultiImageSelector {

    private int count = 9;
    private boolean single;
    private ArrayList<String> origin;

    private MultiImageSelector() {
    }

    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    /** The stand-in picker has no camera entry, so this sets nothing. */
    public MultiImageSelector showCamera(boolean show) {
        return this;
    }

    /** At most this many images in multi mode. */
    public MultiImageSelector count(int count) {
        this.count = count;
        return this;
    }

    /** One image. */
    public MultiImageSelector single() {
        single = true;
        return this;
    }

    /** Up to count images. */
    public MultiImageSelector multi() {
        single = false;
        return this;
    }

    /** Paths shown ticked when the picker opens. */
    public MultiImageSelector origin(ArrayList<String> paths) {
        origin = paths;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class)
                .putExtra(MultiImageSelectorActivity.EXTRA_MAX_COUNT, single ? 1 : count);
        if (origin != null) intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_ORIGIN, origin);
        activity.startActivityForResult(intent, requestCode);
    }
}

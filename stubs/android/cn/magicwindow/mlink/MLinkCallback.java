// Stand-in for MagicWindow mLink (cn.magicwindow.mlink), not served by any registry.
package cn.magicwindow.mlink;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

/**
 * Runs when MLinkAPI.router routes a link to the key it was registered under.
 */
public interface MLinkCallback {

    /** paramMap holds the link's query parameters. */
    void execute(Map<String, String> paramMap, Uri uri, Context context);
}

/*
 * Stand-in for the maker's own kit (rd.foundationkit), which no registry serves: only the two calls
 * Global makes, on the platform's SharedPreferences.
 */
package rd.foundationkit;

import android.content.Context;
import android.content.SharedPreferences;

public class RDSPFObjectUtil {

    public static SharedPreferences getSharedPreferences(String name, Context context) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(SharedPreferences preferences) {
        return preferences.edit();
    }
}

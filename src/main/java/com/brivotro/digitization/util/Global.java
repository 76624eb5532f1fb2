/*
 * Holds app-wide static state: a "digitization" preferences store with its editor, two integer
 * codes and a mutable API key.
 */
package com.brivotro.digitization.util;

import android.content.SharedPreferences;

import com.brivotro.digitization.APP;

import rd.foundationkit.RDSPFObjectUtil;

public class Global {

    /**
     * Runs on first class load, so APP.GCONTEXT must already be set by then.
     */
    public static SharedPreferences spf= RDSPFObjectUtil.getSharedPreferences("digitization", APP.GCONTEXT);
    /**
     * Must follow spf, since static fields initialize top to bottom.
     */
    public static SharedPreferences.Editor editor=RDSPFObjectUtil.getEditor(spf);

    public static final int SHARE=1001;
    public static final int SHARE_SUCCESS=2001;

    public static  String API_KEY="YOUR_API_KEY";

}

/*
 * Maps a device tag saved in shared preferences to one of six singleton OBU drivers. init stores
 * the tag, and create later reads it back under the same key, upper-cases it and picks the driver
 * from its two-letter prefix.
 */
package com.pelrimex.sdk.etc.device.factory;

import android.text.TextUtils;

import com.pelrimex.sdk.etc.device.ArtcObu;
import com.pelrimex.sdk.etc.device.BaseObu;
import com.pelrimex.sdk.etc.device.ChengGuObu;
import com.pelrimex.sdk.etc.device.LannovioObu;
import com.pelrimex.sdk.etc.device.JuLiObu;
import com.pelrimex.sdk.etc.device.QianFangObu;
import com.pelrimex.sdk.etc.device.AldaRiaObu;
import com.pelrimex.sdk.etc.utils.SharedPrefUtil;

public class ObuFactory {

    private final static String OBU_DEV_TAG = "OBU_DEV_TAG";

    private ObuFactory(){}

    /**
     * Writes the tag under OBU_DEV_TAG, the key that create reads back.
     */
    public static void init(String tag){
        SharedPrefUtil.putString(OBU_DEV_TAG, tag);
    }

    /**
     * Returns null when no tag is saved or no prefix matches. For example, "wj01" is upper-cased
     * and gives AldaRiaObu.
     */
    public static BaseObu create(){
        BaseObu obu = null;
        String tag = SharedPrefUtil.getString(OBU_DEV_TAG);
        if (!TextUtils.isEmpty(tag)) {
            // Upper-casing makes the prefix test case-insensitive, so "gv1" and "GV1" give the
            // same driver.
            tag = tag.toUpperCase();
            // Prefixes are tested in order and the first match wins; a tag matching none leaves
            // obu null.
            if (tag.startsWith("GV")){
                obu = LannovioObu.getInstance();
            }else if (tag.startsWith("WJ")){
                obu = AldaRiaObu.getInstance();
            }else if (tag.startsWith("QF")){
                obu = QianFangObu.getInstance();
            }else if(tag.startsWith("AT")){
                obu = ArtcObu.getInstance();
            }else if(tag.startsWith("CG")){
                obu = ChengGuObu.getInstance();
            }else if(tag.startsWith("JL")){
                obu = JuLiObu.getInstance();
            }
        }
        return obu;
    }
}

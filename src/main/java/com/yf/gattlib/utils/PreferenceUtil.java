/*
 * Stores a Serializable in SharedPreferences as a Base64 string of its Java-serialized bytes, and
 * reads it back. Both methods swallow errors: putSerializable reports false and getSerializable
 * returns the default.
 */
package com.yf.gattlib.utils;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PreferenceUtil {
    public static boolean putSerializable(SharedPreferences.Editor editor, String key, Serializable serializable) {
        boolean success = false;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream os = new ObjectOutputStream(bos);

            os.writeObject(serializable);
            String str = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
            // This only stages the value; the caller still has to commit or apply the editor.
            editor.putString(key, str);
            success = true;
        } catch (IOException e) {
        }
        return success;
    }

    public static Serializable getSerializable(SharedPreferences sharedPreferences, String key, Serializable defValue) {
        Serializable retValue = defValue;
        try {
            // A missing key, an empty string, bad Base64 or data that no longer deserializes all
            // give defValue.
            if (sharedPreferences.contains(key)) {
                String str = sharedPreferences.getString(key, "");
                if (!TextUtils.isEmpty(str)) {
                    byte[] bytes = Base64.decode(str, Base64.DEFAULT);
                    ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
                    ObjectInputStream is = new ObjectInputStream(bis);
                    retValue = (Serializable) is.readObject();
                }
            }
        } catch (Throwable t) {
        }
        return retValue;
    }
}

/*
 * Splits file names and paths into an extension or a last segment.
 */
package com.quadador.magellanactive.webservice;

public final class FilePathUtility {

    public static String getFileExtension(String str) {
        // Searches the whole string, so "a.b/c" gives "b/c"; no dot gives "".
        return str == null ? null : (str.lastIndexOf(".") < 0 ? "" : str.substring(str.lastIndexOf(".") + 1));
    }

    public static String getFileNameFromPath(String path){
        // With no slash, -1 + 1 = 0 keeps the whole string; a trailing slash gives "".
        return path == null ? null : path.substring(path.lastIndexOf("/")+1, path.length());
    }
}

/*
 * Stores and reads watch-face entries in table_watch of the shared watch_db database.
 * insertAllDials replaces the table's rows with a given list, deriving each face's file name and
 * local path from the last segment of its bin URL. The three readers then return all entries, the
 * entries of one watch type, or the entries whose watchNo matches one of three ids. The readers
 * take the writable database but never close it, so the shared object stays open for the other
 * classes.
 */
package com.yf.gattlib.db.daliy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.yf.gattlib.db.daliy.modes.DialModel;
import com.yf.gattlib.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

public class DialDBUtil {
    /**
     * Helper from DataBaseHelper's single instance, so this class works on the same database
     * object as the other util classes.
     */
    private DataBaseHelper dbHelper;
    private Context context;

    public DialDBUtil(Context context) {
        dbHelper = DataBaseHelper.getSingleDbHelper(context);
        this.context = context;
    }

    /**
     * Clears the existing rows first, then inserts one row per model in list order; a failed
     * insert is skipped silently. The name is the text after the last slash of the bin URL, and
     * the local path is savedDialFileFloder joined to it with no separator added. For folder
     * /dials/ and URL a/b/a12.bin, the row gets name a12.bin and path /dials/a12.bin. A URL
     * without a slash keeps its full text as the name, because lastIndexOf returns -1.
     */
    public void insertAllDials(String savedDialFileFloder, List<DialModel> listForModels) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        // Hold an own reference so the close() below releases only this one.
        sqLiteDatabase.acquireReference();
        // clearAllData fetches the same shared database object, so the delete and the inserts
        // below run on one database object.
        clearAllData();
        for (int i = 0; i < listForModels.size(); i++) {
            DialModel dialModel = listForModels.get(i);
            String binurl = dialModel.getWatchfaceBinURL();
            String binName = binurl.substring(binurl.lastIndexOf("/") + 1);
            ContentValues contentValues = new ContentValues();
            contentValues.put("watchfaceBinURL", binurl);
            contentValues.put("watchfaceBinLocalPaht", savedDialFileFloder + binName);
            contentValues.put("watchfaceImageURL", dialModel.getWatchfaceImageURL());
            contentValues.put("watchfaceName", binName);
            contentValues.put("watchfaceUploadFileURL", dialModel.getWatchfaceUploadFileURL());
            contentValues.put("watchNo", dialModel.getWatchNo());
            contentValues.put("watchType", dialModel.getWatchClass());
            sqLiteDatabase.insert("table_watch", null, contentValues);
        }
        sqLiteDatabase.close();
    }

    /**
     * Called only from insertAllDials, before the new rows are added. It leaves the database open
     * for those inserts.
     */
    private void clearAllData() {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        sqLiteDatabase.delete("table_watch", "", null);
    }

    /**
     * Builds one model per row with both URLs, watchNo, and watchType copied into watchClass. Name
     * and local path are not read, and an empty table gives an empty list.
     */
    public List<DialModel> getAllDials() {
        List<DialModel> listForDials = new ArrayList<>();
        SQLiteDatabase readableDatabase = dbHelper.getWritableDatabase();
        Cursor cursor = readableDatabase.rawQuery("select * from table_watch", null);
        while (cursor.moveToNext()) {
            DialModel dialModel = new DialModel();
            String watchfaceBinURL = cursor.getString(cursor.getColumnIndex("watchfaceBinURL"));
            String watchfaceImageURL = cursor.getString(cursor.getColumnIndex("watchfaceImageURL"));
            String watchfaceUploadFileURL = cursor.getString(cursor.getColumnIndex("watchfaceUploadFileURL"));
            String watchNo = cursor.getString(cursor.getColumnIndex("watchNo"));
            String watchType = cursor.getString(cursor.getColumnIndex("watchType"));
            dialModel.setWatchfaceBinURL(watchfaceBinURL);
            dialModel.setWatchfaceImageURL(watchfaceImageURL);
            dialModel.setWatchfaceUploadFileURL(watchfaceUploadFileURL);
            dialModel.setWatchNo(watchNo);
            dialModel.setWatchClass(watchType);
            listForDials.add(dialModel);
        }
        cursor.close();
        return listForDials;
    }

    /**
     * Filters rows by exact watchType text. String.valueOf turns a null watchType into the text
     * "null" rather than SQL NULL. Each model gets the stored local path, image and upload URLs,
     * and watchNo.
     */
    public List<DialModel> getAllDialsByType(String watchType, String saveDialFloader) {
        List<DialModel> listForDials = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from table_watch where watchType = ?", new String[]{String.valueOf(watchType)});
        while (cursor.moveToNext()) {
            String watchfaceImageURL = cursor.getString(cursor.getColumnIndex("watchfaceImageURL"));
            String watchfaceUploadFileURL = cursor.getString(cursor.getColumnIndex("watchfaceUploadFileURL"));
            String watchfaceName = cursor.getString(cursor.getColumnIndex("watchfaceName"));
            String watchfaceLocalPaht = cursor.getString(cursor.getColumnIndex("watchfaceBinLocalPaht"));
            String watchNo = cursor.getString(cursor.getColumnIndex("watchNo"));
            String path = saveDialFloader + watchfaceName;
            DialModel dialModel = new DialModel();
            dialModel.setLocalPath(watchfaceLocalPaht);
            dialModel.setWatchfaceImageURL(watchfaceImageURL);
            dialModel.setWatchfaceUploadFileURL(watchfaceUploadFileURL);
            dialModel.setWatchNo(watchNo);
            listForDials.add(dialModel);
        }
        cursor.close();
        return listForDials;
    }

    /**
     * Returns rows whose watchNo equals any of the three ids, in table order rather than argument
     * order. Repeated ids or ids matching no row just yield fewer models. Each model carries only
     * the local path and the image URL.
     */
    public List<DialModel> getCurDialsByid(String screenChooseOne, String screenChooseTwo, String screenChooseThree) {
        MyLog.e("idOne = " + screenChooseOne + ", idTwo = " + screenChooseTwo + ", idThree = " + screenChooseThree);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        List<DialModel> listCurDialModels = new ArrayList<>();
        String sql = "SELECT * from table_watch where watchNo = ? OR watchNo = ? OR watchNo = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(screenChooseOne), String.valueOf(screenChooseTwo), String.valueOf(screenChooseThree)});
        while (cursor.moveToNext()) {
            String watchfaceImageURL = cursor.getString(cursor.getColumnIndex("watchfaceImageURL"));
            String watchfaceLocalPaht = cursor.getString(cursor.getColumnIndex("watchfaceBinLocalPaht"));
            DialModel dialModel = new DialModel();
            dialModel.setLocalPath(watchfaceLocalPaht);
            dialModel.setWatchfaceImageURL(watchfaceImageURL);
            listCurDialModels.add(dialModel);
        }
        cursor.close();
        return listCurDialModels;
    }
}

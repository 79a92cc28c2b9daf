/*
 * Keeps raw pedometer payloads as blobs in table_original_data, each row flagged by is_submit.
 * Rows are inserted one model at a time, or from a list on the caller's database. Unsent rows are
 * read back with their ids and with their content turned into comma-separated little-endian 16-bit
 * values by byteArray2Str; updateSubmitData then marks exactly those ids as sent. Lookups,
 * replacement and deletion match on happen_date with data_type, or on happen_date with mid.
 * Methods taking a SQLiteDatabase leave it open, and the others fetch the shared helper's
 * database.
 */
package com.yf.gattlib.db.daliy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.yf.gattlib.db.daliy.modes.OriginalDataModel;
import com.yf.gattlib.db.daliy.modes.PedometerDataModel;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * 原始数据数据库操作类
 */

public class OriginalDataBaseUtil {
    private static final String TAG = OriginalDataBaseUtil.class.getSimpleName();
    private DataBaseHelper dbHelper;

    public OriginalDataBaseUtil(Context context) {
        dbHelper = DataBaseHelper.getSingleDbHelper(context);
    }

    /**
     * A null model is ignored and returns false. Otherwise the row is stored unsent, and true
     * means insert returned a row id rather than -1.
     */
    public boolean addOriginalData(OriginalDataModel originalDataModel) {
        boolean result = false;
        if (originalDataModel != null) {
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            sqLiteDatabase.acquireReference();
            ContentValues values = new ContentValues();
            values.put("content", originalDataModel.getContent());
            values.put("data_type", originalDataModel.getInitDataType());
            values.put("happen_date", originalDataModel.getHappenDate());
            values.put("is_submit", 0);
            values.put("mid", originalDataModel.getMid());
            long analyzerId = sqLiteDatabase.insert("table_original_data", null, values);
            if (analyzerId > -1) {
                result = true;
            }
            sqLiteDatabase.close();
        }

        return result;
    }

    /**
     * Inserts each non-null model on the caller's database with the given submit flag. A null or
     * empty list does nothing, a failed insert is not reported, and the database is not closed.
     */
    public void addOriginalData(SQLiteDatabase db, List<PedometerDataModel> originalDataModels, int submitTag) {
        if (originalDataModels != null && originalDataModels.size() > 0) {
            for (PedometerDataModel p : originalDataModels) {
                if (p != null) {
                    ContentValues values = new ContentValues();
                    values.put("content", p.getPedometerData());
                    values.put("data_type", p.getDataType());
                    values.put("happen_date", p.getHappenDate());
                    values.put("is_submit", submitTag);
                    values.put("mid", p.getMid());
                    db.insert("table_original_data", null, values);
                }
            }
        }

    }
    // 删除全部
    public boolean removeAll() {
        // Returns false when the table was already empty, since delete then reports zero rows.
        boolean result = false;
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        sqLiteDatabase.acquireReference();
        int number = sqLiteDatabase.delete("table_original_data", null,
                null);
        if (number > 0) {
            result = true;
        }
        sqLiteDatabase.close();
        return result;
    }

    /**
     * Reads every unsent row with its id on the caller's database and decodes content to text.
     * Passing this same list to updateSubmitData marks just these rows.
     */
    public List<OriginalDataModel> getNoSubmitData(SQLiteDatabase sqLiteDatabase) {
        List<OriginalDataModel> noSubmitData = new ArrayList<OriginalDataModel>();
        String sql = "select * from table_original_data where is_submit=0";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                OriginalDataModel originalDataModel = new OriginalDataModel();
                originalDataModel.setId(cursor.getInt(cursor.getColumnIndex("id")));
                originalDataModel.setContent(byteArray2Str(cursor.getBlob(cursor.getColumnIndex("content"))));
                originalDataModel.setInitDataType(cursor.getInt(cursor.getColumnIndex("data_type")));
                originalDataModel.setHappenDate(cursor.getString(cursor.getColumnIndex("happen_date")));
                originalDataModel.setIsSubmit(cursor.getInt(cursor.getColumnIndex("is_submit")));
                originalDataModel.setMid(cursor.getString(cursor.getColumnIndex("mid")));
                noSubmitData.add(originalDataModel);
            }

        }
        Log.e(TAG, "OriginalData count=" + cursor.getCount());
        cursor.close();
        return noSubmitData;
    }

    private byte[] list2byteArray(List<String> data) {
        byte[] contents = null;
        if (data != null && data.size() > 0) {
            contents = new byte[data.size()];
            for (int i = 0; i < data.size(); i++) {
                contents[i] = Byte.parseByte(data.get(i));
            }
        }
        return contents;
    }

    /**
     * Reads data as consecutive little-endian signed 16-bit values joined by commas. Example:
     * bytes 01 00 FF FF give 1,-1, because the first pair is 0x0001 and the second 0xFFFF read as
     * a signed short. An odd trailing byte is dropped, since the count is length / 2, and null or
     * empty input gives empty text.
     */
    public String byteArray2Str(byte[] data) {
        StringBuffer sb = new StringBuffer();
        if (data != null && data.length > 0) {
            ByteBuffer buffer = ByteBuffer.wrap(data);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            int mid = data.length / 2;
            for (int i = 0; i < mid; i++) {
                sb.append(buffer.getShort());
                if (i < mid - 1) {
                    sb.append(",");
                }
            }

        }
        return sb.toString().trim();
    }


    /**
     * Returns every row, sent or not, but fills only happen_date and the decoded content. Ids and
     * flags are not set.
     */
    public List<OriginalDataModel> getAllOriginalData() {
        List<OriginalDataModel> list = new ArrayList<OriginalDataModel>();
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        sqLiteDatabase.acquireReference();
        String sql = "select * from table_original_data";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                OriginalDataModel originalDataModel = new OriginalDataModel();
                String content = byteArray2Str(cursor.getBlob(cursor.getColumnIndex("content")));
                String date = cursor.getString(cursor.getColumnIndex("happen_date"));
                originalDataModel.setHappenDate(date);
                originalDataModel.setContent(content);
                list.add(originalDataModel);
            }
        }
        cursor.close();
        sqLiteDatabase.close();
        return list;
    }

    /**
     * Updates by each model's id, so only rows read earlier by getNoSubmitData are marked, even if
     * newer unsent rows exist. Runs on the caller's database without closing it.
     */
    public void updateSubmitData(SQLiteDatabase sqLiteDatabase, List<OriginalDataModel> noSubmitData) {
        for (OriginalDataModel o : noSubmitData) {
            ContentValues values = new ContentValues();
            values.put("is_submit", 1);
            sqLiteDatabase.update("table_original_data", values,
                    "id=" + o.getId(), null);
        }
    }

    /**
     * Returns the raw blob without decoding it. When several rows share the date and type, the
     * last row the cursor returns wins, and null means no row matched.
     */
    public byte[] getEqualDayData(String happenDate, int dataType) {
        byte[] result = null;
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        String sql = "select o.content as content from table_original_data o" +
                " where o.happen_date=? and o.data_type=?";
        Cursor cursor = sqLiteDatabase.rawQuery(sql,new String[]{happenDate,String.valueOf(dataType)});
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                result = cursor.getBlob(cursor.getColumnIndex("content"));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * True when at least one row has both this date and this mid, regardless of data type or
     * submit state.
     */
    public boolean hasData(String nowDate, String mid) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        String sql = "select o.content as content from table_original_data o" +
                " where o.happen_date=? and o.mid=?";
        Cursor cursor = sqLiteDatabase.rawQuery(sql,new String[]{nowDate,mid});
        boolean result = cursor != null && cursor.getCount() > 0;
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Overwrites content in every row with that date and type and keeps their submit flags.
     * Returns false when no row matched.
     */
    public boolean updateEqualDayData(String happenDate, int dataType, byte[] content) {
        boolean result = false;
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        sqLiteDatabase.acquireReference();
        ContentValues values = new ContentValues();
        values.put("content", content);
        int row = sqLiteDatabase.update("table_original_data", values, "happen_date=? and data_type=?",
                new String[]{happenDate, String.valueOf(dataType)});
        if (row > 0) {
            result = true;
        }
        sqLiteDatabase.close();
        return result;
    }

    /**
     * Deletes all rows of that date and type on the caller's database. Returns true when any row
     * was removed.
     */
    public boolean deleteEqualDayData(SQLiteDatabase sqLiteDatabase, String happenDate, int dataType) {
        boolean result = false;
        String where = "happen_date=? and data_type=?";
        String[] whereValue = {happenDate, String.valueOf(dataType)};
        int count = sqLiteDatabase.delete("table_original_data", where,
                whereValue);
        if (count > 0) {
            result = true;
        }
        return result;

    }
}

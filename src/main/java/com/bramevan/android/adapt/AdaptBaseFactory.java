/*
 * Reads per-manufacturer app component mappings from a SQLite database. getAdaptEntries matches
 * the device's Build.MANUFACTURER against the factory table, then loads that factory's code,
 * package and class rows into AdaptEntry objects. It returns null when the manufacturer matches
 * zero or several factories, or when a query throws. destroy closes the database handle held since
 * construction, so getAdaptEntries must not be called after it.
 */
package com.bramevan.android.adapt;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public final class AdaptBaseFactory implements AdaptFactory {

    /** 数据库实例对象 */
    private SQLiteDatabase mDb;

    /** 数据库表 - 各大厂商信息 */
    private static final String ADAPT_TABLE_NAME_FACTORY = "tb_factory";
    /** 数据库表 - 各大厂商的应用组件信息 */
    private static final String ADAPT_TABLE_NAME_APPINFO = "tb_appinfo";

    /**
     * @param db - 数据库实例对象
     */
    public AdaptBaseFactory(SQLiteDatabase db) {
        this.mDb = db;
    }

    /** {@inheritDoc} */
    @Override
    public List<AdaptEntry> getAdaptEntries() {
        // Declared outside the try so the finally block can close whichever cursors were actually
        // opened.
        Cursor factoriesCursor = null;
        Cursor adaptCursor = null;
        try {
            // 查当前品牌厂商名称
            factoriesCursor = mDb.query(ADAPT_TABLE_NAME_FACTORY,
                    new String[] {
                            "pk_fac_id"
                    }, "fac_name like ?", new String[] {
                        "%" + Build.MANUFACTURER + "%"
                    }, null, null, null);
            // The wildcard LIKE can match several factories, for example a short manufacturer name
            // contained in two factory names; only a single unambiguous match is used.
            if (factoriesCursor.getCount() == 1) {
                // 定位到唯一数据
                factoriesCursor.moveToFirst();
                // 获取当前厂商的唯一编码
                int facId = factoriesCursor.getInt(0);

                // 用当前厂商的编码，获取其各项参数信息
                adaptCursor = mDb.query(ADAPT_TABLE_NAME_APPINFO,
                        new String[] {
                                "ai_code", "ai_pkg_name", "ai_clz_name"
                        }, "fk_fac_id = ?", new String[] {
                            String.valueOf(facId)
                        }, null, null, null);
                // init params.
                adaptCursor.moveToFirst();
                List<AdaptEntry> entries = new ArrayList<AdaptEntry>();
                // With zero rows, isAfterLast is true right after moveToFirst, so an empty list is
                // returned rather than null.
                while (!adaptCursor.isAfterLast()) {
                    AdaptEntry entry = new AdaptEntry();
                    entry.code = adaptCursor.getString(0);

                    entry.pkgName = adaptCursor.getString(1);
                    entry.clzName = adaptCursor.getString(2);

                    entries.add(entry);

                    // move next.
                    adaptCursor.moveToNext();
                }
                return entries;
            }
        }
        catch (Exception e) {
            // Query errors are only printed; the method then falls through to return null.
            e.printStackTrace();
        } finally {
            if (factoriesCursor != null) {
                factoriesCursor.close();
            }
            if (adaptCursor != null) {
                adaptCursor.close();
            }
        }
        // Reached when the factory count was not exactly one or an exception was caught.
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public void destroy() {
        if (mDb != null) {
            mDb.close();
        }
    }
}

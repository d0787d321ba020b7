/*
 * Reads regions from the onethink_area table of the database that DBHelper provides and returns
 * them as District lists. Each method calls createDataBase before opening the database and runs
 * one query. It then maps each row into a District, turning the integer id into a string, and
 * closes the cursor and database. The three queries give a fuzzy name search that includes child
 * regions, every region of type 2 or 3, or a name search labelled with each region's parent name.
 */
package com.jalbetia.ulife.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalbetia.ulife.bean.District;
import com.jalbetia.ulife.model.DBHelper;

import java.io.IOException;
import java.util.ArrayList;

public class CityUtils {
    public static ArrayList<District> getCityList(Context context,
                                                  final String name) {
        // Delegates with an empty third argument; the three-argument version never reads that
        // argument.
        return getCityList(context, name, "");
    }

    public static ArrayList<District> getCityList(Context context,
                                                  final String name, final String distact) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        DBHelper dbHelper = new DBHelper(context);
        ArrayList<District> mArrayList = new ArrayList<District>();

        try {
            dbHelper.createDataBase();
            db = dbHelper.getWritableDatabase();// 这里也可以是读

            StringBuilder sb = new StringBuilder();
            // The first half returns the children of every region whose name matches, and the half
            // after UNION ALL returns the matching regions themselves. UNION ALL keeps duplicates,
            // so a region that matches and also has a matching parent appears twice.
            sb.append("SELECT a.region_name,a.region_id FROM onethink_area a WHERE a.parent_id IN");
            sb.append(" (SELECT b.region_id FROM onethink_area b WHERE b.region_name LIKE ?)");
            sb.append("UNION ALL");
            sb.append(" SELECT c.region_name,c.region_id FROM onethink_area c WHERE c.region_name LIKE ?");

            // 子地区和地区本身都按名称模糊匹配
            String pattern = "%" + name + "%";
            cursor = db.rawQuery(sb.toString(), new String[]{pattern, pattern});
            while (cursor.moveToNext()) {
                District item = new District();
                item.setName(cursor.getString(0));
                item.setId(cursor.getInt(1) + "");// 地区ID
                mArrayList.add(item);
            }

            cursor.close();
            db.close();
        } catch (IOException e) {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return mArrayList;
    }

    public static ArrayList<District> getAllCityList(Context context) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        DBHelper dbHelper = new DBHelper(context);
        ArrayList<District> mArrayList = new ArrayList<District>();
        try {
            dbHelper.createDataBase();
            db = dbHelper.getWritableDatabase();// 这里也可以是读

            StringBuilder sb = new StringBuilder();
            // Only types 2 and 3 are kept, and the type column is stored on each District as a
            // string.
            sb.append("select t1.region_name,t1.region_id,t1.region_type from onethink_area t1 where t1.region_type=2 or t1.region_type=3");

            cursor = db.rawQuery(sb.toString(), null);
            while (cursor.moveToNext()) {
                District item = new District();
                item.setName(cursor.getString(0));
                item.setId(cursor.getInt(1) + "");// 地区ID
                item.setType(cursor.getString(2));
                mArrayList.add(item);
            }

            cursor.close();
            db.close();
        } catch (IOException e) {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return mArrayList;

    }

    public static ArrayList<District> getSeachCityList(Context context,
                                                       String city) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        DBHelper dbHelper = new DBHelper(context);
        ArrayList<District> mArrayList = new ArrayList<District>();
        try {
            dbHelper.createDataBase();
            db = dbHelper.getWritableDatabase();// 这里也可以是读

            // Each matching region is joined to its parent row. The WHERE clause tests
            // b.region_type, and a region with no parent fails that comparison, so only regions
            // whose parent has a non-zero type are returned.
            cursor = db.rawQuery("select a.`region_name`,b.`region_name` `city`,a.region_type,a.region_id from `onethink_area` a left join `onethink_area` b on a.`parent_id`=b.`region_id` where a.`region_name` like ? and b.`region_type`!=0", new String[]{"%" + city + "%"});
            while (cursor.moveToNext()) {
                District serchDistrict = new District();
                // The name combines region and parent: region "Xihu" under "Hangzhou" becomes
                // "Xihu,Hangzhou".
                serchDistrict.setName(cursor.getString(0) + "," + cursor.getString(1));
                serchDistrict.setType(cursor.getString(2));
                serchDistrict.setId(cursor.getInt(3) + "");
                mArrayList.add(serchDistrict);
            }

            cursor.close();
            db.close();
        } catch (IOException e) {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return mArrayList;
    }
}

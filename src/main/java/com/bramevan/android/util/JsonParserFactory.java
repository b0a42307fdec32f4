/*
 * Turns JSON text into lists of RecommendAppInfo objects, with one parser for a top-level array of
 * apps and one for an object that holds the apps under "data" then "apps". Each parser builds a
 * new RecommendAppInfo per array element and copies only the keys that are present, so absent keys
 * leave the object's defaults in place. Any JSONException, such as from malformed text or a value
 * of the wrong type, propagates to the caller and no partial list is returned.
 */
package com.bramevan.android.util;

import com.bramevan.android.model.RecommendAppInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParserFactory
{
    public static ArrayList<RecommendAppInfo> parserRecommendAppInfos(String jsonStr) throws JSONException
    {
        // The text must be a JSON array or the constructor throws; an empty array "[]" yields an
        // empty list.
        JSONArray ja = new JSONArray(jsonStr);
        
        ArrayList<RecommendAppInfo> infos = new ArrayList<RecommendAppInfo>();
        
        for (int i=0;i<ja.length();i++)
        {
            RecommendAppInfo appInfo = new RecommendAppInfo();
            // getJSONObject throws if an element is not an object, which aborts the whole parse.
            JSONObject jobj = ja.getJSONObject(i);
            
            if (jobj.has("id"))
            {
                // getString coerces non-string values, so a numeric id 12 is stored as "12".
                appInfo.appId = jobj.getString("id");
            }
            
            
            if (jobj.has("appName"))
            {
                appInfo.appName = jobj.getString("appName");
            }
            
            if (jobj.has("icon"))
            {
                appInfo.icon = jobj.getString("icon");
            }
            
            if (jobj.has("packName"))
            {
                appInfo.packName = jobj.getString("packName");
            }
            
            if (jobj.has("category"))
            {
                appInfo.category = jobj.getString("category");
            }
            
            if (jobj.has("idx"))
            {
                // getInt also accepts a numeric string such as "3" and throws for text that is not
                // a number.
                appInfo.idx = jobj.getInt("idx");
            }
            
            
            // These two calls run after every field is copied, so they see the parsed values; the
            // nearby parser below never makes them.
            appInfo.setMarketIntent();
            appInfo.translatDate();
            
            infos.add(appInfo);
        }
        return infos;
    }
    
    
    
    public static ArrayList<RecommendAppInfo> parserNearbyAppInfos(String jsonStr) throws JSONException
    {
        ArrayList<RecommendAppInfo> infos = new ArrayList<RecommendAppInfo>();
        
        JSONObject jo = new JSONObject(jsonStr);
        
        // get throws JSONException if "data" is missing, while a non-object value throws
        // ClassCastException instead.
        JSONObject data_jo = (JSONObject) jo.get("data");
        
        JSONArray apps = data_jo.getJSONArray("apps");
        
        
        for (int i=0;i<apps.length();i++)
        {
            RecommendAppInfo appInfo = new RecommendAppInfo();
            JSONObject jobj = apps.getJSONObject(i);
            
            if (jobj.has("id"))
            {
                appInfo.appId = jobj.getString("id");
            }
            
            if (jobj.has("packName"))
            {
                appInfo.packName = jobj.getString("packName");
            }
            
            if (jobj.has("appName"))
            {
                appInfo.appName = jobj.getString("appName");
            }
            
            if (jobj.has("icon"))
            {
                appInfo.icon = jobj.getString("icon");
            }
            
            if (jobj.has("weight"))
            {
                // The "weight" key fills the same idx field that the other parser takes from
                // "idx".
                appInfo.idx = jobj.getInt("weight");
            }
            
            
            infos.add(appInfo);
            
        }
        
        return infos;
        
    }

}

/*
 * Sorts installed apps into preset category folders built from bundled resources. readConfig loads
 * them once: the first2second XML adds one PackageTargetFolder to folderInfoList per firstC tag
 * and maps each SecondC id to that folder's list index and category id, while the classfyjson raw
 * file maps package names to second ids and second ids to weights. classfit routes each app
 * through package, second id and folder index, sends unmatched system apps to a separate system
 * tools folder and returns the rest. getMostUseApps picks popular apps separately from the mostuse
 * XML.
 */
package com.bramevan.android;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.Log;

import com.bramevan.android.model.FolderType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ClassfitUtil {

    static boolean DEBUG = false;

    static public final int WEIGHT_LOW = 0;
    /**
     * Category id given to the system tools folder built in classfit; isSystemFolder recognises
     * the folder by it.
     */
    static public final int SYSTEMTOOLS_FOLDER_TYPE = 10086;
    /**
     * Hard cap on getMostUseApps results, applied together with its maxNum argument.
     */
    static public final int MAX_MOST_APP_NUMBER = 8;
    
    /** 
     * 设置全局的typeID (后台用"999")代替 
     */
    static public final String CATEGORY_GLOBALTOP_ID = "999";

    //SecondId与第一级文件夹序号的映射. secondId -> folderIndex.  对应的关系定义在了xml文件中
    static Map<String, Integer> mSecondId2Folder = new HashMap<String, Integer>();

    //pkname与SecondId的映射map. pkname -> secondid, 记录pkname与secondid对应的关系（来自json文件）
    static Map<String, String> mPk2SecondId = new HashMap<String, String>();

    //pkname与第一级文件夹的映射。   pkname -> firstid
    static Map<String, Integer> mPk2Folder = new HashMap<String, Integer>();
    
    //secondid与firstid的映射
    static Map<String, Integer> mSecondId2FolderType = new HashMap<String, Integer>();
    //secondid与权值的映射
    static Map<String, Integer> mSecondId2Weight = new HashMap<String, Integer>();
    
    /**
     * Set before parsing begins, so the resources are read at most once while the class stays
     * loaded, even if a parse fails partway.
     */
    static boolean hasReadSetting = false;

    //文件夹列表. 该对象保存了文件夹名称，权重，是否占用，文件夹类别id.
    static List<PackageTargetFolder> folderInfoList = new ArrayList<PackageTargetFolder>();
    
    //文件夹名称key与字符串资源的映射
    static Map<String, Integer> mNameMap = new HashMap<String, Integer>();
    static {
        // Keys are the name attributes of firstC tags; getName turns them into display strings and
        // falls back to folder_unnamed for keys missing here.
        mNameMap.put("folder_books", R.string.folder_books);
        mNameMap.put("folder_education", R.string.folder_education);
        mNameMap.put("folder_finance", R.string.folder_finance);
        mNameMap.put("folder_lifestyle", R.string.folder_lifestyle);

        mNameMap.put("folder_hobby", R.string.folder_hobby);
        mNameMap.put("folder_music_video", R.string.folder_music_video);


        mNameMap.put("folder_new_magazines", R.string.folder_new_magazines);
        mNameMap.put("folder_personalization", R.string.folder_personalization);
        mNameMap.put("folder_photography", R.string.folder_photography);
        mNameMap.put("folder_office", R.string.folder_office);
        mNameMap.put("folder_shopping", R.string.folder_shopping);
        mNameMap.put("folder_socical", R.string.folder_social);
        mNameMap.put("folder_tools", R.string.folder_tools);
        mNameMap.put("folder_map_navigation", R.string.folder_map_navigation);
        mNameMap.put("folder_weather", R.string.folder_weather);
        mNameMap.put("folder_game", R.string.folder_game);
        mNameMap.put("folder_medical", R.string.folder_medical);
        mNameMap.put("folder_travel_local", R.string.folder_travel_local);
        mNameMap.put("folder_health_fitness", R.string.folder_health_fitness);
        mNameMap.put("folder_music", R.string.folder_music);
        mNameMap.put("folder_video", R.string.folder_video);
        mNameMap.put("folder_communication", R.string.folder_communication);
        mNameMap.put("folder_transportation", R.string.folder_transportation);
        mNameMap.put("folder_entertainment", R.string.folder_entertainment);
        mNameMap.put("folder_productivity", R.string.folder_productivity);
        // This key and folder_new_magazines both resolve to the same string resource.
        mNameMap.put("folder_news_magazines", R.string.folder_new_magazines);
    }

    /**
     * 
     * @description 将传入ArrayList<ItemInfo> add 进行分类。   1.出厂的文件夹，   2.系统自带文件夹  3.配置文件中没有类别的应用。
     * @param add
     */
    public static ArrayList<ItemInfo> classfit(Context context, ArrayList<ItemInfo> add){
    	
        ArrayList<ItemInfo> remainList = new ArrayList<ItemInfo>();//需要放回workspace中的ItemInfo
        // Loads the maps on the first call; the lookups in the loop below depend on them.
        readConfig(context);
        
        //新建一个系统类别的文件夹
        PackageTargetFolder systemToolsFolder = new PackageTargetFolder();
        // Built fresh on every call, so each classfit run adds its own system tools folder.
        systemToolsFolder.mWeight = WEIGHT_LOW;
        systemToolsFolder.mName = context.getResources().getString(R.string.folder_system_tools);
        systemToolsFolder.mOccupy = true;
        systemToolsFolder.folderType = SYSTEMTOOLS_FOLDER_TYPE;
        
        if (DEBUG)
            Log.i("classfit", "map is " + mPk2Folder); 

        //分类并计数
        for(ItemInfo item : add){
        	// Every item must be an AppInfo, otherwise the cast throws ClassCastException.
        	Integer index = getFolderIndexFromPkName(((AppInfo)item).componentName.getPackageName());
        	if (index != null) {
        		// index is the folder's position in folderInfoList as counted during the XML
        		// parse, so a package whose SecondC sits under the third firstC tag lands in
        		// folderInfoList.get(2).
        		folderInfoList.get(index).addPackage((AppInfo) item);//加入出厂设置文件夹
        	} else {//未在配置文件找到此pkname
        		// Not configured: isSystem decides between the system tools folder and the
        		// returned list.
        		if (isSystem(item)) {
        			systemToolsFolder.addPackage((AppInfo)item);//系统应用放在系统文件夹中
        		} else {
        			remainList.add(item);
        		}
        	}
        }
        
        // Appended after the configured folders, so it cannot shift the indices used in the loop
        // above.
        folderInfoList.add(systemToolsFolder);
        
        //剔除空文件夹
        List<PackageTargetFolder> rmFolderInfoList = new ArrayList<PackageTargetFolder>();
        // Empty folders are gathered first and removed in one removeAll, since removing inside the
        // for-each loop would throw ConcurrentModificationException.
        for(PackageTargetFolder pkF : folderInfoList){
            if(pkF.size() <=0){
                rmFolderInfoList.add(pkF);
            }
        }
        folderInfoList.removeAll(rmFolderInfoList);

        // 按照权重排序
        Collections.sort(folderInfoList);
        
        // The index maps are cleared once routing is done; the package, weight and category-type
        // maps stay filled.
        mSecondId2Folder.clear();
    	mPk2Folder.clear();
 
        return remainList;
    }

    /**
     * Two lookups: package to second id from the JSON, then second id to folder index from the
     * XML; null when either step has no entry.
     */
    private static Integer getFolderIndexFromPkName(String packageName){
    	String secId = mPk2SecondId.get(packageName);
        if (secId == null) {
            return null;
        }
        return mSecondId2Folder.get(secId);
    }

    /**
     * Returns the shared static list itself, so callers see and alter the same folders classfit
     * fills.
     */
    public static List<PackageTargetFolder> getFolderList(){
        return folderInfoList;
    }
    
    public static String getSecondIdFromPackagename(String pkName){
    	return mPk2SecondId.get(pkName);
    }
    
    /**
     * Returns -1 when pkName is null, the package is not in the JSON, or its second id has no
     * SecondC entry in the XML; otherwise the category id of the enclosing firstC tag.
     */
    public static int getFirstCategoryFolderTypeFromPackagename(String pkName){
        if (pkName != null){
            String secondId = getSecondIdFromPackagename(pkName);
            if (secondId != null) {
                Integer type = mSecondId2FolderType.get(secondId);
                if (type != null) {
                    return type.intValue();
                }
            }
        }
        return -1;
    }

    public static Integer getWeightFromSecondId(String secondId){
    	return mSecondId2Weight.get(secondId);
    }

    /**
     * Loads the config through the application-wide context if needed; returns null for packages
     * without a second id, else a FolderType pairing the id with the weight stored from the same
     * JSON root.
     */
    public static FolderType getFolderTypeFromPckname(String packgename) {

        readConfig(LauncherAppState.getInstance().getContext());

        String parid = ClassfitUtil.getSecondIdFromPackagename(packgename);

        FolderType mFolderType = null;
        if (!TextUtils.isEmpty(parid)) {//非全局推荐数据， 增加FolderType
            Integer weight = ClassfitUtil.getWeightFromSecondId(parid);
            mFolderType = new FolderType(parid, weight);
        }

        return mFolderType;
    }
    
    /**
     * Fixed type for global recommendation data: CATEGORY_GLOBALTOP_ID with weight 0.
     */
    public static FolderType getGlobalTopType(){
        return new FolderType(ClassfitUtil.CATEGORY_GLOBALTOP_ID, 0);
    }

    /**
     * XML before JSON; the two fill separate maps, so the order does not change the results.
     */
    public static void readConfig(Context context){
        if(!hasReadSetting){
            hasReadSetting = true;
            readRelationBetweenCategory(context);
            readJsonSetting(context);
        }
    }


    public static void readJsonSetting(Context context){

        Resources res = context.getResources();
        InputStream in_s = res.openRawResource(R.raw.classfyjson);

        byte[] b = new byte[0];
        try {
            // The buffer is sized by available() and filled by one read call, so the whole
            // resource is taken in a single pass.
            b = new byte[in_s.available()];
            in_s.read(b);
            String json = new String(b, "UTF-8");

            JSONObject jobj = new JSONObject(json);
            JSONArray jarrs = jobj.getJSONArray("roots");
            JSONObject jsObj2 = null;
            // Each root gives a second id, its weight and an items array of package names.
            for(int i=0;i<jarrs.length(); i++){
                jsObj2 = jarrs.getJSONObject(i);
                //first id
                String id = jsObj2.getString("id");
                // first key
                String key = jsObj2.getString("key");
                //firsttitle
                String title = jsObj2.getString("title");
                //weight
                Integer weight = Integer.parseInt(jsObj2.getString("weight"));
                mSecondId2Weight.put(id, weight);
                JSONArray arr = jsObj2.getJSONArray("items");
                for(int j=0; j<arr.length(); j++){
                    //pk
                    String pkname = arr.getString(j);
                    // A package listed under several roots keeps the id of the last one read.
                    mPk2SecondId.put(pkname, id);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            try {
                in_s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Walks the XML start tags in document order. Each firstC creates a folder and advances
     * folderIndex from -1, so the first folder gets 0; each SecondC attaches to the most recent
     * firstC. A SecondC placed before any firstC gets index -1 and type -1.
     */
    private static void readRelationBetweenCategory(Context context){
        Resources r = context.getResources();
        XmlResourceParser xrp = r.getXml(R.xml.first2second);
        try {
            int eventType = xrp.getEventType();
            int folderIndex = -1;
            int firstCategoryId = -1;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (xrp.getName().equals("firstC")) {
                        String firstCategoryName = xrp.getAttributeValue(null,
                                "name");
                        
                        boolean firstCategoryOccupy = Boolean.parseBoolean(xrp
                                .getAttributeValue(null, "occupy"));
                        int firstCategoryWeight = Integer.parseInt(xrp
                                .getAttributeValue(null, "weight"));
                        firstCategoryId = Integer.parseInt(xrp.getAttributeValue(
                                null, "id"));
                        if (DEBUG) Log.i("classfit", " first name = "
                                + firstCategoryName + ", occupy = "
                                + firstCategoryOccupy + ", weight = "
                                + firstCategoryWeight + ",id = "
                                + firstCategoryId);
                        
                        // 遇到文件夹类别，创建一个文件夹
                        PackageTargetFolder folderinfo = new PackageTargetFolder();
                        folderinfo.mWeight = firstCategoryWeight;//设置权重
                        folderinfo.mName = getName(firstCategoryName, context);//设置名称
                        folderinfo.mOccupy = firstCategoryOccupy;
                        folderinfo.folderType = firstCategoryId;//firstClass标示id
                        // Added before folderIndex is incremented, so the index equals the list
                        // position only while folderInfoList starts empty.
                        folderInfoList.add(folderinfo);//保存到列表
                        //文件夹序号
                        folderIndex++;

                    } else if (xrp.getName().equals("SecondC")) {
                        String id = xrp.getAttributeValue(null, "id");
                        
                    	// A repeated SecondC id keeps the mapping of its last occurrence.
                    	mSecondId2Folder.put(id, folderIndex);
                    	mSecondId2FolderType.put(id, firstCategoryId);
                    }
                    break;
                }
                eventType = xrp.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            xrp.close();
        }

    }

    /**
     * Returns pop entries in document order; getMostUseApps sorts them.
     */
    private static ArrayList<MostUseApp> readMostUseAppsSettings(Context context){
        ArrayList<MostUseApp> mostUseAppList = new ArrayList<MostUseApp>();
        Resources r = context.getResources();
        XmlResourceParser xrp = r.getXml(R.xml.mostuse);
        try {
            int eventType = xrp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        //遇到pop节点，读取一个热门应用及其权重
                        if (xrp.getName().equals("pop")) {
                            String pkname = xrp.getAttributeValue(null, "pkname");
                            int weight = Integer.parseInt(xrp.getAttributeValue(null, "weight"));
                            MostUseApp mostApp = new MostUseApp(pkname, weight);
                            mostUseAppList.add(mostApp);
                        }
                        break;
                }
                eventType = xrp.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            xrp.close();
        }
        return mostUseAppList;
    }

    /**
     * 从传入的应用中按权重取出常用应用，最多MAX_MOST_APP_NUMBER个
     * @param context
     * @param addList
     * @param maxNum
     */
    public static ArrayList<ItemInfo> getMostUseApps(Context context, ArrayList<ItemInfo> addList, int maxNum){
        ArrayList<MostUseApp> mostUseAppList = readMostUseAppsSettings(context);
        ArrayList<ItemInfo> mostApps = new ArrayList<ItemInfo>();
        Collections.sort(mostUseAppList);
        // The package set lets the next loop keep only apps named in the mostuse XML.
        Set<String> pkNames = new HashSet<String>();
        for (MostUseApp mostApp : mostUseAppList) {
            pkNames.add(mostApp.pkName);
        }
        ArrayList<ItemInfo> tempAddList = new ArrayList<ItemInfo>();
        for (ItemInfo mItemInfo : addList) {
            String pkName = ((AppInfo)mItemInfo).componentName.getPackageName();
            if (pkNames.contains(pkName)){
                tempAddList.add(mItemInfo);
            }
        }
        // Walks configured entries in sorted order and takes one matching app for each, stopping
        // at MAX_MOST_APP_NUMBER or maxNum, whichever is hit first; maxNum 3 yields at most 3
        // apps, maxNum 0 yields none.
        int count = 0;
        for(MostUseApp mostApp : mostUseAppList){
            if(count == MAX_MOST_APP_NUMBER ||count == maxNum)
                break;
            for(ItemInfo mItemInfo : tempAddList){
                if(mostApp.pkName.equals(((AppInfo)mItemInfo).componentName.getPackageName())) {
                    count ++;
                    mostApps.add(mItemInfo);
                    if (DEBUG){Log.i("classfit", "weight is " +mostApp.mWeight);}
                    // Only the first app with this package is taken, even if several entries share
                    // it.
                    break;
                }
            }

        }
        return mostApps;
    }

    static String getName(String tag, Context context){
        Integer id = mNameMap.get(tag);
        if(id == null){
            id = R.string.folder_unnamed;
        }
        return context.getResources().getString(id);
    }

    /**
     * FolderInfo and non-ItemInfo objects give false; an AppInfo counts as system when its
     * DOWNLOADED_FLAG bit is clear, and a ShortcutInfo also needs an itemType other than 1.
     */
    public static boolean isSystem(Object object) {
        boolean ret = false;
        if (object instanceof ItemInfo) {
            ItemInfo mItemInfo = (ItemInfo) object;
            if (mItemInfo instanceof FolderInfo) {

            } else if (mItemInfo instanceof AppInfo) {
                //图标应用
                final AppInfo app = (AppInfo) object;
                int mFlags =app.flags;
                if ((mFlags & AppInfo.DOWNLOADED_FLAG) == 0) {
                    ret = true;
                }
            } else if (mItemInfo instanceof ShortcutInfo) {
                final ShortcutInfo shortCut = (ShortcutInfo) object;
                int mFlags =shortCut.flags;
                if ((1 != shortCut.itemType)&&((mFlags & AppInfo.DOWNLOADED_FLAG) == 0)) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * A null folder gives false.
     */
    public static boolean isSystemFolder(FolderInfo obj) {
        if (obj != null && obj.folderType == SYSTEMTOOLS_FOLDER_TYPE) return true;
        return false;
    }
}

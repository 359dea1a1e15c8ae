/*
 * Loads column definitions from JSON files on local storage, downloads column data from a server
 * into a cache file, and merges advertisement entries into an article feed at their configured
 * positions. requestColumns saves to the folder and file name that loadColumns later reads, both
 * built with buildCacheKey, so a download must have finished before loadColumns can return
 * anything. After parsing, loadColumns records the cached version through saveColumns.
 * buildArticleList relies on isExpired to filter ads and on findInsertIndex to place them, and it
 * leaves the size of the leading section of its result in the static mergedArticleCount. All
 * members are static, so every caller shares the downloader and the counter.
 */
package com.galvovex.maomingribao.common;

import android.content.Context;

import com.galvovex.maomingribao.bean.Column;
import com.galvovex.maomingribao.bean.ColumnCache;
import com.galvovex.maomingribao.provider.ColumnDbHelper;
import com.galvovex.maomingribao.util.JsonUtils;
import com.galvovex.maomingribao.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReaderColumnHelper
{
    /**
     * One downloader instance used by every call to requestColumns.
     */
    private static DownloadHelper downloader = new DownloadHelper();

    private static final String TAG = "ReaderHelper";

    public static boolean initialized = false;

    /**
     * Serves as the endpoint name appended to the URL head in requestColumns and as the prefix of
     * the cache key. This ties the downloaded file to the one loadColumns reads.
     */
    private static final String GET_COLUMNS = "getColumns";
    
    /**
     * Set by buildArticleList to the number of entries in the common (leading) section of its last
     * result, ads included. It is reset to 0 at the start of each call and stays 0 when the feed
     * carries no ads, so callers must read it right after that call.
     */
    public static int mergedArticleCount = 0;

    /**
     * Joins the function name, site id and parent column id into one key; for example
     * "getColumns", 3 and 12 give "getColumns_siteId_3_parentColumnId_12". requestColumns and
     * loadColumns must build the same key for the same ids, because the key names the cache file.
     */
    public static String buildCacheKey(String function, int siteId,
            int columnId)
    {
        StringBuffer sb = new StringBuffer();
        return sb.append(function).append("_siteId_").append(siteId)
                .append("_parentColumnId_").append(columnId).toString();
    }
    
    /**
     * Reads the file chosenColumn in the site's CustomColumn folder under the custom root. When
     * the file is absent, the empty list created here is returned. Otherwise the result of
     * JsonUtils.parseColumns is returned as the parser gives it, and the loop below only logs each
     * entry.
     */
    public static ArrayList<Column> getChosenColumns(Context context, int siteId){
    	
    	ArrayList<Column> columnList=new ArrayList<Column>();
    	 File fileDirs = FileUtils.getFile(context, siteId+File.separator+"CustomColumn",
    			 "chosenColumn", FileUtils.customRoot);
    	 Logger.debug(TAG, "\u81ea\u5b9a\u4e49\u680f\u76ee\u6587\u4ef6\u662f\u5426\u5b58\u5728=="+fileDirs.exists());
    	 if(fileDirs.exists())
	        {
    		 String json = FileUtils.readFile(fileDirs);
    		 Logger.debug(TAG, "\u8bfb\u53d6\u81ea\u5b9a\u4e49\u680f\u76ee\u6587\u4ef6\u4e2d\u7684\u6570\u636e=="+json);
    		 if(json!=null){
    			 columnList=JsonUtils.parseColumns(json);
    		 }
    		 
    		 if(columnList!=null&&columnList.size()>0){
    			 for(int i=0;i<columnList.size();i++){
    				 Logger.debug(TAG, "\u8bfb\u53d6\u81ea\u5b9a\u4e49\u680f\u76ee\u6587\u4ef6,"+i+"=="+columnList.get(i).toString());
    			 }
    		 }
	        }
    	return columnList;
    }
 
/**
 * Same steps as getChosenColumns but reads the unChosenColumn file in the same folder, so each
 * site keeps the two lists in separate files.
 */
public static ArrayList<Column> getUnChosenColumns(Context context, int siteId){
    	
    	ArrayList<Column> columnList=new ArrayList<Column>();
    	 File fileDirs = FileUtils.getFile(context, siteId+File.separator+"CustomColumn",
    			 "unChosenColumn", FileUtils.customRoot);
    	 Logger.debug(TAG, "\u81ea\u5b9a\u4e49\u680f\u76ee\u6587\u4ef6\u662f\u5426\u5b58\u5728=="+fileDirs.exists());
    	 if(fileDirs.exists())
	        {
    		 String json = FileUtils.readFile(fileDirs);
    		 Logger.debug(TAG, "\u8bfb\u53d6\u81ea\u5b9a\u4e49\u680f\u76ee\u4e2d\u6ca1\u6709\u9009\u62e9\u7684\u6570\u636e=="+json);
    		 if(json!=null){
    			 columnList=JsonUtils.parseColumns(json);
    		 }
    		 if(columnList!=null&&columnList.size()>0){
    			 for(int i=0;i<columnList.size();i++){
    				 Logger.debug(TAG, "\u8bfb\u53d6\u81ea\u5b9a\u4e49\u680f\u76ee\u4e2d\u6ca1\u6709\u9009\u62e9\u7684\u6570\u636e,"+i+"=="+columnList.get(i).toString());
    			 }
    		 }
	        }
    	return columnList;
    }

    /**
     * Builds Column objects from the JSON that requestColumns cached for a parent column, using a
     * folder named after columnId and the key from buildCacheKey. No network request is made. A
     * missing file, a null or empty columns array, or a parsing error before the loop yields an
     * empty list. Columns parsed before an exception inside the loop stay in the returned list.
     * After a full parse it records siteId, columnId and the file's version through saveColumns.
     */
    public static ArrayList<Column> loadColumns(Context context, int siteId, int columnId)
    {
        InputStream fis = null;
        ArrayList<Column> columnList = new ArrayList<Column>();
        try
        {
            // Starts empty, so a null file read falls through to the length check and returns the
            // empty list.
            JSONArray columnArray = new JSONArray();
            long version = 0;
            
            //有缓存时优先读缓存
            String strKey = buildCacheKey(GET_COLUMNS, siteId, columnId);
            File fileDirs = FileUtils.getFile(context, "FounderReader" + File.separator + columnId,
                    strKey, FileUtils.getRoot());
            if (fileDirs.exists())
            {
                fis = new FileInputStream(fileDirs);
                String strColumns = FileUtils.readStream(fis);
                System.out.println("getColumnsByAttId\uff1astrColumns===" + strColumns);
                Logger.debug(TAG, "getColumnsByAttId\uff1astrColumns===" + strColumns);
                if (strColumns != null)
                {
                    JSONObject mJson = new JSONObject(strColumns);
                    // Both version and columns are required keys. If either is missing, the
                    // JSONException jumps to the catch and the initial empty list is returned.
                    version = mJson.getLong("version");
                    columnArray = (JSONArray) mJson.get("columns");
                    Logger.debug(TAG, "getColumnsByAttId===columnArray===" + columnArray);
                }
                
                int length = 0;
                if (columnArray != null && columnArray.length() != 0)
                {
                    length = columnArray.length();
                }
                if (length == 0)
                {
                    return columnList;
                }
                
                columnList = new ArrayList<Column>();
                for (int i = 0; i < length; i++)
                {
                    JSONObject jobj = (JSONObject) columnArray.get(i);
                    Column column = new Column();
                    // columnId, columnName and topCount are read with getInt or getString and are
                    // mandatory, so an entry missing any of them aborts the rest of the load.
                    // Every other field uses an opt call with a default, such as "0" for type and
                    // style, an empty string for text, or false for the flags.
                    column.setColumnId(jobj.getInt("columnId"));
                    column.setColumnName(jobj.getString("columnName"));
                    //----------------添加栏目图片-----------------------
                    column.setColumnImgUrl(jobj.optString("phoneIcon", ""));
                    column.setHighColumnImgUrl(jobj.optString("padIcon", ""));
                    column.setLinkUrl(jobj.optString("linkUrl", ""));
                    column.setColumnTopNum(jobj.getInt("topCount"));
                    //----------------end------------------------------
                    column.setColumnType(jobj.optString("columnType", "0"));
                    column.setColumnStyle(jobj.optString("columnStyle", "0"));
                    column.setColumnValue(jobj.optString("columnvalue", ""));
                    column.setShowcolumn(jobj.optBoolean("noShowcolumn", false));
                    column.setForbidden(jobj.optBoolean("isForbidden", false));
                    column.setDescription(jobj.optString("description", ""));
                    column.setFullNodeName(jobj.optString("fullNodeName", ""));
                    columnList.add(column);
                }
                
                // Only the ids and the version are set on the cache record; the version is also
                // passed separately to saveColumns, which hands both to the database helper.
                ColumnCache cache = new ColumnCache();
                cache.setColumnId(columnId);
                cache.setVersion(version);
                cache.setSiteId(siteId);
                saveColumns(context, cache, version);
            }
        }
        catch (Exception ex)
        {
            // Callers get no signal here, so a corrupt cache file looks the same to them as an
            // absent one: an empty or partial list.
            ex.printStackTrace();
        }
        finally
        {
            // The stream is opened only when the file exists, so it can still be null at this
            // point.
            if (fis != null)
            {
                try
                {
                    fis.close();
                }
                catch (IOException e)
                {
                }
            }
        }
        return columnList;
    }

    /**
     * Turns the raw response map into one list of string maps, with articles taken from the JSON
     * array text under "articles" and ads from the text under "adv". Articles before index
     * position form the common section and the rest form the float section. Ads of type "1" are
     * merged into the common section and all other types into the float section, each at the slot
     * given by its adOrder. An exception not handled inside ends the method with whatever the
     * result holds so far. With no ads, the articles come back in their original order.
     */
    public static ArrayList<HashMap<String, String>> buildArticleList(
            HashMap articleObj, int position)
    {
        ArrayList<HashMap<String, String>> articleList = new ArrayList<HashMap<String, String>>();
        ArrayList<HashMap<String, String>> mergedArticle = new ArrayList<HashMap<String, String>>();
        ArrayList<HashMap<String, String>> adCacheList = new ArrayList<HashMap<String, String>>();
        
        // Reset before any work, so an early failure reports 0 rather than the count from an
        // earlier call.
        mergedArticleCount = 0;
        try
        {
            // 组装文章列表
            if (null != articleObj && articleObj.containsKey("articles"))
            {
                String strArticles = (String) articleObj.get("articles");
                JSONArray articleJsonList = new JSONArray(strArticles);
                if (articleJsonList != null && articleJsonList.length() > 0)
                {
                    int articleJsonLen = articleJsonList.length();
                    for (int i = 0; i < articleJsonLen; i++)
                    {
                        // Each element is re-parsed from its text and flattened into a map of
                        // string values, so nested objects and arrays end up as their JSON text.
                        // Empty objects are dropped.
                        JSONObject articleJson = new JSONObject(
                                articleJsonList.get(i).toString());
                        HashMap<String, String> articleMap = new HashMap<String, String>();
                        Iterator it = articleJson.keys();
                        while (it.hasNext())
                        {
                            String k = it.next().toString();
                            articleMap.put(k, articleJson.get(k).toString());
                        }
                        if (articleMap.size() > 0)
                        {   
                            articleList.add(articleMap);
                        }
                    }
                }
            }
            
            // 组装广告列表
            if (null != articleObj && articleObj.containsKey("adv"))
            {
            	// A malformed "adv" value is treated as having no ads instead of discarding the
            	// articles already collected.
            	JSONArray advJsonList=null;
            	try{
            		String strAdvs = (String) articleObj.get("adv");
            	    advJsonList = new JSONArray(strAdvs);
            	}catch(Exception e){
            		advJsonList = null;
            	}
                
                if (advJsonList != null && advJsonList.length() > 0)
                {
                    int advJsonLen = advJsonList.length();
                    int lastType = 8;
                    int lastAdOrder = 8;
                    for (int i = 0; i < advJsonLen; i++)
                    {
                        JSONObject advJson = new JSONObject(advJsonList.get(i).toString());
                        HashMap<String, String> adMap = new HashMap<String, String>();
                        Iterator it = advJson.keys();
                        while (it.hasNext())
                        {
                            String k = it.next().toString();
                            adMap.put(k, advJson.get(k).toString());
                        }
                        if (adMap.size() > 0)
                        {
                        	adMap.put("articleType", "8");
                            // An ad is skipped only when it has the same adOrder and the same type
                            // as the entry just before it; for example, orders 2, 2, 3 that all
                            // have type 1 keep the first and third. Every kept ad is marked with
                            // articleType "8". A missing adOrder or type makes getInt throw, which
                            // ends the method with an empty result.
                            if (lastAdOrder != advJson.getInt("adOrder"))
                            {
                                adCacheList.add(adMap);
                                
                            }else if(lastAdOrder == advJson.getInt("adOrder") &&
                            		lastType != advJson.getInt("type") )
                            {
                            	adCacheList.add(adMap);
                            }
                        	lastAdOrder = advJson.getInt("adOrder");
                        	lastType = advJson.getInt("type");
                        }
                    }
                }
            }
            
            if (adCacheList != null && adCacheList.size() > 0)
            {
                // Sorts ascending by the numeric adOrder, and Collections.sort is stable, so ads
                // with equal orders keep their feed order. A non-numeric adOrder throws
                // NumberFormatException, which the outer catch turns into an empty result.
                Collections.sort(adCacheList, new Comparator()
                {
                    @Override
                    public int compare(Object lhs, Object rhs)
                    {
                        return compareByAdOrder((Map<String, String>)lhs, 
                                (Map<String, String>)rhs);
                    }
                    
                    public int compareByAdOrder(
                            Map<String, String> lhs, Map<String, String> rhs)
                    {
                        int lho = Integer.parseInt(lhs.get("adOrder"));
                        int rho = Integer.parseInt(rhs.get("adOrder"));
                        return lho - rho;
                    }
                });
                
                ArrayList<HashMap<String, String>> commonAdCacheList = new ArrayList<HashMap<String, String>>();
                ArrayList<HashMap<String, String>> commonArticleList = new ArrayList<HashMap<String, String>>();
                
                ArrayList<HashMap<String, String>> floatAdCacheList = new ArrayList<HashMap<String, String>>();
                ArrayList<HashMap<String, String>> floatArticleList = new ArrayList<HashMap<String, String>>();
                
                ArrayList<HashMap<String, String>> commonMergedList = new ArrayList<HashMap<String, String>>();
                ArrayList<HashMap<String, String>> floatMergedList = new ArrayList<HashMap<String, String>>();
                
                //将文章列表拆分为常规样式,浮层样式两类
                for (int i = 0; i < articleList.size(); i++)
                {
                    HashMap<String, String> tmpMap = articleList.get(i);
                    if (i < position)
                    {
                        commonArticleList.add(tmpMap);
                    }
                    else
                    {
                        floatArticleList.add(tmpMap);
                    }
                }
                
                // 合并广告和文章
                if (null != adCacheList && adCacheList.size() > 0)
                {
                    // 过滤掉过期的广告，并拆分为常规广告列表，浮层广告
                    for (int i = 0; i < adCacheList.size(); i++)
                    {
                        HashMap<String, String> tmpMap = adCacheList.get(i);
                        // An ad is kept only when isExpired returns true, that is, when its
                        // endTime still lies ahead of the current time. A missing or unparsable
                        // endTime drops the ad.
                        if (tmpMap.containsKey("type") && 
                                "1".equalsIgnoreCase(tmpMap.get("type")))
                        {
                            //常规样式，类型为1
                            if (isExpired(tmpMap.get("endTime")))
                            {
                                commonAdCacheList.add(tmpMap);
                            }
                        }
                        else
                        {
                            //浮层，其他类型
                            if (isExpired(tmpMap.get("endTime")))
                            {
                                floatAdCacheList.add(tmpMap);
                            }
                        }
                    }
                    
                    // Left null when no common ad survives. Reading its length below then throws,
                    // the catch turns that into index -1, and the articles stay as they are.
                    int[] commonAdIndexArr = null;
                    if (commonAdCacheList.size() > 0)
                    {
                        commonAdIndexArr = new int[commonAdCacheList.size()];
                        for (int i = 0; i < commonAdCacheList.size(); i++)
                        {
                            // The ads were sorted by adOrder, so these arrays are ascending, which
                            // the binary search in findInsertIndex needs.
                            commonAdIndexArr[i] = Integer.parseInt(
                                    commonAdCacheList.get(i).get("adOrder"));
                        }
                    }
                    
                    int[] floatAdIndexArr = null;
                    if (floatAdCacheList.size() > 0)
                    {
                        floatAdIndexArr = new int[floatAdCacheList.size()];
                        for (int i = 0; i < floatAdCacheList.size(); i++)
                        {
                            floatAdIndexArr[i] = Integer.parseInt(
                                    floatAdCacheList.get(i).get("adOrder"));
                        }
                    }
                    
                    // Also used by the float section below, where it is reassigned before each
                    // use.
                    int index = -1;
                    //处理常规广告
                    try
                    {
                        int commonAdSize = commonAdCacheList.size();
                        
                        try
                        {
                            // Compares the adOrders with the number of common articles to decide
                            // whether all, none or only a leading part of the ads fall inside the
                            // article list.
                            index = findInsertIndex(0, commonAdIndexArr.length - 1, commonAdIndexArr,
                                    commonArticleList.size());
                        }
                        catch(Exception e)
                        {
                            index = -1;
                        }
                        
                        // A value of -1 means even the smallest adOrder exceeds the article count,
                        // so all ads go to the end in adOrder sequence.
                        if(index == -1) {
                            commonArticleList.addAll(commonAdCacheList);
                        } else if(index == -2) {
                            // 列表循环添加子项
                            for (int i = commonAdSize - 1; i >= 0; i--)
                            {
                                // A value of -2 means every adOrder is below the article count.
                                // Inserting from the last ad backward places an ad with order k
                                // right after the first k-1 original articles. With ten articles
                                // and orders 3 and 5, the ad for 5 goes to index 4, then the ad
                                // for 3 goes to index 2 and pushes the first ad to index 5. An
                                // adOrder of 0 or less makes add throw, which the handler below
                                // catches.
                                commonArticleList.add(commonAdIndexArr[i] - 1, 
                                        commonAdCacheList.get(i));
                            }
                        } else {
                            // 获取小于index的子项
                            List<HashMap<String, String>> indexList = null;
                            // 获取大于等于index的子项(包含index)
                            List<HashMap<String, String>> tempList = null;
                            try
                            {
                                // The leading index ads are those whose adOrder fits within the
                                // article count. They are inserted in place as in the -2 case, and
                                // the remaining ads are appended in order. If subList throws, both
                                // lists stay null and only the articles are kept.
                                indexList = commonAdCacheList.subList(0, index);
                                tempList = commonAdCacheList.subList(index, 
                                        commonAdCacheList.size());
                            }
                            catch (Exception e)
                            {
                            }
                            if (indexList != null && indexList.size() > 0)
                            {
                                // 列表循环添加子项
                                for (int i = indexList.size() - 1; i >= 0; i--)
                                {
                                    Logger.error("AA", "" + i);
                                    commonArticleList.add(commonAdIndexArr[i] - 1, 
                                            commonAdCacheList.get(i));
                                }
                            }
                            
                            // 合并
                            if (null != tempList && tempList.size() > 0)
                            {
                                commonArticleList.addAll(tempList);
                            }
                        }
                        
                        commonMergedList.addAll(commonArticleList);
                    }
                    catch (Exception ex1)
                    {
                        //处理常规异常
                        if (null != commonArticleList && commonArticleList.size() > 0)
                        {
                            // This fallback runs when insertion fails. The articles, possibly with
                            // some ads already inserted, are combined with all common ads. The
                            // HashSet then removes maps with equal contents, so an ad already
                            // inserted is not listed twice. The order of the result follows
                            // HashSet iteration rather than feed order.
                            commonMergedList.addAll(commonArticleList);
                        }
                        if (null != commonAdCacheList && commonAdCacheList.size() > 0)
                        {
                            commonMergedList.addAll(commonAdCacheList);
                        }
                        
                        HashSet<HashMap<String, String>> h = new HashSet<HashMap<String, String>>(commonMergedList);
                        commonMergedList.clear();
                        commonMergedList.addAll(h);
                    }
                    
                    //统计常规文章与广告数量
                    mergedArticleCount = commonMergedList.size();
                    // The common section is added first, so the first mergedArticleCount entries
                    // of the result belong to it.
                    mergedArticle.addAll(commonMergedList);
                    
                    //处理浮层广告
                    try {
                        int floatAdSize = floatAdCacheList.size();
                        
                        try
                        {
                            // The float section repeats the same steps with its own ads and
                            // articles. Insertion positions are counted within the float articles,
                            // so an adOrder of 1 lands at the start of the float section, not at
                            // the start of the whole list.
                            index = findInsertIndex(0, floatAdIndexArr.length - 1, floatAdIndexArr,
                                    floatArticleList.size());
                        }
                        catch(Exception e)
                        {
                            index = -1;
                        }
                        
                        if(index == -1) {
                            floatArticleList.addAll(floatAdCacheList);
                            floatMergedList.addAll(floatArticleList);
                        } else if(index == -2) {
                            // 列表循环添加子项
                            for (int i = floatAdSize - 1; i >= 0; i--)
                            {
                                floatArticleList.add(floatAdIndexArr[i] - 1, 
                                        floatAdCacheList.get(i));
                            }
                            floatMergedList.addAll(floatArticleList);
                        } else {
                            // 获取小于index的子项
                            List<HashMap<String, String>> indexList = null;
                            // 获取大于等于index的子项(包含index)
                            List<HashMap<String, String>> tempList = null;
                            try
                            {
                                // 获取小于index的子项
                                indexList = floatAdCacheList.subList(0, index);
                                // 获取大于等于index的子项(包含index)
                                tempList = floatAdCacheList.subList(index,
                                        floatAdCacheList.size());
                            }
                            catch (Exception ex)
                            {
                            }
                            if (indexList != null && indexList.size() > 0)
                            {
                                // 列表循环添加子项
                                for (int i = indexList.size() - 1; i >= 0; i--)
                                {
                                    floatArticleList.add(floatAdIndexArr[i] - 1, 
                                            floatAdCacheList.get(i));
                                }
                            }
                            //合并
                            if (null != tempList && tempList.size() > 0)
                            {
                                floatArticleList.addAll(tempList);
                            }
                            floatMergedList.addAll(floatArticleList);
                        }
                    }
                    catch (Exception ex2)
                    {
                        //处理浮层异常
                        if (null != floatArticleList && floatArticleList.size() > 0)
                        {
                            floatMergedList.addAll(floatArticleList);
                        }
                        if (null != floatAdCacheList && floatAdCacheList.size() > 0)
                        {
                            floatMergedList.addAll(floatAdCacheList);
                        }
                        
                        HashSet<HashMap<String, String>> h = new HashSet<HashMap<String, String>>(floatMergedList);
                        floatMergedList.clear();
                        floatMergedList.addAll(h);
                    }
                    // Added after the common section, so float entries follow it whatever their
                    // adOrder.
                    mergedArticle.addAll(floatMergedList);
                }
            }
            else
            {
                // When the feed has no ad entries, the articles pass through unchanged and
                // mergedArticleCount stays 0.
                mergedArticle.addAll(articleList);
            }
        }
        catch (Exception e)
        {
            // Only the message is logged, and the result built so far is still returned.
            Logger.error("====e.getMessage====", e.getMessage());
        }
        return mergedArticle;
    }

    /**
     * Returns true only when endTime parses with the yyyy-MM-dd HH:mm:ss pattern and lies strictly
     * after the current time truncated to the second. At 10:00:00.700, an endTime of 10:00:00
     * gives false and 10:00:01 gives true. Null or unparsable input gives false.
     */
    public static boolean isExpired(String endTime)
    {
        boolean flag = false;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Formatting and then reparsing the current time drops the milliseconds, so both dates are
        // compared at whole seconds.
        String strTime = df.format(new Date());

        try
        {
            // 当前时间
            Date curDate = df.parse(strTime);
            // 结束时间
            Date desDate = df.parse(endTime);

            // 尚未结束
            if (curDate.getTime() <= desDate.getTime()
                    && curDate.getTime() < desDate.getTime())
            {
                flag = true;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return flag;
    }

    /**
     * Binary search over an ascending keyArray between left and right; callers pass an article
     * count as index. It returns -1 when the first key exceeds index and -2 when the last key is
     * below index. Otherwise it returns the slot just past a key that equals index or lies below
     * it with a larger key after it. For keys 2, 5, 9 and index 6, the middle slot 1 holds 5 and
     * the next key is 9; since 5 < 6 < 9, it returns 2. For index 5 the middle key matches, so it
     * also returns 2.
     */
    public static int findInsertIndex(int left, int right, int[] keyArray, int index)
    {
        // keyArray is the same at every recursion level, so these two checks can only return on
        // the first call.
        if (keyArray[0] > index)
        {
            return -1;
        }
        if (keyArray[keyArray.length - 1] < index)
        {
            return -2;
        }
        
        int location = (left + right) / 2;
        int leftNum = keyArray[location];
        int rightNum = 0;
        // On an exact match the result points just past the matching key, so an ad whose adOrder
        // equals the article count counts as fitting inside the list.
        if (keyArray[location] == index)
        {
            location++;
        }
        else
        {
            // At the last slot rightNum stays 0, so the "between" test fails and one of the
            // narrowing branches below decides.
            if (location + 1 < keyArray.length)
            {
                rightNum = keyArray[location + 1];
            }
            if (leftNum < index && index < rightNum)
            {
                location++;
            }
            else if (leftNum > index)
            {
                // A middle key above index narrows the search to the left half. A middle key below
                // index that is not followed by a larger key narrows it to the right half.
                location--;
                location = findInsertIndex(left, location, keyArray, index);
            }
            else if (leftNum < index)
            {
                location++;
                location = findInsertIndex(location, right, keyArray, index);
            }
        }
        return location;
    }

    /**
     * Builds a query for the getColumns endpoint with siteId, parentColumnId, version and a fixed
     * columnType of -1. For site 3, column 12 and version 0 the query is
     * ?siteId=3&parentColumnId=12&version=0&columnType=-1. The shared downloader saves the
     * response under the folder and key that loadColumns reads.
     */
    public static int requestColumns(Context context, String urlHead,
            int siteId, int columnId, long columnVersion)
    {
        String serverUrl = urlHead + GET_COLUMNS;
        StringBuffer sb = new StringBuffer();
        String strUrl = sb.append(serverUrl).append("?siteId=")
                .append(siteId).append("&parentColumnId=")
                .append(columnId).append("&version=")
                .append(columnVersion).append("&columnType=-1").toString();
        
        String strKey = buildCacheKey(GET_COLUMNS, siteId, columnId);
        String strFolder = "FounderReader"
                + File.separator + columnId;
        int retVal = downloader.downloadToCache(context, strUrl, strFolder,
                strKey, FileUtils.getRoot(), null, null, true);
        Logger.debug("dev", "AAA----url-1-result= " + retVal);
        // The downloader's result is passed back unchanged, so its meaning comes from
        // DownloadHelper.downloadToCache.
        return retVal;
    }

    /**
     * Opens a new database helper on each call and closes it after storing the cache record with
     * the given version.
     */
    public static void saveColumns(Context context, ColumnCache cache,
            long version)
    {
        ColumnDbHelper dbHelper = new ColumnDbHelper(context);
        dbHelper.open();
        dbHelper.saveColumnCache(cache, version);
        dbHelper.close();
    }
}

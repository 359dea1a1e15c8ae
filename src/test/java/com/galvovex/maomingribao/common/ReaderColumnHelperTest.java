/*
 * Robolectric tests for ReaderColumnHelper. They cover fetching columns from a stub server into
 * the cache, reading columns back from cache and custom-column files, and merging ad JSON into
 * article lists with buildArticleList and findInsertIndex. The helpers build the article and ad
 * JSON, write files where the helper reads them, and read the saved version straight from
 * column.db.
 */
package com.galvovex.maomingribao.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvovex.maomingribao.bean.Column;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ReaderColumnHelperTest
{
    /**
     * The end time lies far in the future, so an ad with it counts as not expired.
     */
    private static final String LIVE = "2999-01-01 00:00:00";

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void requestColumnsFillsTheCacheThatLoadColumnsReads() throws Exception
    {
        // Port 0 lets the stub server take any free port; the returned port goes into the base
        // URL.
        String head = "http://127.0.0.1:" + StubServer.start(0) + "/news/";
        try
        {
            assertEquals(200, ReaderColumnHelper.requestColumns(context, head, 1, 0, 3));
        }
        finally
        {
            // The server is stopped before loadColumns, so the load below can only use what the
            // request stored.
            StubServer.stop();
        }

        ArrayList<Column> columns = ReaderColumnHelper.loadColumns(context, 1, 0);
        // These values come from the stub server's column response: two columns, with ids 11 and
        // 12, and version 7.
        assertEquals(2, columns.size());
        String first = columns.get(0).toString();
        assertTrue(first, first.contains("columnId=11, columnName=要闻"));
        assertTrue(first, first.contains("columnTopNum=3,"));
        assertTrue(columns.get(1).toString().contains("columnId=12"));
        assertEquals(7, savedVersion(1, 0));
    }

    @Test
    public void loadColumnsGivesEmptyListForMissingEmptyOrBadCache() throws Exception
    {
        assertTrue(ReaderColumnHelper.loadColumns(context, 1, 5).isEmpty());

        writeCache(1, 5, "{\"version\":2,\"columns\":[]}");
        assertTrue(ReaderColumnHelper.loadColumns(context, 1, 5).isEmpty());
        // An empty column list leaves no version row, and savedVersion gives -1.
        assertEquals(-1, savedVersion(1, 5));

        writeCache(1, 5, "not json");
        assertTrue(ReaderColumnHelper.loadColumns(context, 1, 5).isEmpty());

        // The second column lacks topCount: the first is returned and no version is saved.
        writeCache(1, 5, "{\"version\":2,\"columns\":[{\"columnId\":1,\"columnName\":\"a\","
                + "\"topCount\":0},{\"columnId\":2,\"columnName\":\"b\"}]}");
        ArrayList<Column> columns = ReaderColumnHelper.loadColumns(context, 1, 5);
        assertEquals(1, columns.size());
        assertTrue(columns.get(0).toString().contains("columnId=1,"));
        assertEquals(-1, savedVersion(1, 5));
    }

    @Test
    public void chosenAndUnChosenColumnsReadTheCustomColumnFiles() throws Exception
    {
        assertTrue(ReaderColumnHelper.getChosenColumns(context, 1).isEmpty());
        assertTrue(ReaderColumnHelper.getUnChosenColumns(context, 1).isEmpty());

        // Custom column files live under "<siteId>/CustomColumn" in FileUtils.customRoot, so site
        // 2 in the last assertion has none.
        String folder = "1" + File.separator + "CustomColumn";
        write(FileUtils.getFile(context, folder, "chosenColumn", FileUtils.customRoot),
                "[{\"columnId\":3,\"columnName\":\"c\",\"topCount\":1,\"linkUrl\":\"u\"},"
                + "{\"columnId\":4,\"columnName\":\"d\",\"topCount\":0}]");
        write(FileUtils.getFile(context, folder, "unChosenColumn", FileUtils.customRoot),
                "[{\"columnId\":7,\"columnName\":\"e\",\"topCount\":0}]");

        ArrayList<Column> chosen = ReaderColumnHelper.getChosenColumns(context, 1);
        assertEquals(2, chosen.size());
        assertTrue(chosen.get(0).toString().contains("columnId=3, columnName=c"));
        assertTrue(chosen.get(0).toString().contains("linkUrl=u"));
        assertTrue(chosen.get(1).toString().contains("columnId=4,"));
        ArrayList<Column> unChosen = ReaderColumnHelper.getUnChosenColumns(context, 1);
        assertEquals(1, unChosen.size());
        assertTrue(unChosen.get(0).toString().contains("columnId=7,"));
        assertTrue(ReaderColumnHelper.getChosenColumns(context, 2).isEmpty());
    }

    @Test
    public void buildArticleListMergesCommonAndFloatAdsAndDropsExpiredAndRepeatedOnes()
    {
        // Articles a0..a2 are the common part, a3..a5 the float part.
        List<HashMap<String, String>> merged = ReaderColumnHelper.buildArticleList(input(6,
                ad("c2", 2, 1, LIVE), ad("repeat", 2, 1, LIVE), ad("old", 1, 1, "2000-01-01 00:00:00"),
                ad("f2", 2, 2, LIVE), ad("noEnd", 3, 2, null)), 3);
        // adOrder n puts a type 1 ad before the n-th article of the first 3 articles, so c2 lands
        // before a1. The same order applies to type 2 ads among the rest, so f2 lands before a4.
        // "repeat", which has the same adOrder and type as c2, and "old", which has expired, are
        // dropped, and noEnd is absent too. The count is 4: a0, c2, a1 and a2.
        assertEquals(Arrays.asList("a0", "c2", "a1", "a2", "a3", "f2", "a4", "a5"), ids(merged));
        assertEquals(4, ReaderColumnHelper.mergedArticleCount);
        // A merged ad entry carries articleType "8".
        assertEquals("8", merged.get(1).get("articleType"));
    }

    @Test
    public void buildArticleListPlacesAdsByFindInsertIndex()
    {
        // -1: every adOrder is past the articles, so the ads follow them in adOrder order.
        assertEquals(Arrays.asList("a0", "a1", "d4", "d5"), ids(ReaderColumnHelper.buildArticleList(
                input(2, ad("d5", 5, 1, LIVE), ad("d4", 4, 1, LIVE)), 10)));
        // -2: every adOrder is within the articles.
        assertEquals(Arrays.asList("d1", "a0", "a1", "d3", "a2", "a3"), ids(ReaderColumnHelper
                .buildArticleList(input(4, ad("d3", 3, 1, LIVE), ad("d1", 1, 1, LIVE)), 10)));
        // Split: the ads up to the article count are placed, the rest appended.
        assertEquals(Arrays.asList("a0", "d2", "a1", "a2", "a3", "d5", "a4", "a5", "d9"),
                ids(ReaderColumnHelper.buildArticleList(input(6, ad("d9", 9, 1, LIVE),
                        ad("d2", 2, 1, LIVE), ad("d5", 5, 1, LIVE)), 10)));
        // With a common count of 10, every entry is in the common part, so the count equals the
        // list size.
        assertEquals(9, ReaderColumnHelper.mergedArticleCount);
        assertEquals(Arrays.asList("a0", "d2", "a1", "a2", "d5", "d9", "d12"),
                ids(ReaderColumnHelper.buildArticleList(input(3, ad("d2", 2, 1, LIVE),
                        ad("d5", 5, 1, LIVE), ad("d9", 9, 1, LIVE), ad("d12", 12, 1, LIVE)), 10)));

        // From these cases, findInsertIndex returns the index of the first key in [low, high] that
        // is greater than the target. It returns -1 when keys[low] is already greater, and -2 when
        // keys[high] is not. For example, target 5 gives 2 because 9 is the first key above 5.
        int[] keys = {2, 5, 9};
        assertEquals(-1, ReaderColumnHelper.findInsertIndex(0, 2, keys, 1));
        assertEquals(-2, ReaderColumnHelper.findInsertIndex(0, 2, keys, 10));
        assertEquals(2, ReaderColumnHelper.findInsertIndex(0, 2, keys, 6));
        assertEquals(2, ReaderColumnHelper.findInsertIndex(0, 2, keys, 5));
        assertEquals(1, ReaderColumnHelper.findInsertIndex(0, 3, new int[] {2, 5, 9, 12}, 3));
    }

    @Test
    public void buildArticleListWithoutUsableAdsKeepsArticleOrder()
    {
        HashMap<String, String> noAds = input(3);
        // The adv text is not JSON, so the articles come back unchanged and the count is 0.
        noAds.put("adv", "not json");
        assertEquals(Arrays.asList("a0", "a1", "a2"), ids(ReaderColumnHelper.buildArticleList(noAds, 2)));
        assertEquals(0, ReaderColumnHelper.mergedArticleCount);

        ReaderColumnHelper.buildArticleList(input(2, ad("d1", 1, 1, LIVE)), 5);
        // 2 articles plus d1 make 3.
        assertEquals(3, ReaderColumnHelper.mergedArticleCount);
        HashMap<String, String> bad = input(0, ad("d1", 1, 1, LIVE));
        bad.put("articles", "{");
        // Article text that is not JSON gives an empty list and sets the shared count back to 0.
        assertTrue(ReaderColumnHelper.buildArticleList(bad, 5).isEmpty());
        assertEquals(0, ReaderColumnHelper.mergedArticleCount);
    }

    private static String ad(String id, int adOrder, int type, String endTime)
    {
        // endTime is left out when null, which is how the noEnd ad above is built.
        return "{\"id\":\"" + id + "\",\"adOrder\":" + adOrder + ",\"type\":" + type
                + (endTime == null ? "" : ",\"endTime\":\"" + endTime + "\"") + "}";
    }

    /**
     * Articles get ids a0 to a(articleCount − 1); with no ads, adv is "[]".
     */
    private static HashMap<String, String> input(int articleCount, String... ads)
    {
        StringBuilder articles = new StringBuilder("[");
        for (int i = 0; i < articleCount; i++)
        {
            articles.append(i == 0 ? "" : ",").append("{\"id\":\"a").append(i).append("\"}");
        }
        HashMap<String, String> obj = new HashMap<String, String>();
        obj.put("articles", articles.append("]").toString());
        obj.put("adv", "[" + String.join(",", ads) + "]");
        return obj;
    }

    private static List<String> ids(List<HashMap<String, String>> list)
    {
        List<String> ids = new ArrayList<String>();
        for (HashMap<String, String> map : list)
        {
            ids.add(map.get("id"));
        }
        return ids;
    }

    private void writeCache(int siteId, int columnId, String text) throws Exception
    {
        // Uses the same folder, key and root that loadColumns reads its cache from.
        write(FileUtils.getFile(context, "FounderReader" + File.separator + columnId,
                ReaderColumnHelper.buildCacheKey("getColumns", siteId, columnId), FileUtils.getRoot()), text);
    }

    private static void write(File file, String text) throws Exception
    {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file))
        {
            out.write(text.getBytes("UTF-8"));
        }
    }

    private long savedVersion(int siteId, int columnId)
    {
        // A missing database gives the same -1 as a missing row, so both read as "no version
        // saved".
        File path = context.getDatabasePath("column.db");
        if (!path.exists())
        {
            return -1;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT version FROM column_cache WHERE siteId = ? AND columnId = ?",
                new String[] {String.valueOf(siteId), String.valueOf(columnId)});
        long version = c.moveToFirst() ? c.getLong(0) : -1;
        c.close();
        db.close();
        return version;
    }
}

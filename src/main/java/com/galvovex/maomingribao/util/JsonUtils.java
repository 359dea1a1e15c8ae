/*
 * Turns a JSON array text into a list of Column objects, stopping quietly at the first column it
 * cannot read.
 */
package com.galvovex.maomingribao.util;

import com.galvovex.maomingribao.bean.Column;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonUtils
{
    private JsonUtils()
    {
    }

    /**
     * Reads a JSON array of columns with the fields and defaults ReaderColumnHelper.loadColumns
     * reads. On a parse error the columns read before it are returned.
     */
    public static ArrayList<Column> parseColumns(String json)
    {
        // The list is made before the try, so the columns read before a failure survive it.
        ArrayList<Column> columnList = new ArrayList<Column>();
        try
        {
            // Null or non-array text throws here, which returns an empty list.
            JSONArray columnArray = new JSONArray(json);
            for (int i = 0; i < columnArray.length(); i++)
            {
                JSONObject jobj = columnArray.getJSONObject(i);
                Column column = new Column();
                // getInt and getString throw when columnId, columnName or topCount is missing,
                // which ends the loop. For example, if the third of five columns lacks topCount,
                // two columns come back.
                column.setColumnId(jobj.getInt("columnId"));
                column.setColumnName(jobj.getString("columnName"));
                column.setColumnImgUrl(jobj.optString("phoneIcon", ""));
                column.setHighColumnImgUrl(jobj.optString("padIcon", ""));
                column.setLinkUrl(jobj.optString("linkUrl", ""));
                column.setColumnTopNum(jobj.getInt("topCount"));
                column.setColumnType(jobj.optString("columnType", "0"));
                column.setColumnStyle(jobj.optString("columnStyle", "0"));
                column.setColumnValue(jobj.optString("columnvalue", ""));
                // noShowcolumn is copied straight into showcolumn, with false as the default.
                column.setShowcolumn(jobj.optBoolean("noShowcolumn", false));
                column.setForbidden(jobj.optBoolean("isForbidden", false));
                column.setDescription(jobj.optString("description", ""));
                column.setFullNodeName(jobj.optString("fullNodeName", ""));
                columnList.add(column);
            }
        }
        catch (Exception ex)
        {
            // The exception is only printed, so a caller cannot tell a partial list from a
            // complete one.
            ex.printStackTrace();
        }
        return columnList;
    }
}

/*
 * Holds one column's fields as JsonUtils.parseColumns fills them through the setters. No getters
 * are shown, so toString is the only place that reads the values back.
 */
package com.galvovex.maomingribao.bean;

/**
 * One column of a site, as ReaderColumnHelper reads it from the column cache.
 */
public class Column
{
    /**
     * Comes from the JSON key "columnId", which the parser requires; a column without it ends the
     * parse.
     */
    private int columnId;
    private String columnName;
    private String columnImgUrl;
    private String highColumnImgUrl;
    private String linkUrl;
    /**
     * Comes from the JSON key "topCount", which is also required by the parser.
     */
    private int columnTopNum;
    /**
     * Defaults to "0" when the JSON has no "columnType", as columnStyle does for "columnStyle".
     */
    private String columnType;
    private String columnStyle;
    private String columnValue;
    /**
     * Set from the JSON key "noShowcolumn" as it is; false when the key is missing.
     */
    private boolean showcolumn;
    /**
     * Set from "isForbidden"; false when the key is absent.
     */
    private boolean forbidden;
    private String description;
    private String fullNodeName;

    public void setColumnId(int columnId)
    {
        this.columnId = columnId;
    }

    public void setColumnName(String columnName)
    {
        this.columnName = columnName;
    }

    public void setColumnImgUrl(String columnImgUrl)
    {
        this.columnImgUrl = columnImgUrl;
    }

    public void setHighColumnImgUrl(String highColumnImgUrl)
    {
        this.highColumnImgUrl = highColumnImgUrl;
    }

    public void setLinkUrl(String linkUrl)
    {
        this.linkUrl = linkUrl;
    }

    public void setColumnTopNum(int columnTopNum)
    {
        this.columnTopNum = columnTopNum;
    }

    public void setColumnType(String columnType)
    {
        this.columnType = columnType;
    }

    public void setColumnStyle(String columnStyle)
    {
        this.columnStyle = columnStyle;
    }

    public void setColumnValue(String columnValue)
    {
        this.columnValue = columnValue;
    }

    public void setShowcolumn(boolean showcolumn)
    {
        this.showcolumn = showcolumn;
    }

    public void setForbidden(boolean forbidden)
    {
        this.forbidden = forbidden;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setFullNodeName(String fullNodeName)
    {
        this.fullNodeName = fullNodeName;
    }

    /**
     * Lists every field in declaration order, and a null string prints as "null".
     */
    @Override
    public String toString()
    {
        return "Column [columnId=" + columnId + ", columnName=" + columnName
                + ", columnImgUrl=" + columnImgUrl + ", highColumnImgUrl=" + highColumnImgUrl
                + ", linkUrl=" + linkUrl + ", columnTopNum=" + columnTopNum
                + ", columnType=" + columnType + ", columnStyle=" + columnStyle
                + ", columnValue=" + columnValue + ", showcolumn=" + showcolumn
                + ", forbidden=" + forbidden + ", description=" + description
                + ", fullNodeName=" + fullNodeName + "]";
    }
}

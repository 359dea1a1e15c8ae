package com.galvovex.maomingribao.bean;

/**
 * The column version a site's column was last loaded with; ColumnDbHelper stores it.
 */
public class ColumnCache
{
    private int siteId;
    private int columnId;
    private long version;

    public int getSiteId()
    {
        return siteId;
    }

    public void setSiteId(int siteId)
    {
        this.siteId = siteId;
    }

    public int getColumnId()
    {
        return columnId;
    }

    public void setColumnId(int columnId)
    {
        this.columnId = columnId;
    }

    public void setVersion(long version)
    {
        this.version = version;
    }
}

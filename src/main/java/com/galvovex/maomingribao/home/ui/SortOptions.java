/*
 * Mutable holder for the state of a list query: keyword, sort field, page number and size, and the
 * hasMore and loading flags.
 */
package com.galvovex.maomingribao.home.ui;

public final class SortOptions {

    /**
     * keyword and sortField start as empty strings, not null; page and pageSize start at 0 and
     * both flags at false until a setter runs.
     */
    private String keyword = "";
    private String sortField = "";
    private int page;
    private boolean hasMore;
    private int pageSize;
    private boolean loading;

    public final String getKeyword() {
        return keyword;
    }

    /**
     * No null check is made, so setKeyword(null) makes getKeyword return null despite the empty
     * default.
     */
    public final void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public final void setPage(int page) {
        this.page = page;
    }

    public final int getPage() {
        return page;
    }

    public final void setSortField(String sortField) {
        this.sortField = sortField;
    }

    public final void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public final boolean isHasMore() {
        return hasMore;
    }

    public final void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public final int getPageSize() {
        return pageSize;
    }

    public final void setLoading(boolean loading) {
        this.loading = loading;
    }
}

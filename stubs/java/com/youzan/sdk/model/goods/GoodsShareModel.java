// Stand-in for the mall SDK core: a model of its open API, read from JSON by Json.
package com.youzan.sdk.model.goods;

import com.youzan.sdk.model.Json;

/**
 * What a page shares.
 */
public class GoodsShareModel {

    private String title;
    private String desc;
    private String link;
    private String imgUrl;
    private String timeLineTitle;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setTimeLineTitle(String timeLineTitle) {
        this.timeLineTitle = timeLineTitle;
    }

    /**
     * The share JSON ("title", "desc", "link", "img_url", "time_line_title"; unset ones left out).
     */
    public String toJson() {
        return Json.write(this).toString();
    }
}

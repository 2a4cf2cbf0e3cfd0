package com.norviza.app.model;

//公告
public class Notice {
    /**
     * Holds the article id and title for one announcement.
     */
    public String id;//文章id
    public String title;//文章标题
    public String xinwen;//限制新闻
}

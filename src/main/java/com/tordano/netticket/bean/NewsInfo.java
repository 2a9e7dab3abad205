/*
 * Carries one news item's title, time, author, image and page strings from the code that builds it
 * to the code that reads it. It has no logic, and any field may be null.
 */
package com.tordano.netticket.bean;

/**
 * 新闻信息
 */
public class NewsInfo {
    private String title;//标题
    private String time;//日期
    private String author;//作者
    private String imghtml;//图片
    private String html;//网页

    /**
     * Leaves all five fields null, for code that fills them through setters.
     */
    public NewsInfo() {
    }

    public NewsInfo(String title, String time, String author, String imghtml, String html) {
        this.title = title;
        this.time = time;
        this.author = author;
        this.imghtml = imghtml;
        this.html = html;
    }

    /**
     * Same as the five-argument form but without the author, which stays null, so callers of
     * getAuthor must handle that case.
     */
    public NewsInfo(String title, String time, String imghtml, String html) {
        this.title = title;
        this.time = time;
        this.imghtml = imghtml;
        this.html = html;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getImghtml() {
        return imghtml;
    }

    public void setImghtml(String imghtml) {
        this.imghtml = imghtml;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }
}

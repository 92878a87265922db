/*
 * Holds one article's fields as plain strings with getters and setters; nothing is checked or
 * derived.
 */
package com.lorratec.wifibox.beans;

/**
 * One parenting article as the server sends it.
 */
public class EssayInfo {
    private String articleId;
    private String title;
    private String brief;
    private String content_html;
    private String pic_link;

    /** The article id. */
    public String getId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getContent_html() {
        return content_html;
    }

    public void setContent_html(String content_html) {
        this.content_html = content_html;
    }

    public String getPic_link() {
        return pic_link;
    }

    public void setPic_link(String pic_link) {
        this.pic_link = pic_link;
    }
}

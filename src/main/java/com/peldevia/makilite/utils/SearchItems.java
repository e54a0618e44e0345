/*
 * Mutable record filled through its setters; every field starts null or false until it is set.
 */
package com.peldevia.makilite.utils;

/**
 * One result of a people search, stored in its Gson form.
 */
public class SearchItems {

    private String link;
    private String title;
    private String description;
    private String imageUrl;
    /**
     * Gson takes the field name, so the stored form uses 'isMore' even though the setter is
     * setIsMore; renaming the field changes that form.
     */
    private boolean isMore;

    public void setLink(String link) {
        this.link = link;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIsMore(boolean isMore) {
        this.isMore = isMore;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}

package com.mivanix.orbitnow.model;

/** The global-search result picked last: its content id and whether it is a live channel. */
public class SearchableContentModel {

    private static SearchableContentModel sInstance;
    private String mContentId;
    private boolean mLive;

    public static SearchableContentModel getInstance() {
        if (sInstance == null) {
            sInstance = new SearchableContentModel();
        }
        return sInstance;
    }

    public String getContentId() {
        return mContentId;
    }

    public void setContentId(String contentId) {
        mContentId = contentId;
    }

    public boolean isLive() {
        return mLive;
    }

    public void setLive(boolean live) {
        mLive = live;
    }
}

/*
 * Common base for the response models, holding a page tag, a success flag and an untyped extra
 * value that callers can attach beside the parsed body.
 */
package com.fenrotro.cloudmusic.network.model;

public class ResponseBaseApi {
    private String pageTag;
    private boolean isSuccess;
    private Object extra;

    public String getPageTag() {
        return pageTag;
    }

    public void setPageTag(String uuid) {
        this.pageTag = uuid;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }
}

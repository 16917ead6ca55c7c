package com.github.mvp.bean;

import java.util.List;

/**
 * A server answer holding a list: status is the string "true" on success; the list comes as data
 * or points as each answer names it, hasNext is "1" while more pages follow.
 */
public class ServerListBean<T> {
    private String status;
    /**
     * Text: "1" means more pages follow; any other value means this page is the last.
     */
    private String hasNext;
    /**
     * Either this or points holds the list, as the answer names it; read both, since the other may
     * be null.
     */
    private List<T> data;
    private List<T> points;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getHasNext() {
        return hasNext;
    }

    public void setHasNext(String hasNext) {
        this.hasNext = hasNext;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public List<T> getPoints() {
        return points;
    }

    public void setPoints(List<T> points) {
        this.points = points;
    }
}

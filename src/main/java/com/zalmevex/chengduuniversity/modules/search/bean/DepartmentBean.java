package com.zalmevex.chengduuniversity.modules.search.bean;

import java.io.Serializable;

/**
 * A top department of a zone (map_getParentDepartments): pid is the id its organizations are listed under.
 */
public class DepartmentBean implements Serializable {

    /**
     * The id this department's organizations are listed under; the SencondDepartmentBean entries
     * come back for it.
     */
    private String pid;
    private String parentDeptname;
    private String icon;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getParentDeptname() {
        return parentDeptname;
    }

    public void setParentDeptname(String parentDeptname) {
        this.parentDeptname = parentDeptname;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}

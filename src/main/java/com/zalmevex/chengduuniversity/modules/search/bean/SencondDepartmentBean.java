/*
 * Wraps one organization id as a String; being Serializable, whole lists of these can be written
 * out at once.
 */
package com.zalmevex.chengduuniversity.modules.search.bean;

import java.io.Serializable;

/**
 * An organization id under a department (map_getDepartmentsByPid).
 */
public class SencondDepartmentBean implements Serializable {

    private String organizationid;

    public String getOrganizationid() {
        return organizationid;
    }

    public void setOrganizationid(String organizationid) {
        this.organizationid = organizationid;
    }
}

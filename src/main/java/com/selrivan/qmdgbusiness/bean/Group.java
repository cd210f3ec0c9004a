package com.selrivan.qmdgbusiness.bean;

/**
 * A group header of the address list.
 */
public class Group {
    private String groupName;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}

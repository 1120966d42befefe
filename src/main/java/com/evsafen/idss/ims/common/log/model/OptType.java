package com.evsafen.idss.ims.common.log.model;

/**
 * Kind of change in a business log entry; its text is stored in operate_type.
 */
public enum OptType {
    ADD("新增"),
    DELETE("删除"),
    UPDATE("更新");

    private final String text;

    OptType(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}

/*
 * Names the three kinds of trace record, each with the lowercase string it is stored under.
 */
package com.zennotec.happ.sdk.log;

public enum TraceLogType {

    /**
     * 持续运行时间监控
     */
    DURATION("duration"),
    /**
     * 操作监控
     */
    ACTION("action"),
    /**
     * 启动项监控
     */
    BOOT("boot");

    private String typeName;

    TraceLogType(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }
}

/*
 * Shared constants kept in an interface, so fields are implicitly public static final: a default
 * batch size, the API version tags and the kinds of operator.
 */
package com.evsafen.idss.ims.common.constant;

public interface ImsConstants {
    //批量操作一次的默认大小
    int BATCH_SIZE = 200;

    /**
     * 版本号 - v1 || v2 ......
     */
    enum Version {
        V1("v1"),
        V2("v2"),
        V3("v3");


        private String version;

        Version(String version) {
            this.version = version;
        }

        /**
         * Scans values in order and matches the stored tag exactly and case-sensitively: "v2"
         * gives V2, while "V2" or null gives null.
         */
        public static Version getVersion(String version) {
            for (Version nv : Version.values()) {
                if (nv.version.equals(version)) {
                    return nv;
                }
            }
            return null;
        }
        public String value() {
            return version;
        }
    }

    /**
     * 操作人
     */
    enum Operator {
        System, //系统
        WSchedule, //定时任务
        WMQ, //MQ
        UNKNOWN //未知
    }
}

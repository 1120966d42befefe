/*
 * Records one data change as a before/after pair plus a DiffTools change kind, and turns it into
 * text through DiffTools.diff in toString. Besides the public no-arg constructor, which leaves all
 * three fields null, instances come from the builder's save, delete and update, which set the
 * matching ADD, DELETE or UPDATE kind and leave the unused side null.
 */
package com.evsafen.idss.ims.common.log.model.vo;

import com.evsafen.bach.root.bundles.diff.DiffTools;

/**
 * 数据对比记录
 */
public class DataModifyEntity {

    private Object before;

    private Object after;

    private DiffTools.DiffType diffType;

    public DataModifyEntity() {
    }

    private DataModifyEntity(Object before, Object after, DiffTools.DiffType diffType) {
        this.before = before;
        this.after = after;
        this.diffType = diffType;
    }

    public static DataModifyEntityBuilder builder() {
        return new DataModifyEntityBuilder();
    }

    public static class DataModifyEntityBuilder {

        private DataModifyEntityBuilder() {
        }

        /**
         * 创建操作，修改前的对象为空
         */
        public DataModifyEntity save(Object after) {
            return new DataModifyEntity(null, after, DiffTools.DiffType.ADD);
        }


        /**
         * 删除操作，修改后对象为空
         */
        public DataModifyEntity delete(Object before) {
            return new DataModifyEntity(before, null, DiffTools.DiffType.DELETE);
        }

        public DataModifyEntity update(Object before, Object after) {
            return new DataModifyEntity(before, after, DiffTools.DiffType.UPDATE);
        }
    }


    @Override
    public String toString() {
        return DiffTools.diff(before, after, diffType);
    }

    public static void main(String[] args) {
        // Builds an UPDATE entry whose after side is null and prints its diff text.
        DataModifyEntity dataModifyEntity = DataModifyEntity.builder().update("aaaa", null);
        System.out.println(dataModifyEntity.toString());
    }
}

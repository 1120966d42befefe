package com.evsafen.idss.ims.common.log.model;

/**
 * # 所有的DataType枚举需要实现DataType接口
 */
public interface DataType {
}

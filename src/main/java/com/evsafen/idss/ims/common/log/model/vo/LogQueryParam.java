/*
 * Log lookup filters: a list of data types or one data type string, plus business and module
 * codes.
 */
package com.evsafen.idss.ims.common.log.model.vo;

import com.evsafen.idss.ims.common.log.model.DataType;

import lombok.Data;

import java.util.List;

@Data
public class LogQueryParam {

	// 数据类型列表
	private List<DataType> dataTypes;

	// 数据类型
	private String dataType;

	// 业务编码
	private String businessCode;

	// 业务模块编码
	private String businessModuleCode;

}

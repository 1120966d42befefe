/*
 * Input for writing one log entry: who acted and when, which operation on which data kind and id,
 * the business code and the change record. Types and operations are held as DataType and OptType
 * values here, not as the strings LogPo keeps.
 */
package com.evsafen.idss.ims.common.log.model.vo;

import com.evsafen.idss.ims.common.log.model.DataType;
import com.evsafen.idss.ims.common.log.model.OptType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Date;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class LogInsertParam {
	/**
	 * 操作人
	 */
	private String operator;
	/**
	 * 操作时间
	 */
	private Date operateTime;
	/**
	 * 操作类型  example：增删改查等操作
	 */
	private OptType optType;
	/**
	 * 数据类型  example：employee抽象出的一个对象
	 */
	private DataType dateType;
	/**
	 * 数据id  example：employee对象的code，或者是主键id
	 */
	private String dataId;
	/**
	 * 业务code
	 */
	private String businessCode;

	/**
	 * 修改实体
	 */
	private DataModifyEntity dataModifyEntity;

}

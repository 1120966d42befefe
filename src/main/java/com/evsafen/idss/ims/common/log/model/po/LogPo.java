/*
 * Flat stored form of one log entry, with an id and trace id; data type, operation type and change
 * record are plain strings here.
 */
package com.evsafen.idss.ims.common.log.model.po;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Date;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class LogPo {

	private Integer id;

	private String operator;

	private Date operateTime;

	private String dataType;

	private String operateType;

	private String dataId;

	private String businessCode;

	private String traceId;

	private String dataModifyEntity;
}

/*
 * Formats Date values as date-time text through DateTimeUtil, for use wherever a ValueFormatter of
 * Date is plugged in.
 */
package com.evsafen.idss.ims.common.diff;

import com.evsafen.bach.root.api.diff.formatter.ValueFormatter;
import com.evsafen.idss.ims.common.utils.DateTimeUtil;

import java.util.Date;

public class DateValueFormatter implements ValueFormatter<Date> {
    @Override
    public String format(Date value) {
        return DateTimeUtil.formatToDateTime(value);
    }

    /**
     * Accepts the value type and ignores it, so the output depends only on the date passed to
     * format.
     */
    public void setValueType(Class<?> valueType) {
    }
}

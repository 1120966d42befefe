/*
 * MyBatis type handler that moves Scale6Decimal values through the column as a double. Writes go
 * from BigDecimal to string to double, and reads wrap the double in a new BigDecimal.
 */
package com.evsafen.idss.ims.common.mybatis.handler;

import com.evsafen.api.pojo.Scale6Decimal;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;

public class ScaleDecimalTypeHandler extends BaseTypeHandler<Scale6Decimal> {

    @Override
    public void setNonNullParameter(PreparedStatement preparedStatement, int i, Scale6Decimal t, JdbcType jdbcType)
            throws SQLException {
        // Parsing the decimal's string, such as "12.345678", gives the nearest double, so digits
        // beyond double precision are lost.
        preparedStatement.setDouble(i, Double.valueOf(t.toBigDecimal().toString()));
    }

    @Override
    public Scale6Decimal getNullableResult(ResultSet rs, String columnName) throws SQLException {
        // getDouble returns 0 for SQL NULL, so wasNull is what tells a stored 0 from a missing
        // value.
        Double result = rs.getDouble(columnName);
        if (rs.wasNull()) {
            return null;
        }
        // new BigDecimal(double) keeps the exact binary value, so a stored 0.1 arrives with a long
        // binary tail before Scale6Decimal sees it.
        return new Scale6Decimal(new BigDecimal(result));
    }

    @Override
    public Scale6Decimal getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
        Double result = rs.getDouble(columnIndex);
        if (rs.wasNull()) {
            return null;
        }
        return new Scale6Decimal(new BigDecimal(result));
    }

    @Override
    public Scale6Decimal getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
        Double result = cs.getDouble(columnIndex);
        if (cs.wasNull()) {
            return null;
        }
        return new Scale6Decimal(new BigDecimal(result));
    }
}

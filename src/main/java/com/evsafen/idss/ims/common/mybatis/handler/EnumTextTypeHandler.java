/*
 * MyBatis type handler that stores an EnumTrait through getText and resolves a read value with
 * EnumTextOf. Reads check both wasNull and null before the lookup and pass the column object
 * unconverted, so a column with a non-string type reaches EnumTextOf as that type.
 */
package com.evsafen.idss.ims.common.mybatis.handler;

import com.evsafen.idss.ims.common.enums.EnumTrait;
import com.evsafen.idss.ims.common.mybatis.handler.support.EnumTextOf;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;

public class EnumTextTypeHandler<T extends EnumTrait> extends BaseTypeHandler<T> {

    private Class<T> enumType;

    public EnumTextTypeHandler(Class<T> type) {
        // Stored as given with no null check; only the read paths use it.
        this.enumType = type;
    }

    @Override
    public void setNonNullParameter(PreparedStatement ps, int i, T parameter,
                                    JdbcType jdbcType) throws SQLException {
        ps.setString(i, parameter.getText());
    }

    @Override
    public T getNullableResult(ResultSet rs, String columnName) throws SQLException {
        Object o = rs.getObject(columnName);
        if (rs.wasNull() || o == null) {
            return null;
        }
        // The index-based and callable-statement paths below share this same lookup.
        return EnumTextOf.getEnumByText(o, enumType);
    }

    @Override
    public T getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
        Object o = rs.getObject(columnIndex);
        if (rs.wasNull() || o == null) {
            return null;
        }
        return EnumTextOf.getEnumByText(o, enumType);
    }

    @Override
    public T getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
        Object o = cs.getObject(columnIndex);
        if (cs.wasNull() || o == null) {
            return null;
        }
        return EnumTextOf.getEnumByText(o, enumType);
    }
}

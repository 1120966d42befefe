/*
 * MyBatis type handler that stores an EnumTrait by its integer code and maps a column value back
 * through EnumCodeOf. BaseTypeHandler deals with null parameters, so setNonNullParameter sees only
 * non-null values. Each read path turns SQL NULL into null before parsing.
 */
package com.evsafen.idss.ims.common.mybatis.handler;

import com.evsafen.idss.ims.common.enums.EnumTrait;
import com.evsafen.idss.ims.common.mybatis.handler.support.EnumCodeOf;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;

public class EnumCodeTypeHandler<T extends EnumTrait> extends BaseTypeHandler<T> {

    private Class<T> enumType;

    /**
     * Rejects a null class, because every read needs it to resolve a code.
     */
    public EnumCodeTypeHandler(Class<T> type) {
        if (type == null) {
            throw new IllegalArgumentException("Type argument cannot be null");
        }
        this.enumType = type;
    }

    @Override
    public void setNonNullParameter(PreparedStatement ps, int i, T parameter,
                                    JdbcType jdbcType) throws SQLException {
        ps.setInt(i, parameter.getCode());
    }

    @Override
    public T getNullableResult(ResultSet rs, String columnName) throws SQLException {
        Object o = rs.getObject(columnName);
        if (rs.wasNull() || o == null) {
            return null;
        }
        //列值统一转成字符串后解析为int
        int code = Integer.valueOf(String.valueOf(o));
        // Going through the string lets an Integer, a Long or the text "3" all become 3. A decimal
        // such as 3.0, or text that is not a number, throws NumberFormatException.
        return EnumCodeOf.getEnumByCode(code, enumType);
    }

    @Override
    public T getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
        Object o = rs.getObject(columnIndex);
        if (rs.wasNull() || o == null) {
            return null;
        }
        //列值统一转成字符串后解析为int
        int code = Integer.valueOf(String.valueOf(o));
        return EnumCodeOf.getEnumByCode(code, enumType);
    }

    @Override
    public T getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
        Object o = cs.getObject(columnIndex);
        if (cs.wasNull() || o == null) {
            return null;
        }
        //列值统一转成字符串后解析为int
        int code = Integer.valueOf(String.valueOf(o));
        return EnumCodeOf.getEnumByCode(code, enumType);
    }
}

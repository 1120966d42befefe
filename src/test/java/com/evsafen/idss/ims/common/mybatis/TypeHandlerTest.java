/*
 * Round-trips values through the MyBatis type handlers against a real temporary table, using the
 * handlers both to bind parameters and to read results. The enum handlers look up a constant by
 * its code, name or text field, and ScaleDecimalTypeHandler maps DECIMAL columns to Scale6Decimal.
 * Three rows cover a value written by the handlers, values that match no constant, and SQL NULLs
 * beside a zero amount. The same handlers built for a type that is not an enum must fail on read.
 */
package com.evsafen.idss.ims.common.mybatis;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.evsafen.api.pojo.Scale6Decimal;
import com.evsafen.idss.ims.common.enums.EnumTrait;
import com.evsafen.idss.ims.common.exception.BusinessException;
import com.evsafen.idss.ims.common.mybatis.handler.EnumCodeTypeHandler;
import com.evsafen.idss.ims.common.mybatis.handler.EnumNameTypeHandler;
import com.evsafen.idss.ims.common.mybatis.handler.EnumTextTypeHandler;
import com.evsafen.idss.ims.common.mybatis.handler.ScaleDecimalTypeHandler;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;

import javax.sql.DataSource;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.apache.ibatis.type.BaseTypeHandler;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class TypeHandlerTest {

    /**
     * Each constant carries a numeric code, a display text and its own name field. The handlers
     * under test choose a constant by these fields.
     */
    @Getter
    @AllArgsConstructor
    enum Color implements EnumTrait {
        RED(1, "红", "red"), BLUE(2, "蓝", "blue");
        private final int code;
        private final String text;
        private final String name;
    }

    /**
     * NotEnum implements EnumTrait without being an enum, so it triggers the handlers' refusal.
     */
    abstract static class NotEnum implements EnumTrait {
    }

    @Autowired
    private DataSource dataSource;

    private final EnumCodeTypeHandler<Color> byCode = new EnumCodeTypeHandler<>(Color.class);
    private final EnumNameTypeHandler<Color> byName = new EnumNameTypeHandler<>(Color.class);
    private final EnumTextTypeHandler<Color> byText = new EnumTextTypeHandler<>(Color.class);
    private final ScaleDecimalTypeHandler decimal = new ScaleDecimalTypeHandler();

    @Test
    void handlersWriteAndReadRealColumns() throws Exception {
        try (Connection c = dataSource.getConnection()) {
            // A temporary table exists only on this connection, so every statement below goes
            // through c.
            c.createStatement().execute("CREATE TEMPORARY TABLE th (n INT, code INT, name VARCHAR(8), text VARCHAR(8), amount DECIMAL(20,6))");
            try (PreparedStatement ps = c.prepareStatement("INSERT INTO th VALUES (?, ?, ?, ?, ?)")) {
                ps.setInt(1, 1);
                // Column 2 receives BLUE's code and column 4 its text, as the reads of the raw
                // columns below confirm.
                byCode.setParameter(ps, 2, Color.BLUE, null);
                byName.setParameter(ps, 3, Color.BLUE, null);
                byText.setParameter(ps, 4, Color.BLUE, null);
                decimal.setParameter(ps, 5, new Scale6Decimal(new BigDecimal("12.345678")), null);
                ps.executeUpdate();
                ps.setInt(1, 2);
                // Row 2 stores a code, name and text that match no constant, and a null amount.
                ps.setInt(2, 9);
                ps.setString(3, "x");
                ps.setString(4, "y");
                ps.setNull(5, Types.DECIMAL);
                ps.executeUpdate();
                // Row 3 stores SQL NULL in the enum columns but zero in the amount, to tell null
                // apart from zero.
                ps.setInt(1, 3);
                ps.setNull(2, Types.INTEGER);
                ps.setNull(3, Types.VARCHAR);
                ps.setNull(4, Types.VARCHAR);
                ps.setInt(5, 0);
                ps.executeUpdate();
            }
            ResultSet rs = c.createStatement().executeQuery("SELECT * FROM th ORDER BY n");

            rs.next();
            assertThat(rs.getInt("code")).isEqualTo(2);
            assertThat(rs.getString("text")).isEqualTo("蓝");
            assertThat(byCode.getResult(rs, "code")).isEqualTo(Color.BLUE);
            // Lookups mix column index and label; index 3 is the name column.
            assertThat(byName.getResult(rs, 3)).isEqualTo(Color.BLUE);
            assertThat(byText.getResult(rs, "text")).isEqualTo(Color.BLUE);
            assertThat(decimal.getResult(rs, "amount").toBigDecimal()).isEqualByComparingTo("12.345678");
            // Reading through a handler built for NotEnum fails, with a BusinessException as the
            // cause and a message naming the class.
            for (BaseTypeHandler<?> wrong : new BaseTypeHandler<?>[] {new EnumCodeTypeHandler<>(NotEnum.class),
                    new EnumNameTypeHandler<>(NotEnum.class), new EnumTextTypeHandler<>(NotEnum.class)}) {
                assertThatThrownBy(() -> wrong.getResult(rs, "code")).hasCauseInstanceOf(BusinessException.class)
                        .hasMessageContaining("NotEnum不是Enum");
            }

            rs.next();
            // Unknown codes, names and texts read back as null instead of throwing.
            assertThat(byCode.getResult(rs, 2)).isNull();
            assertThat(byName.getResult(rs, "name")).isNull();
            assertThat(byText.getResult(rs, 4)).isNull();
            assertThat(decimal.getResult(rs, 5)).isNull();

            rs.next();
            assertThat(byCode.getResult(rs, "code")).isNull();
            assertThat(byName.getResult(rs, "name")).isNull();
            assertThat(byText.getResult(rs, "text")).isNull();
            // A zero DECIMAL gives a zero Scale6Decimal, not null.
            assertThat(decimal.getResult(rs, "amount").isZero()).isTrue();
        }
    }
}

// Stand-in for the platform's DiffTools (outside code that cannot be had): the text of what changed
// between two values. A bean gives "field: old -> new" for each field that differs; a plain value
// gives "old -> new". Values are written by the ValueFormatters that java.util.ServiceLoader finds
// for their type, else by String.valueOf.
package com.evsafen.bach.root.bundles.diff;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ServiceLoader;
import java.util.StringJoiner;

import com.evsafen.bach.root.api.diff.formatter.ValueFormatter;

import org.springframework.beans.BeanUtils;
import org.springframework.core.ResolvableType;
import org.springframework.util.ReflectionUtils;

public final class DiffTools {

    public enum DiffType {
        ADD, DELETE, UPDATE
    }

    private static final Map<Class<?>, ValueFormatter<Object>> FORMATTERS = loadFormatters();

    private DiffTools() {
    }

    /**
     * ADD looks at after alone, DELETE at before alone, UPDATE at both.
     */
    public static String diff(Object before, Object after, DiffType type) {
        Object from = type == DiffType.ADD ? null : before;
        Object to = type == DiffType.DELETE ? null : after;
        Object sample = from != null ? from : to;
        if (sample == null) {
            return "";
        }
        if (BeanUtils.isSimpleValueType(sample.getClass()) || (from != null && to != null && from.getClass() != to.getClass())) {
            return format(from) + " -> " + format(to);
        }
        StringJoiner text = new StringJoiner(", ");
        for (Field field : fieldsOf(sample.getClass())) {
            Object old = from == null ? null : ReflectionUtils.getField(field, from);
            Object now = to == null ? null : ReflectionUtils.getField(field, to);
            if (!Objects.equals(old, now)) {
                text.add(field.getName() + ": " + format(old) + " -> " + format(now));
            }
        }
        return text.toString();
    }

    private static List<Field> fieldsOf(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        ReflectionUtils.doWithFields(type, field -> {
            ReflectionUtils.makeAccessible(field);
            fields.add(field);
        }, field -> !Modifier.isStatic(field.getModifiers()));
        return fields;
    }

    private static String format(Object value) {
        if (value == null) {
            return "null";
        }
        for (Map.Entry<Class<?>, ValueFormatter<Object>> entry : FORMATTERS.entrySet()) {
            if (entry.getKey().isInstance(value)) {
                return entry.getValue().format(value);
            }
        }
        return String.valueOf(value);
    }

    @SuppressWarnings("unchecked")
    private static Map<Class<?>, ValueFormatter<Object>> loadFormatters() {
        Map<Class<?>, ValueFormatter<Object>> formatters = new LinkedHashMap<>();
        for (ValueFormatter<?> formatter : ServiceLoader.load(ValueFormatter.class)) {
            Class<?> valueType = ResolvableType.forClass(formatter.getClass()).as(ValueFormatter.class).resolveGeneric(0);
            formatters.put(valueType == null ? Object.class : valueType, (ValueFormatter<Object>) formatter);
        }
        return formatters;
    }
}

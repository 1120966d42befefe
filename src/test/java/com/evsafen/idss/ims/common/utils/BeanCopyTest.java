/*
 * BeanCopy.copySelf builds a new instance equal to its argument, and copyStrictly copies
 * properties from one bean to another. Inputs it cannot handle give null from copySelf or leave
 * the target unchanged.
 */
package com.evsafen.idss.ims.common.utils;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.ArrayList;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.junit.jupiter.api.Test;

class BeanCopyTest {

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Source {
        private String name;
        private int count;
        private String note;
    }

    @Data
    public static class Target {
        private String name;
        private Integer count;
        private String extra = "kept";
    }

    @Data
    @AllArgsConstructor
    public static class NoDefault {
        private String name;
    }

    @Test
    void copiesMatchingProperties() {
        Source source = new Source("pen", 3, "n");
        Source copy = BeanCopy.copySelf(source);
        // The copy is a distinct object with equal property values.
        assertThat(copy).isEqualTo(source).isNotSameAs(source);

        Target target = new Target();
        BeanCopy.copyStrictly(source, target);
        assertThat(target.getName()).isEqualTo("pen");
        // count is int in Source but Integer in Target, so it is not copied: only properties with
        // matching types are.
        assertThat(target.getCount()).isNull();
        // A property missing from the source keeps the target's own initial value.
        assertThat(target.getExtra()).isEqualTo("kept");
    }

    @Test
    void unsupportedInputsGiveNullOrNothing() {
        // An ArrayList, a class without a no-argument constructor and null all give null.
        assertThat(BeanCopy.copySelf(new ArrayList<>())).isNull();
        assertThat(BeanCopy.copySelf(new NoDefault("x"))).isNull();
        assertThat(BeanCopy.copySelf((Source) null)).isNull();
        Target target = new Target();
        // Copying from a list leaves the target's properties untouched.
        BeanCopy.copyStrictly(new ArrayList<>(), target);
        assertThat(target.getName()).isNull();
    }
}

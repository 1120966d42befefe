// Stand-in for the platform's diff value formatter type (outside code that cannot be had):
// implementations are found with java.util.ServiceLoader and format values of their type.
package com.evsafen.bach.root.api.diff.formatter;

public interface ValueFormatter<T> {
    String format(T value);
}

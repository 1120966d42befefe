/*
 * Contract for enums that expose an integer code, display text and a name.
 */
package com.evsafen.idss.ims.common.enums;

public interface EnumTrait {
    int getCode();

    String getText();

    String getName();
}

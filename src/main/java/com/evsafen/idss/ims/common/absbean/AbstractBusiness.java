/*
 * Declares an empty abstract class with no fields or methods, so subclasses inherit only the type.
 */
package com.evsafen.idss.ims.common.absbean;

public abstract class AbstractBusiness {

}

/*
 * Abstract base class that holds only a private static SLF4J logger, which subclasses cannot reach
 * because it is private.
 */
package com.evsafen.idss.ims.common.absbean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractController {
    private static final Logger log = LoggerFactory.getLogger(AbstractController.class);
}

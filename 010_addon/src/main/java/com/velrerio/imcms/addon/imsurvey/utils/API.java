/*
 * Defines two plain enum constants with no fields or methods.
 */
package com.velrerio.imcms.addon.imsurvey.utils;

public enum API {
    SCRIVE, ONEFLOW;
}

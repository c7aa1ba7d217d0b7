/*
 * Enumerates the sources a crop definition can come from.
 */
package com.belrivik.crop;

public enum CropOrigin {
    API,
    JSON,
    DISCOVERY,
    CUSTOM
}

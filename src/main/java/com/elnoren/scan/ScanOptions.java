/*
 * Carries scan settings into ScanActivity as the serializable intent extra "options".
 */
package com.elnoren.scan;

import java.io.Serializable;

/**
 * How {@link ScanActivity} scans: with {@code enabled}, the flash button and zoom gestures of the
 * finder are on.
 */
public class ScanOptions implements Serializable {
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public static class Builder {
        private final ScanOptions options = new ScanOptions();

        /**
         * Changes the one instance the builder holds, so build() always returns that same object.
         */
        public Builder setEnabled(boolean enabled) {
            options.enabled = enabled;
            return this;
        }

        public ScanOptions build() {
            return options;
        }
    }
}

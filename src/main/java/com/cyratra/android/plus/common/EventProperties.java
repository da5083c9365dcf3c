/*
 * Immutable base for analytics event data, filled in through a builder that subclasses extend. A
 * subclass pairs itself with a Builder subclass whose type parameter is that builder, so every
 * setter returns the subclass type and can be chained, and the subclass constructor hands the
 * finished builder to this constructor. The builder requires only the event name and the implicit
 * flag; every other field stays null until its setter is called.
 */
package com.cyratra.android.plus.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class EventProperties {
    @Nullable
    private final String error;
    private final String errorMessage;
    @NonNull
    private final String eventName; // Name of event
    @Nullable
    private final String exceptionMessage;
    @Nullable
    private final String exceptionStackTrace;
    private final boolean isImplicitEvent;
    /**
     * Boxed Boolean, so the builder's null default stays distinct from an explicit false; the same
     * holds for the next field.
     */
    private final Boolean isBlocked;
    private final Boolean isDeviceLocked;

    /**
     * Copies each builder field once; setter calls made on the builder afterwards do not reach
     * this object.
     */
    public EventProperties(Builder<?> builder) {
        eventName = builder.eventName;
        error = builder.error;
        isImplicitEvent = builder.isImplicitEvent;
        isBlocked = builder.isBlocked;
        isDeviceLocked = builder.isDeviceLocked;
        exceptionMessage = builder.exceptionMessage;
        exceptionStackTrace = builder.exceptionStackTrace;
        errorMessage = builder.errorMessage;
    }

    @Nullable
    public String getError() {
        return error;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @NonNull
    public String getEventName() {
        return eventName;
    }

    @Nullable
    public String getExceptionMessage() {
        return exceptionMessage;
    }

    @Nullable
    public String getExceptionStackTrace() {
        return exceptionStackTrace;
    }

    @Nullable
    public Boolean isBlocked() {
        return isBlocked;
    }

    public Boolean isDeviceLocked() {
        return isDeviceLocked;
    }

    public boolean isImplicitEvent() {
        return isImplicitEvent;
    }

    /**
     * Self-bounded type parameter: a subclass builder declared as Builder<ThatBuilder> gets its
     * own type back from every setter.
     */
    public abstract static class Builder<T extends Builder<T>> {
        private String error = null;
        private String errorMessage = null;
        private String eventName; // Name of event
        private String exceptionMessage = null;
        private String exceptionStackTrace = null;
        private boolean isImplicitEvent;
        private Boolean isBlocked = null;
        private Boolean isDeviceLocked = null;

        public Builder(String eventName, boolean isImplicitEvent) {
            this.eventName = eventName;
            this.isImplicitEvent = isImplicitEvent;
        }

        public T setError(String error) {
            this.error = error;
            // Unchecked cast; it holds only when T is the concrete builder class itself, as the
            // bound expects.
            return (T) this;
        }

        public T setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
            return (T) this;
        }

        /**
         * Replaces the name given to the constructor.
         */
        public T setEventName(String eventName) {
            this.eventName = eventName;
            return (T) this;
        }

        public T setExceptionMessage(String exceptionMessage) {
            this.exceptionMessage = exceptionMessage;
            return (T) this;
        }

        public T setExceptionStackTrace(String exceptionStackTrace) {
            this.exceptionStackTrace = exceptionStackTrace;
            return (T) this;
        }

        public T setIsBlocked(Boolean isBlocked) {
            this.isBlocked = isBlocked;
            return (T) this;
        }

        public T setIsDeviceLocked(Boolean isDeviceLocked) {
            this.isDeviceLocked = isDeviceLocked;
            return (T) this;
        }

        /**
         * Overrides the flag passed to the constructor.
         */
        public T setIsImplicitEvent(boolean isImplicitEvent) {
            this.isImplicitEvent = isImplicitEvent;
            return (T) this;
        }
    }
}

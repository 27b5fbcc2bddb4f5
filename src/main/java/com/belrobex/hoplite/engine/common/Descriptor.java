/*
 * Holds a payload object with a name and a description, which the getters hand back, failing when
 * either is missing.
 */
package com.belrobex.hoplite.engine.common;

public class Descriptor {
    static final String VOWELS = "aeiou";
    Object payload;
    CharSequence name;
    CharSequence description;

    protected Descriptor() {
    }

    public Descriptor(Object payload, CharSequence name, CharSequence description) {
        this.payload = payload;
        this.name = name;
        this.description = description;
    }

    /**
     * Throws IllegalStateException when no description was given, for example after the protected
     * no-argument constructor.
     */
    public CharSequence getDescription() {
        if (description == null)
            throw new IllegalStateException("field 'desc' should never be null");
        return description;
    }

    /**
     * Returns the stored name as is, and throws IllegalStateException when the name is null.
     */
    public CharSequence getName(boolean upper, int number) {
        if (name == null)
            throw new IllegalStateException("field 'name' should never be null");
        return name;
    }
}

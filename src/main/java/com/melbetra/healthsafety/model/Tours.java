/*
 * An empty model with only a no-argument constructor, holding no data.
 */
package com.melbetra.healthsafety.model;

public class Tours {

    public Tours() {

    }
}

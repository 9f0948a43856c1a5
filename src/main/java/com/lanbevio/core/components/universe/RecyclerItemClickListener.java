/*
 * Holds only an empty nested listener interface that declares no methods.
 */
package com.lanbevio.core.components.universe;

public class RecyclerItemClickListener {

    public interface OnItemClickListener {
    }
}

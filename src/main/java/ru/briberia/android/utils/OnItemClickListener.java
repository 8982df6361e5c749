/*
 * Callback that receives the data item bound to a clicked element.
 */
package ru.briberia.android.utils;

public interface OnItemClickListener<T> {

    void onClick(T data);

}

/*
 * Stand-in for materialscrollbar's ICustomAdapter (com.turingtechnologies.materialscrollbar), which
 * no registry serves: an adapter that names the element the scroll bar's thumb points at.
 */
package com.turingtechnologies.materialscrollbar;

public interface ICustomAdapter {
    String getCustomStringForElement(int element);
}

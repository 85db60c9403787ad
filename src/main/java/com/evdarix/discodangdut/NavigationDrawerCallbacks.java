/*
 * Callback a host activity implements to learn the position of the chosen drawer row.
 */
package com.evdarix.discodangdut;

public interface NavigationDrawerCallbacks {
    void onNavigationDrawerItemSelected(int position);
}

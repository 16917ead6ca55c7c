// Stand-in for SwipyRefreshLayout's direction enum (not served by any registry): which edge was pulled.
package com.orangegangsters.github.swipyrefreshlayout.library;

public enum SwipyRefreshLayoutDirection {
    TOP,
    BOTTOM
}

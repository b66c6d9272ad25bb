package com.github.aakira.expandablelayout;

/**
 * Stand-in for the expandable-layout library's listener (not served), under the obfuscated name its
 * callers use. ExpandableRelativeLayout calls a() before a toggle, then c() once open or d() once
 * closed, then b() after it.
 */
public interface a_2 {
    void a();

    void b();

    void c();

    void d();
}

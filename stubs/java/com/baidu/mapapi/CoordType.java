// Stand-in for the Baidu map SDK (com.baidu.mapapi; not on any registry, and a native map renderer):
// the coordinate systems SDKInitializer accepts.
package com.baidu.mapapi;

public enum CoordType {
    BD09LL
}

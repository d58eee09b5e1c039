// Stand-in for the Baidu route search SDK (com.baidu.mapapi.search; not on any registry, and it asks a route server):
// the error code every result carries.
package com.baidu.mapapi.search.core;

public class SearchResult {
    public ERRORNO error;

    public enum ERRORNO {
        NO_ERROR,
        AMBIGUOUS_ROURE_ADDR
    }
}

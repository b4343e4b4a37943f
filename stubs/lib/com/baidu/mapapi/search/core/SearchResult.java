package com.baidu.mapapi.search.core;

/** Stand-in for the Baidu SDK search result base: the error code of an answer. */
public class SearchResult {
    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}

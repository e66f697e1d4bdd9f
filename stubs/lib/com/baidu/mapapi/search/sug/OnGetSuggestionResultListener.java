// Stand-in for com.baidu.mapapi.search.sug.OnGetSuggestionResultListener of the Baidu Search SDK
// (not served, JNI-backed).
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
    void onGetSuggestionResult(SuggestionResult result);
}

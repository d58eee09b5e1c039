// Stand-in for the Baidu navigation SDK (com.baidu.navisdk; not on any registry, and a native navigation engine):
// only the type of BaiduNaviManager.init's TTS player argument (the app passes null).
package com.baidu.navisdk.adapter;

public interface BNOuterTTSPlayerCallback {
}

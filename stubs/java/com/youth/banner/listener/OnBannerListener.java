// Stand-in for youth banner (com.youth.banner:banner 1.4.x), which no registry serves (not on Maven Central).
package com.youth.banner.listener;

public interface OnBannerListener {

    void OnBannerClick(int position);
}

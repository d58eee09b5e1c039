// Stand-in for youth banner (com.youth.banner:banner 1.4.x), which no registry serves (not on Maven
// Central): only the page animation the app picks.
package com.youth.banner;

import android.support.v4.view.ViewPager;

import com.youth.banner.transformer.DepthPageTransformer;

public class Transformer {

    public static Class<? extends ViewPager.PageTransformer> DepthPage = DepthPageTransformer.class;
}

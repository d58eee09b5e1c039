/*
 * Self-contained image carousel. setImages stores the sources, and start builds one ImageView per
 * source through the ImageLoader, installs an adapter over those views and starts the timer.
 * Auto-play is a single Runnable posted on the view's Handler that advances one page and reposts
 * itself. Every restart first removes the pending copy, so at most one is queued. A page-change
 * listener keeps the indicator text in sync.
 */
package com.callevel.tourism.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：ViewPager 显示图片，可自动轮播，右下/底部显示 "当前页/总页数" 指示器。
 * 用法同 youth banner：先设置 loader、样式等，再 setImages(...) + start()。
 */
public class Banner extends FrameLayout {

    private final ViewPager viewPager;
    private final TextView numIndicator;
    /**
     * Bound to the looper of the thread that creates the view, so playTask runs on the same thread
     * that owns the ViewPager.
     */
    private final Handler handler = new Handler();
    /**
     * Sources exactly as given to setImages; each element is passed unchanged to
     * ImageLoader.displayImage.
     */
    private final List<Object> imageUrls = new ArrayList<>();
    /**
     * Rebuilt by every start() and reused by the adapter; their count is the page count.
     */
    private final List<ImageView> imageViews = new ArrayList<>();
    private ImageLoader imageLoader;
    private OnBannerListener bannerListener;
    private int bannerStyle = 2;// 0 无指示器，其余显示数字指示器
    private boolean autoPlay = true;
    private int delayTime = 2000;

    private final Runnable playTask = new Runnable() {
        @Override
        public void run() {
            int count = imageViews.size();
            if (autoPlay && count > 1) {
                // Wraps to the first page: with 3 pages the order is 0, 1, 2, 0, and the jump back
                // to 0 is not animated because smoothScroll is next != 0.
                int next = (viewPager.getCurrentItem() + 1) % count;
                viewPager.setCurrentItem(next, next != 0);
                // The repost happens only inside this branch, so the loop stops by itself at the
                // next tick once autoPlay is off or only one page remains.
                handler.postDelayed(this, delayTime);
            }
        }
    };

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        numIndicator = new TextView(context);
        numIndicator.setTextColor(Color.WHITE);
        numIndicator.setTextSize(12);
        numIndicator.setBackgroundColor(0x66000000);
        // 4 dp in pixels, for example 12 px at density 3.0. That gives the indicator 24 by 12 px
        // padding and 24 px margins.
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        numIndicator.setPadding(padding * 2, padding, padding * 2, padding);
        numIndicator.setVisibility(GONE);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        indicatorParams.setMargins(padding * 2, padding * 2, padding * 2, padding * 2);
        addView(numIndicator, indicatorParams);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Position is zero-based, so the second page shows 2/N.
                numIndicator.setText((position + 1) + "/" + imageViews.size());
            }
        });
    }

    public void setImages(List<?> urls) {
        imageUrls.clear();
        // Only copies the list; pages are not rebuilt until start() is called.
        imageUrls.addAll(urls);
    }

    /**
     * 按当前设置生成页面并开始轮播，所有设置之后最后调用。
     */
    public void start() {
        // Cancels any pending tick first, so calling start again does not leave two loops running.
        handler.removeCallbacks(playTask);
        imageViews.clear();
        for (int i = 0; i < imageUrls.size(); i++) {
            // imageLoader must be set before start() whenever there is at least one image.
            ImageView imageView = imageLoader.createImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Captured per page so that each click reports its own zero-based index.
            final int position = i;
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bannerListener != null) {
                        bannerListener.OnBannerClick(position);
                    }
                }
            });
            imageLoader.displayImage(getContext(), imageUrls.get(i), imageView);
            imageViews.add(imageView);
        }
        viewPager.setAdapter(new BannerPagerAdapter());
        numIndicator.setText("1/" + imageViews.size());
        // Shown only when bannerStyle is non-zero and there are at least two pages.
        numIndicator.setVisibility(bannerStyle != 0 && imageViews.size() > 1 ? VISIBLE : GONE);
        startAutoPlay();
    }

    public void setBannerStyle(int bannerStyle) {
        this.bannerStyle = bannerStyle;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * 切换动画，传入 PageTransformer 的类(如 Transformer.DepthPage)。
     */
    public void setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
        try {
            // newInstance needs an accessible no-argument constructor; any failure is printed and
            // the previous transformer stays in place.
            viewPager.setPageTransformer(true, transformer.newInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Read on every tick, so turning it off stops the loop without a restart. Turning it back on
     * takes effect only after start(), a touch release or re-attaching.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Milliseconds between pages. It is read at each post, so a change applies from the next
     * scheduled page.
     */
    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    /**
     * 指示器位置：5 左，6 中，7 右(同 youth banner 的 BannerConfig)。
     */
    public void setIndicatorGravity(int type) {
        // Any value other than 5 or 7 centres the indicator; it always stays on the bottom edge.
        int horizontal = type == 5 ? Gravity.LEFT : type == 7 ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
        LayoutParams params = (LayoutParams) numIndicator.getLayoutParams();
        params.gravity = Gravity.BOTTOM | horizontal;
        numIndicator.setLayoutParams(params);
    }

    public void setOnBannerListener(OnBannerListener listener) {
        this.bannerListener = listener;
    }

    private void startAutoPlay() {
        handler.removeCallbacks(playTask);
        // No timer for zero or one image, since there is no other page to move to.
        if (autoPlay && imageViews.size() > 1) {
            handler.postDelayed(playTask, delayTime);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 手指按住时暂停轮播，松开后重新计时
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            handler.removeCallbacks(playTask);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startAutoPlay();
        }
        // The event is still passed on, so ViewPager swipes and image clicks work as usual.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the loop whenever the view is attached to a window again.
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the pending tick keeps the Handler from running playTask, and from holding this
        // view, after it is detached.
        handler.removeCallbacks(playTask);
        super.onDetachedFromWindow();
    }

    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Hands the prebuilt view to the container; destroyItem removes it, so the same
            // instance can be added again later.
            ImageView imageView = imageViews.get(position);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}

/*
 * Loads one native self-rendered ad from the JD ad SDK and renders it into a caller-supplied
 * ViewHolder. toLoadAd builds a slot and attaches a listener whose onLoadSuccess keeps the first
 * material item. toShowAd then fills in the title, description and source, puts either a muted
 * video player or the first image into the holder's media view, and adds an interaction overlay.
 * It then hands the clickable and closable views to mJadNative with callbacks that report click,
 * close and exposure. Video events go to mJadNative.n() in whole seconds, and playback follows
 * activity lifecycle and container visibility until the video completes.
 */
package com.kc.openset.advertisers.jd;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jd.ad.sdk.dl.model.JADSlot;
import com.kc.openset.ad.base.ViewHolderManager;
import com.kc.openset.ad.base.bridge.BaseNativeViewBridge;
import com.kc.openset.ad.base.bridge.LossAdData;
import com.kc.openset.ad.base.bridge.WinAdData;
import com.kc.openset.ad.base.bridge.utils.ImgLoadUtilsBridge;
import com.kc.openset.ad.base.bridge.utils.LogUtilsBridge;
import com.kc.openset.ad.base.bridge.utils.ScreenUtilBridge;
import com.kc.openset.sdk.apiad.tools.ApiVideoPlayer;

import java.util.ArrayList;
import java.util.List;

import ne.b_2;
import ne.c_2;
import ne.e_2;

import xa.a_2;

public final class JDNativeViewAdapter extends BaseNativeViewBridge {

    private static final String TAG = "JDNativeViewAdapter";

    private static final String FRONT = "JD";

    private static final String ADVERTISERS = "jingdong";

    /**
     * 视频播放控件
     */
    private ApiVideoPlayer mVideoPlayer;

    /**
     * 视频时长
     */
    private long mVideoTotalDuration;

    /**
     * 视频播放是否静音
     */
    private boolean mIsMute = true;

    /**
     * 视频播放是否播完了
     */
    private boolean mIsVideoComplete = false;

    /**
     * Holder from the latest toShowAd call; the SDK callbacks read its container view and accept
     * it being null.
     */
    private ViewHolderManager.ViewHolder mViewHolder;

    /**
     * 页面是否处于不可见状态
     */
    private boolean mPageIsPaused = false;

    /**
     * Created on each toLoadAd call. isUsable and getEcpm need it to be non-null, and destroyAd
     * sets it back to null.
     */
    private ne.a_2 mJadNative;

    /**
     * First item of the list read from mJadNative.i() on load success. Until then it is null, so
     * the title and user-name getters return an empty string and createNativeAd does nothing.
     */
    private a_2 mJadMaterialData;

    @Override
    public void toLoadAd() {
        // The slot width is the screen width in dp, and the height is that width divided by 1.5,
        // truncated to int; a 360 dp screen gives 360 by 240.
        float viewWidth = ScreenUtilBridge.getScreenWidthByDp(getContext());
        //长宽比是1.5是固定写死的
        JADSlot slot = new JADSlot.e_2()
                .y(getPosId())
                .s(viewWidth, (int) (viewWidth / 1.5f))
                .p(2)
                .o();
        mJadNative = new ne.a_2(slot);
        // The listener is attached right after construction, so its onLoadSuccess reads the list
        // from this new instance.
        mJadNative.r(createAndSetAdLoadListener());
    }

    @Override
    public void toShowAd(Activity activity, ViewHolderManager.ViewHolder holder) {
        createNativeAd(activity, holder);
    }

    @Override
    public boolean isUsable() {
        // Usable only while an ad object exists and the time since getStartCacheTime, measured
        // with elapsedRealtime, is below getDefaultCacheTime.
        return mJadNative != null && SystemClock.elapsedRealtime() - getStartCacheTime() < getDefaultCacheTime();
    }

    @Override
    public int getEcpm() {
        // An exception while reading the price is logged with code 70035 and replaced by the
        // exception default price. A missing ad object is logged with 70043 and gets a separate
        // default.
        if (mJadNative != null) {
            try {
                return mJadNative.m().getPrice();
            } catch (Exception e) {
                requestErrorLogUpLoad(String.valueOf(70035), "价格返回异常，异常信息=" + e.getMessage());
                return getExceptionBidDefaultPrice();
            }
        }
        requestErrorLogUpLoad(String.valueOf(70043), "价格获取异常，广告对象为空");
        return getAdObjIsNullBidDefaultPrice();
    }

    @Override
    public String getRawEcpm() {
        // Returns the price as text, or null when no ad object has been loaded.
        if (mJadNative != null) {
            return String.valueOf(mJadNative.m().getPrice());
        }
        return null;
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public void destroyAd() {
        // Dropping the reference after h makes isUsable and getEcpm treat the ad as gone. A video
        // player created for a video ad is destroyed as well.
        if (mJadNative != null) {
            mJadNative.h();
            mJadNative = null;
        }

        if (mVideoPlayer != null) {
            mVideoPlayer.destroy();
        }
    }

    @Override
    public String getAdFront() {
        return FRONT;
    }

    @Override
    public String getAdTitle() {
        if (mJadMaterialData == null) return "";
        return mJadMaterialData.getTitle();
    }

    @Override
    public String getAdUserName() {
        if (mJadMaterialData == null) return "";
        return mJadMaterialData.getDescription();
    }

    @Override
    public String getParentAdId() {
        return "jd_native_view";
    }

    @Override
    public String getAdvertisers() {
        return ADVERTISERS;
    }

    @Override
    public void bidSuccess(LossAdData lossAdData) {
        // Bid results are only logged here; no win or loss notice goes to the SDK.
        log("京东广告竞价成功，无需上报 = " + getPrice());
    }

    @Override
    public void bidFail(WinAdData winAdData, boolean isSyncDsp) {
        log("京东广告竞价失败，无需上报，竞胜方= " + winAdData.getAdvertisers() + ", " + winAdData.getPrice());
    }

    /**
     * Success is reported only when the SDK returns a non-empty list whose first item is non-null;
     * otherwise a 70020 failure is raised. This guarantees mJadMaterialData is set before
     * doAdLoadSuccess runs.
     */
    private c_2 createAndSetAdLoadListener() {
        return new c_2() {
            @Override
            public void onLoadFailure(int errCode, String msg) {
                log("onLoadFailure: " + errCode + ", " + msg);
                doAdLoadFailed(String.valueOf(errCode), msg);
            }

            @Override
            public void onLoadSuccess() {
                List<a_2> dataList = mJadNative.i();
                if (dataList == null || dataList.isEmpty()) {
                    doAdLoadFailed(String.valueOf(70020),
                            "京东信息流自渲染广告加载成功，但是返回对象为空。list=" + dataList);
                    return;
                }

                mJadMaterialData = dataList.get(0);

                if (mJadMaterialData == null) {
                    doAdLoadFailed(String.valueOf(70020),
                            "京东信息流自渲染广告加载成功，但返回素材为空。");
                    return;
                }

                doAdLoadSuccess();
            }
        };
    }

    /**
     * Does nothing unless both a holder and loaded material exist. The steps run in this order:
     * text and default bitmaps first, then the media area, then the overlay. Only after that are
     * the view lists passed to mJadNative.u, so the registered views already hold their content.
     * viewLoadToShow runs last, with the same container.
     */
    private void createNativeAd(final Activity activity, ViewHolderManager.ViewHolder holder) {
        mViewHolder = holder;
        if (mViewHolder == null) return;
        if (mJadMaterialData == null) return;

        // 广告模板信息
        String title = mJadMaterialData.getTitle();//广告标题
        String desc = mJadMaterialData.getDescription();//广告描述
        List<String> imgUrlList = mJadMaterialData.getImageUrls();//图片url
        String source = mJadMaterialData.h(); // 广告来源
        int adType = mJadMaterialData.g();   // 广告类型
        String videoUrl = mJadMaterialData.getVideoUrl(); // 视频链接

        mViewHolder.setTitle(title);
        mViewHolder.setContent(desc);
        mViewHolder.setSource(source);
        // The act view and the app-info area are hidden whenever present.
        if (mViewHolder.getAct() != null) {
            mViewHolder.getAct().setVisibility(View.GONE);
        }
        mViewHolder.setAppInfoVisibility(false);

        Bitmap defaultIconBitmap = e_2.a(activity);

        Bitmap adSourceBitmap = e_2.b(activity);

        if (mViewHolder.getIconView() != null) {
            mViewHolder.getIconView().setImageBitmap(defaultIconBitmap);
        }
        if (mViewHolder.getAdSourceImg() != null) {
            mViewHolder.getAdSourceImg().setImageBitmap(adSourceBitmap);
        }

        List<View> clickableViews = new ArrayList<>();

        ViewGroup mediaView = mViewHolder.getMediaView();

        // A non-empty video URL selects video mode. The image is used only otherwise, so a
        // material with both shows the video.
        boolean videoMode = !TextUtils.isEmpty(videoUrl);
        //视频素材
        if (mediaView != null) {
            if (videoMode) {
                // Existing children are removed before the video container is added, and the whole
                // media view becomes clickable.
                mediaView.removeAllViews();
                mediaView.addView(createAndPlayerVideo(videoUrl, activity));
                clickableViews.add(mediaView);
            } else {
                //图片素材
                ImageView imageView = mViewHolder.getAdImgView(activity);
                // The image view is added even without an image URL, but it is registered as
                // clickable only when a first URL exists. In this branch mediaView is not cleared
                // first.
                if (imgUrlList != null && !imgUrlList.isEmpty()) {
                    String imgUrl = imgUrlList.get(0);
                    ImgLoadUtilsBridge.loadImage(activity, imgUrl, imageView);
                    clickableViews.add(imageView);
                }
                mediaView.addView(imageView);
            }
        }

        if (mediaView != null) {
            // Added after the media content, so the overlay is the last child and is drawn above
            // it.
            addInteraction(mediaView, activity);
        }

        List<View> closableViews = new ArrayList<>();
        // The holder's close view is the only closable view.
        closableViews.add(mViewHolder.getCloseView());

        ViewGroup containerView = (ViewGroup) mViewHolder.getContainerView();
        mJadNative.u(activity, containerView, clickableViews, closableViews, new b_2() {

            @Override
            public void onClick(View view) {
                doAdClick(mViewHolder == null ? null : mViewHolder.getContainerView());
            }

            @Override
            public void onClose(View view) {
                doAdClose(mViewHolder == null ? null : mViewHolder.getContainerView());
                if (mViewHolder != null) {
                    // Closing removes every child of the container's parent, not just the
                    // container itself.
                    ViewParent parent = mViewHolder.getContainerView().getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeAllViews();
                    }
                }
            }

            @Override
            public void onExposure() {
                doAdImp(mViewHolder == null ? null : mViewHolder.getContainerView());
            }
        });

        viewLoadToShow(containerView);
    }

    /**
     * Sizes a centered square overlay at one fifth of the media view's declared width.
     * MATCH_PARENT and WRAP_CONTENT are negative constants rather than pixels, so in those cases
     * the screen width is used instead. A 1080 px screen gives a 216 px square; a fixed width of
     * 600 gives 120.
     */
    private void updateLayoutParams(ViewGroup mediaView, Activity activity, View view) {
        FrameLayout.LayoutParams params;
        int width = mediaView.getLayoutParams().width;
        if (width == ViewGroup.LayoutParams.MATCH_PARENT || width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            width = ScreenUtilBridge.getScreenWidth(activity);
            width = width / 5;
            params = new FrameLayout.LayoutParams(width, width);
        } else {
            width = width / 5;
            params = new FrameLayout.LayoutParams(width, width);
        }
        params.gravity = Gravity.CENTER;
        view.setLayoutParams(params);
    }

    private void addInteraction(ViewGroup mediaView, Activity activity) {
        // Type 1 and type 2 each add a different view from e_2, sized by updateLayoutParams; any
        // other value adds nothing.
        int interactionType = mJadMaterialData.b();//获取交互类型
        if (interactionType == 1) {
            View interactionView = e_2.c(activity);
            updateLayoutParams(mediaView, activity, interactionView);
            mediaView.addView(interactionView);
        }
        if (interactionType == 2) {
            View interactionView = e_2.e(activity);
            updateLayoutParams(mediaView, activity, interactionView);
            mediaView.addView(interactionView);
        }
    }

    private View createAndPlayerVideo(String videoUrl, Context context) {

        // 默认宽高比是 16:9，如果是竖版视频，这里调整宽高比为 9:16
        final boolean isVerticalVideo = (mJadMaterialData.g() == 10008);

        // Its visibility-change listener, set below, drives pause and resume while the page is
        // active.
        final VisibleFrameLayout videoContainer = new VisibleFrameLayout(context);
        TextureView textureView = new TextureView(context);
        ImageView voiceIcon = new ImageView(context);

        // A width of 0 means the media view is not measured yet. Sizing is then deferred with post
        // until after layout and uses the container's visible rectangle, and it is skipped if no
        // part is visible. Otherwise the height follows isVerticalVideo: a width of 720 gives 405
        // for landscape or 1280 for vertical.
        int width = mViewHolder.getMediaView().getMeasuredWidth();
        if (width == 0) {
            videoContainer.post(() -> {
                Rect rect = new Rect();
                if (videoContainer.getLocalVisibleRect(rect)) {
                    ViewGroup.LayoutParams params = videoContainer.getLayoutParams();
                    params.width = rect.width();
                    params.height = rect.height();

                    videoContainer.setLayoutParams(params);
                }
            });
        } else {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            params.width = width;
            params.height = isVerticalVideo ? width * 16 / 9 : width * 9 / 16;

            videoContainer.setLayoutParams(params);
        }

        videoContainer.addView(textureView);
        videoContainer.addView(voiceIcon);

        videoContainer.setBackgroundColor(Color.BLACK);
        FrameLayout.LayoutParams textureLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        textureLayoutParams.gravity = Gravity.CENTER;
        textureView.setLayoutParams(textureLayoutParams);

        // The voice icon is a 20 dp square inset 5 dp from the top-left corner. It sits above the
        // texture view because it was added after it.
        int iconMargin = ScreenUtilBridge.dip2px(context, 5);
        FrameLayout.LayoutParams ivLayoutParams = new FrameLayout.LayoutParams(ScreenUtilBridge.dip2px(context, 20),
                ScreenUtilBridge.dip2px(context, 20));
        ivLayoutParams.setMargins(iconMargin, iconMargin, 0, 0);
        voiceIcon.setLayoutParams(ivLayoutParams);

        //播放前默认图片
        voiceIcon.setImageResource(R.mipmap.od_mute);
        // Hidden until onVideoStart, so the mute toggle appears only once playback has begun.
        voiceIcon.setVisibility(View.INVISIBLE);
        // Each tap flips mIsMute, passes the new value to setVolume, then switches the icon to
        // match.
        voiceIcon.setOnClickListener(v -> {
            if (mVideoPlayer == null) {
                return;
            }
            mIsMute = !mIsMute;
            mVideoPlayer.setVolume(mIsMute);
            voiceIcon.setImageResource(mIsMute ? R.mipmap.oset_jad_mute : R.mipmap.oset_jad_voiced);
        });

        // The player is stored in the field before start, so the callbacks and the visibility
        // listener can reach it.
        mVideoPlayer = new ApiVideoPlayer().init(context, textureView);
        mVideoPlayer.start(videoUrl, new ApiVideoPlayer.ADVPlayerListener() {
            @Override
            public void onVideoStart(MediaPlayer mediaPlayer, long videoDuration) {
                log("开始播放 ");
                // Recording the duration here makes mVideoTotalDuration non-zero, which the
                // visibility listener requires before it pauses or resumes.
                mVideoTotalDuration = videoDuration;

                mVideoPlayer.changeVideoSize();

                voiceIcon.setVisibility(View.VISIBLE);

                // Playback starts silent while mIsMute still holds its initial true.
                if (mIsMute) {
                    mediaPlayer.setVolume(0f, 0f);
                }

                mJadNative.n().g(1.00f);
            }

            @Override
            public void onVideoPause() {
                log("暂停播放");
                // The position in milliseconds is rounded to whole seconds before reporting, so
                // 2600 ms becomes 3.
                long playDuration = mVideoPlayer.getCurrentPosition();
                int currentTimeSec = Math.round(playDuration / 1000f);
                mJadNative.n().b(currentTimeSec);
            }

            @Override
            public void onVideoComplete() {
                log("视频播放结束");
                // Once set, onVideoPaused and onVideoResumed return early, so lifecycle and
                // visibility changes no longer touch the player.
                mIsVideoComplete = true;
                int videoDuration = Math.round(mVideoTotalDuration / 1000f);
                mJadNative.n().e(videoDuration);
            }

            @Override
            public void onVideoResume(long playDuration) {
                log("恢复播放");
                mJadNative.n().c(Math.round(playDuration / 1000f));
            }

            @Override
            public void onVideoError(String errorInfo) {
                log("视频播放错误: " + errorInfo);
                // Reports the total duration in seconds along with the player's error what and
                // extra codes.
                long videoDuration = Math.round(mVideoTotalDuration / 1000f);
                mJadNative.n().d(videoDuration,
                        mVideoPlayer.getOnErrorWhat(), mVideoPlayer.getOnErrorExtra());
            }
        });

        mJadNative.n().a();

        videoContainer.setOnViewVisibilityChangedListener(isVisibleToUser -> {
            // Visibility changes are ignored in three cases: the activity is paused, no player
            // exists, or playback has not started yet (duration still 0). This stops scrolling
            // back into view from restarting a paused page.
            if (!mPageIsPaused && mVideoPlayer != null && mVideoTotalDuration != 0) {
                if (isVisibleToUser) {
                    onVideoResumed();
                } else {
                    onVideoPaused();
                }
            }
        });

        return videoContainer;
    }

    @Override
    public void onShowActivityPaused() {
        super.onShowActivityPaused();
        // The flag is set before pausing, so a later visibility change cannot resume playback;
        // onShowActivityResumed clears it again.
        mPageIsPaused = true;
        onVideoPaused();
    }

    @Override
    public void onShowActivityResumed() {
        super.onShowActivityResumed();
        mPageIsPaused = false;
        onVideoResumed();
    }

    /**
     * Pause and resume are both no-ops after completion or when no player exists, as with image
     * ads.
     */
    private void onVideoPaused() {
        if (mIsVideoComplete) {
            return;
        }

        if (mVideoPlayer != null) {
            mVideoPlayer.pause();
        }
    }

    private void onVideoResumed() {
        if (mIsVideoComplete) {
            return;
        }
        if (mVideoPlayer != null) {
            mVideoPlayer.resume();
        }
    }


    private void log(String msg) {
        LogUtilsBridge.d(TAG, msg);
    }

}

package view;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import androidx.annotation.CallSuper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import base.BaseActivity;

import orm.AttrsHost;

import com.galrolor.clibrary.R;

import utils.ClipboardUtils;
import utils.DateUtil;
import utils.Logger;
import utils.ViewUtil;

/**
 * 视频播放组件
 * 1.网络视频加载时展示缓冲效果
 * 2.绑定映射属性<code>mappingValue</code>是视频地址<code>source</code>
 */
@SuppressWarnings("unused")
public class CPlayView extends CFrameLayout implements AttrsHost.MappingValue, TextureView.SurfaceTextureListener
{
    /**
     * 视频状态
     */
    public enum State
    {
        None, Preparing, Prepared
    }

    /**
     * 视频播放相关事件监听类
     */
    public static class PlayerListener
    {
        private CPlayView playView;

        public PlayerListener()
        {
        }

        private PlayerListener(CPlayView playView)
        {
            this.playView = playView;
        }

        /**
         * 注册监听器,保证<code>CPlayView#playerListener</code>与<code>CPlayView</code>的一致性,即一一对应
         */
        public void attach(CPlayView playView)
        {
            this.playView = playView;
        }

        /**
         * 这是播放视频的真正入口,CPlayView#start()
         */
        @CallSuper
        public void onStart()
        {
            // A null player means release() ran earlier, so a fresh player is built and the source
            // re-set instead of starting a dead instance.
            if (playView.player == null)
            {
                playView.reload();
            } else
            {
                playView.playButton.setSelected(true);
                playView.playButton.setVisibility(View.GONE);
                playView.controllerView.setVisibility(View.GONE);
                playView.hideCover();
                // State None means setSource() stored a path, or stop() stopped the player, and
                // prepare() has not run since; playback then begins from onPrepared2(), which
                // calls start() again.
                if (playView.state == State.None)//尚未准备
                {
                    playView.prepare();
                } else if (playView.state == State.Prepared && !playView.player.isPlaying())
                {
                    playView.setKeepScreenOn(true);
                    playView.player.start();
                    // Message 0 starts the once-a-second progress loop in progressHandler;
                    // onPause2() removes it.
                    playView.progressHandler.sendEmptyMessage(0);
                    //开启进度条刷新操作
                    if (playView.pendingSeek > 0)
                    {
                        playView.seekTo(playView.pendingSeek);
                    }
                    playView.getPlayerEventListener().onStart();
                }
            }
        }

        /**
         * 点击蒙层时调用
         */
        public void onStop()
        {
        }

        /**
         * 暂停播放
         */
        @CallSuper
        public void onPause2()
        {
            // Guards both a released player and a second pause, so the saved position and cover
            // frame are taken only once per pause.
            if (playView.player != null && playView.player.isPlaying())//CPlayView#release()过后player==null
            {
                playView.setKeepScreenOn(false);
                playView.playButton.setSelected(false);
                playView.player.pause();
                // Saving into both fields lets reload() restore the position through savedPosition
                // even after seekTo() has cleared pendingSeek.
                playView.pendingSeek = playView.savedPosition = playView.player.getCurrentPosition();
                playView.progressHandler.removeMessages(0);
                // The current frame becomes the cover so the paused view keeps its picture;
                // setCover(Bitmap) only shows it when the player is no longer playing, which holds
                // here.
                playView.setCover(playView.captureFrame());
                playView.getPlayerEventListener().onPause2();
                playView.playButton.setVisibility(View.VISIBLE);
                // setCover() above already made the cover visible, so this branch only sets
                // VISIBLE again.
                if (playView.showCoverOnPause)
                {
                    playView.coverView.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * 播放按钮点击(未播放时):开始播放
         */
        @CallSuper
        public void onPauseClick()
        {
            // Called when the player is not playing, so the click starts playback.
            playView.start();
        }

        /**
         * 播放按钮点击(播放中):暂停播放
         */
        @CallSuper
        public void onStartClick()
        {
            // Called while the player is playing, so the click pauses.
            playView.pause();
        }

        /**
         * 视频准备完成
         */
        @CallSuper
        public void onPrepared2()
        {
            try
            {
                //记录组件当前宽高
                playView.originalWidth = playView.getWidth();
                playView.originalHeight = playView.getHeight();
                //视频宽高在准备完成后才可获取
                playView.portrait = playView.player.getVideoWidth() < playView.player.getVideoHeight();
                playView.resizeVideo(playView.originalWidth, playView.originalHeight);
                //设置是否自动播放或者展示封面
                playView.onVideoPrepared();
                // State must become Prepared before start(), or onStart() would skip playback.
                playView.state = State.Prepared;
                playView.start();
            } catch (Exception e)
            {
                Logger.logThrowable(CPlayView.class, e);
            }
        }

        /**
         * 释放播放器
         */
        @CallSuper
        public void onRelease()
        {
            if (playView.player != null)
            {
                playView.stop();
                // stop() runs first so the screen may turn off again; reset then release frees the
                // native player, and the null marks it released for later guards.
                playView.player.reset();
                playView.player.release();
                playView.player = null;
            }
        }

        /**
         * 获取系统的缓存进度
         */
        @CallSuper
        public void onBufferingUpdate2(MediaPlayer player, int percent)
        {
            try
            {
                // If the position is unchanged since the last buffering callback while playing,
                // playback is stalled, so the loading view is shown.
                if (playView.player.isPlaying())
                {
                    playView.loadingView.setVisibility(playView.lastPosition == playView.player.getCurrentPosition() ? VISIBLE : GONE);
                    playView.lastPosition = playView.player.getCurrentPosition();
                }
                playView.loadingText.setText("" + percent);
                if (percent == 100)
                {
                    playView.loadingView.setVisibility(View.GONE);
                }
            } catch (Exception e)
            {
                Logger.logThrowable(CPlayView.class, e);
            }
        }

        /**
         * 视频播放完毕
         */
        @CallSuper
        public void onCompletion2()
        {
            try
            {
                //设置播放结束后是否自动播放或者展示封面
                playView.onVideoPrepared();
            } catch (Exception e)
            {
                Logger.logThrowable(CPlayView.class, e);
            }
        }

        /**
         * 视频大小改变时调用
         */
        public void onVideoSizeChanged2(MediaPlayer player, int width, int height)
        {
        }

        /**
         * 视频播放失败时重新加载
         */
        @CallSuper
        public boolean onError2(MediaPlayer player, int what, int extra)
        {
            // Any error rebuilds the player and restores the saved position; returning false lets
            // MediaPlayer also call the completion listener, per its documented contract.
            playView.reload();
            return false;
        }
    }

    /**
     * 视频播放组件
     */
    private MediaPlayer player;
    private CTextureView textureView;
    /**
     * 封面
     */
    private CImageView coverView;
    /**
     * 控制器布局
     */
    private View controllerView;
    /**
     * 加载资源时展示的缓冲效果
     */
    private View loadingView;
    /**
     * 缓冲时的百分比
     */
    private CTextView loadingText;
    /**
     * 暂停/开始播放按钮
     */
    private CImageView playButton;
    /**
     * 静音/恢复按钮
     */
    private CImageView volumeButton;
    /**
     * 当前播放时间
     */
    private CTextView timeText;
    /**
     * 视频总时间
     */
    private CTextView durationText;
    /**
     * 拖动
     */
    private SeekBar seekBar;
    /**
     * 全屏按钮
     */
    private CImageView screenButton;
    /**
     * 视频是否为竖屏(宽小于高)
     */
    private boolean portrait = false;
    /**
     * 全屏前的父容器
     */
    private ViewGroup originalParent;
    /**
     * {@code screenButton}全屏按钮的事件绑定对象
     */
    private Fragment fragment;
    /**
     * 全屏界面底层容器
     */
    private FrameLayout fullscreenContainer;
    /**
     * 非全屏时的宽度
     */
    private int originalWidth;
    /**
     * 非全屏时的高度
     */
    private int originalHeight;
    /**
     * 播放事件监听
     */
    private CPlayView.PlayerListener playerListener = new PlayerListener(this);
    /**
     * 播放资源路径
     */
    private String source;
    /**
     * {@code coverView}的封面路径
     */
    private String coverUrl;
    /**
     * 控制器展示方式 true则不显示控制器
     */
    private boolean controlsHidden = false;
    /**
     * 控制器显示时间 毫秒
     */
    private int controlsTimeout = 4 * 1000;
    /**
     * 控制器上一次显示时间 毫秒
     */
    private long lastTouchTime;
    /**
     * 设置资源后是否自动准备(需满足网络条件)
     */
    private boolean autoPlayInWifi = false;
    /**
     * 上次缓冲回调时的播放位置
     */
    private int lastPosition;
    /**
     * 用于切换系统UI可见性的视图
     */
    private View contentView;
    private int pendingSeek = 0;
    private int savedPosition = 0;
    private State state = State.None;
    /**
     * 暂停时是否展示{@code CPlayView#coverView}
     */
    private boolean showCoverOnPause = false;
    /**
     * 播放结束后是否重新播放
     */
    private boolean replay = false;
    /**
     * 退出全屏时恢复的返回键拦截
     */
    private BaseActivity.BackInterceptor activityCallback;

    public CPlayView(Context context)
    {
        super(context);
        initView(context, null);
    }

    public CPlayView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Refreshes time text and seek bar each second while playing; the loop stops by itself once
     * the player is paused, stopped or released.
     */
    @SuppressLint("HandlerLeak")
    private Handler progressHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                if (player == null || !player.isPlaying())
                {
                    return;
                }
                int toNext = 1000;
                int playTime = player.getCurrentPosition();
                // Positions are milliseconds; formatDuration takes seconds, e.g. 65432 ms becomes
                // 65 s.
                timeText.setText(DateUtil.formatDuration(playTime / toNext));
                // The seek bar max is the duration in milliseconds, so progress is set in the same
                // unit.
                seekBar.setProgress(playTime);
                progressHandler.sendEmptyMessageDelayed(0, toNext);
            } catch (Exception e)
            {
                Logger.logThrowable(CPlayView.class, e);
            }
        }
    };

    private CFragment.LifecycleCallback fragmentCallback = new CFragment.LifecycleCallback()
    {
        @Override
        public void onConfigurationChanged(Configuration newConfig)
        {
            super.onConfigurationChanged(newConfig);
            // The new orientation is read from the resources, not from newConfig.
            switch (getResources().getConfiguration().orientation)
            {
                case Configuration.ORIENTATION_PORTRAIT:
                {
                    exitFullscreen();
                    break;
                }
                case Configuration.ORIENTATION_LANDSCAPE:
                {
                    enterFullscreen();
                    break;
                }
            }
        }

        @Override
        public void onDestroy()
        {
            release();
        }

        @Override
        public void onPause()
        {
            pause();
        }

        @Override
        public void onResume()
        {
            // On resume in fullscreen, the back key is intercepted again so that back leaves
            // fullscreen.
            if (screenButton.isSelected())
            {
                restoreFullscreenOnResume();
            }
        }
    };

    /**
     * 按视频宽高比例为视频适配窗口大小
     */
    private void resizeVideo(int width, int height)
    {
        int videoWidth = player.getVideoWidth();
        int videoHeight = player.getVideoHeight();
        // Box ratio, e.g. 1080/608 ≈ 1.78; the video ratio below is compared against it.
        float videoScale = (float) ((width * 1.0) / height);
        float videoVisibleScale = (float) ((videoWidth * 1.0) / videoHeight);
        boolean fillHeight = false, fillWidth = false;
        if (width > height)
        {//横向
            if (!portrait && (videoVisibleScale > videoScale))
            {
                fillHeight = true;
            } else
            {
                fillWidth = true;
            }
        } else if (width < height)
        {//纵向
            if (portrait && (videoVisibleScale < videoScale))
            {
                fillWidth = true;
            } else
            {
                fillHeight = true;
            }
        } else if (portrait)
        {
            // A square box uses the video's orientation to choose the branch.
            fillWidth = true;
        } else
        {
            fillHeight = true;
        }

        ViewGroup.LayoutParams params = textureView.getLayoutParams();
        if (fillWidth)
        {
            // Height is kept and width scaled, e.g. box height 600 with a 1280x720 video gives
            // width 600/720*1280 = 1066.
            params.width = (int) (height * 1.0 / videoHeight * videoWidth);
            params.height = height;
        }
        if (fillHeight)
        {
            params.width = width;
            // Width is kept and height scaled, e.g. box width 1080 with 1280x720 gives height
            // 1080/1280*720 = 607.
            params.height = (int) (videoHeight * (width * 1.0 / videoWidth));
        }
        textureView.setLayoutParams(params);
        // The cover gets the same size as the video so the captured frame lines up with it.
        params = coverView.getLayoutParams();
        params.width = textureView.getLayoutParams().width;
        params.height = textureView.getLayoutParams().height;
        coverView.setLayoutParams(params);
    }

    private void initView(Context context, AttributeSet attrs)
    {
        if (attrs != null)
        {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CPlayView);
            autoPlayInWifi = typedArray.getBoolean(R.styleable.CPlayView_autoPlayInWifi, autoPlayInWifi);
            replay = typedArray.getBoolean(R.styleable.CPlayView_replay, replay);
            typedArray.recycle();
        }
        // The layout must be inflated and added before the findViewById calls below can find its
        // children.
        View shellView = ViewUtil.inflate(R.layout.lyo_play_view, null);
        addView(shellView);
        //播放器主体
        textureView = findViewById(R.id.trv_core_player);
        textureView.setSurfaceTextureListener(this);
        //播放视图封面
        coverView = findViewById(R.id.iv_core_cover);
        //播放中:控制器
        controllerView = findViewById(R.id.lyo_core_controller);
        //缓冲效果
        loadingView = findViewById(R.id.lyo_core_loading);
        loadingText = findViewById(R.id.tv_core_loading);
        //播放按钮
        playButton = findViewById(R.id.btn_core_play);
        setPlayClick(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // Throws after release() because player is null; the catch only logs it.
                    if (player.isPlaying())
                    {
                        playerListener.onStartClick();
                    } else
                    {
                        playerListener.onPauseClick();
                    }
                } catch (Exception e)
                {
                    Logger.logThrowable(CPlayView.class, e);
                }
            }
        });
        //声音按钮
        volumeButton = findViewById(R.id.btn_core_volume);
        volumeButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //静音/恢复声音
                try
                {
                    volumeButton.setSelected(!volumeButton.isSelected());
                    if (volumeButton.isSelected())
                    {
                        mute();
                    } else
                    {
                        unmute();
                    }
                } catch (Exception e)
                {
                    Logger.logThrowable(CPlayView.class, e);
                }
            }
        });
        //蒙层:控制器可显示
        View shade = findViewById(R.id.lyo_core_shade);
        shade.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // onStop() is called on every shade tap, even when controls are hidden.
                    playerListener.onStop();
                    //不显示控制器时返回
                    if (controlsHidden)
                    {
                        return;
                    }
                    lastTouchTime = SystemClock.uptimeMillis();
                    controllerView.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.VISIBLE);
                    //视频播放时到时隐藏控制器
                    if (isPlayingVideo())
                    {
                        postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Hides only if no later tap moved lastTouchTime (uptime, the clock
                                // postDelayed counts in); each tap posts its own check, and only
                                // the last one acts.
                                if (SystemClock.uptimeMillis() - controlsTimeout >= lastTouchTime)
                                {
                                    controllerView.setVisibility(View.GONE);
                                    playButton.setVisibility(View.GONE);
                                }
                            }
                        }, controlsTimeout);
                    }
                } catch (Exception e)
                {
                    Logger.logThrowable(CPlayView.class, e);
                }
            }
        });
        //播放时间
        timeText = findViewById(R.id.tv_core_time);
        //结束时间
        durationText = findViewById(R.id.tv_core_duration);
        //进度条
        seekBar = findViewById(R.id.skb_core_progress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b)
            {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                try
                {
                    // seekTo() ignores the drag unless the video is Prepared.
                    seekTo(seekBar.getProgress());
                } catch (Exception e)
                {
                    Logger.logThrowable(CPlayView.class, e);
                }
            }
        });
        //全屏按钮
        screenButton = findViewById(R.id.btn_core_screen);
        screenButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // Fullscreen needs a parent to detach from and a fragment for the back-key
                    // hook.
                    if (getParent() == null || fragment == null)//释放了view,getParent()返回null
                    {
                        return;
                    }
                    screenButton.setSelected(!screenButton.isSelected());
                    if (screenButton.isSelected())
                    {
                        enterFullscreen();
                    } else
                    {
                        exitFullscreen();
                    }
                } catch (Exception e)
                {
                    Logger.logThrowable(CPlayView.class, e);
                }
            }
        });
        //播放器
        initPlayer();
    }

    /**
     * Every player callback goes through playerListener, so a listener set by
     * setPlayerEventListener() receives them too.
     */
    private void initPlayer()
    {
        //播放器
        player = new MediaPlayer();
        //设置媒体流类型
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        //相应的监听
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                playerListener.onPrepared2();
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener()
        {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent)
            {
                playerListener.onBufferingUpdate2(mp, percent);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(final MediaPlayer mp)
            {
                playerListener.onCompletion2();
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener()
        {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
            {
                playerListener.onVideoSizeChanged2(mp, width, height);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                return playerListener.onError2(mp, what, extra);
            }
        });
    }

    private void reload()
    {
        if (player != null)
        {
            release();
        }
        initPlayer();
        // The new player draws into the texture the old one had.
        if (textureView.isAvailable())
            player.setSurface(new Surface(textureView.getSurfaceTexture()));
        // source is cleared first because setSource() ignores a path equal to the current one.
        String temp = source;
        source = null;
        // The new player resumes from the position saved at the last pause.
        pendingSeek = savedPosition;
        setSource(temp);
    }

    private void prepare()
    {
        try
        {
            // An empty source leaves the state at None, so a later start() calls prepare() again.
            if (TextUtils.isEmpty(source))
            {
                return;
            }
            // A player that had a source (or was stopped) takes a new one only from its idle state.
            player.reset();
            player.setDataSource(source);
            player.prepareAsync();
            //异步准备,先于onPrepared返回
            if (source.startsWith("http"))
            {
                loadingView.setVisibility(View.VISIBLE);
            }
            // Set only after prepareAsync() succeeds; if it throws, the state stays None.
            state = State.Preparing;
        } catch (Exception e)
        {
            Logger.logThrowable(CPlayView.class, e);
        }
    }

    /**
     * 控制重新播放,显示封面
     */
    private void onVideoPrepared()
    {
        // Shared by prepare and completion: it resets the seek bar max to the duration in ms and
        // the time texts to the total length.
        playButton.setSelected(false);
        //时间
        int totalTime = player.getDuration();
        seekBar.setMax(totalTime);
        seekBar.setProgress(0);
        durationText.setText(DateUtil.formatDuration(totalTime / 1000));
        timeText.setText(durationText.getText().toString());
        //自动播放或者展示封面
        if (replay)
        {
            start();
        } else
        {
            setCover(coverUrl);
            controllerView.setVisibility(controlsHidden ? GONE : VISIBLE);
        }
    }

    /**
     * Sets a back-key handler that leaves fullscreen through the screen button instead of closing
     * the screen.
     */
    private void restoreFullscreenOnResume()
    {
        if (screenButton.isSelected())
        {
            if (fragment != null && fragment.getActivity() instanceof BaseActivity)
            {
                ((BaseActivity) fragment.getActivity()).setBackInterceptor(new BaseActivity.BackInterceptor()
                {
                    @Override
                    public boolean allowBack()
                    {
                        screenButton.performClick();
                        // false tells the activity to keep the back press.
                        return false;
                    }
                });
            }
        }
    }

    /**
     * 暂停播放并保存进度
     */
    public void pause()
    {
        playerListener.onPause2();
    }

    /**
     * 设置播放位置
     */
    public void seekTo(int milliseconds)
    {
        // Seeking is skipped unless the state is Prepared and the position is not negative.
        if (state != State.Prepared || milliseconds < 0)
        {
            return;
        }
        // Clears the pending seek so onStart() does not seek again.
        pendingSeek = 0;
        player.seekTo(milliseconds);
        start();
    }

    /**
     * 开始播放
     */
    public void start()
    {
        playerListener.onStart();
    }

    public void stop()
    {
        setKeepScreenOn(false);//停止后允许熄屏
        if (player != null && player.isPlaying())
        {
            player.stop();
            // A stopped player must be prepared again before it can start.
            state = State.None;
        }
    }

    public void release()
    {
        playerListener.onRelease();
    }

    public void showCover()
    {
        // A cover is never shown over a playing video.
        if (player.isPlaying())
        {
            return;
        }
        coverView.setVisibility(VISIBLE);
    }

    public void hideCover()
    {
        coverView.setVisibility(GONE);
    }

    /**
     * 静音
     */
    public void mute()
    {
        player.setVolume(0, 0);
    }

    public int getCurrentPosition()
    {
        // Returns 0 before the video is prepared, since the player has no valid position then.
        if (state != State.Prepared)
        {
            return 0;
        }
        return player.getCurrentPosition();
    }

    @Override
    public String getMappingValue()
    {
        return source;
    }

    public CPlayView.PlayerListener getPlayerEventListener()
    {
        return playerListener;
    }

    /**
     * 有声音
     */
    public void unmute()
    {
        player.setVolume(1, 1);
    }

    /**
     * 捕获视频当前帧
     */
    public Bitmap captureFrame()
    {
        return textureView.getBitmap();
    }

    public boolean isPlayingVideo()
    {
        return state == State.Prepared && player.isPlaying();
    }

    /**
     * 进入全屏
     */
    public void enterFullscreen()
    {
        try
        {
            if (getParent() == null)
            {
                return;
            }
            originalParent = (ViewGroup) getParent();
            ViewGroup.LayoutParams originalParams = getLayoutParams();
            // The inner layout's size is recorded so exitFullscreen() can restore it.
            originalWidth = getChildAt(0).getWidth();
            originalHeight = getChildAt(0).getHeight();
            int targetWidth;
            int targetHeight;
            if (portrait)
            {
                originalParams.width = fullscreenContainer.getWidth();
                originalParams.height = fullscreenContainer.getHeight();
                targetWidth = fullscreenContainer.getWidth();
                targetHeight = fullscreenContainer.getHeight();
            } else
            {
                //横向视频旋转90度
                setRotation(90);
                originalParams.width = fullscreenContainer.getHeight();
                originalParams.height = fullscreenContainer.getWidth();
                // For a 1920x1080 container, width 1920 and height 1080 give a shift of -420 on X
                // and +420 on Y.
                setTranslationX(-(originalParams.width - originalParams.height) / 2);
                setTranslationY(-(originalParams.height - originalParams.width) / 2);
                targetWidth = fullscreenContainer.getHeight();
                targetHeight = fullscreenContainer.getWidth();
            }
            this.resizeVideo(targetWidth, targetHeight);
            setLayoutParams(originalParams);
            contentView.setSystemUiVisibility(View.INVISIBLE);
            ((ViewGroup) getParent()).removeView(this);
            fullscreenContainer.addView(this);
            restoreFullscreenOnResume();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 退出全屏
     */
    public void exitFullscreen()
    {
        try
        {
            contentView.setSystemUiVisibility(View.VISIBLE);
            ((ViewGroup) getParent()).removeView(this);
            ViewGroup.LayoutParams p = getLayoutParams();
            p.width = originalWidth;
            p.height = originalHeight;
            setLayoutParams(p);

            // Only landscape videos were rotated on entry, so only those need the rotation and
            // shift undone.
            if (!portrait)
            {
                setRotation(0);
                setTranslationX(0);
                setTranslationY(0);
            }
            this.resizeVideo(originalWidth, originalHeight);
            originalParent.addView(this);
            // Puts back the back-key handler stored in activityCallback, which replaced the
            // fullscreen handler.
            if (fragment != null && fragment.getActivity() instanceof BaseActivity)
            {
                ((BaseActivity) fragment.getActivity()).setBackInterceptor(activityCallback);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1)
    {
        try
        {
            // The player draws into the texture through this Surface; it is created each time a
            // new surface texture becomes available.
            Surface s = new Surface(surfaceTexture);
            player.setSurface(s);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture)
    {
        // false keeps the SurfaceTexture, so the view does not release it on destroy.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1)
    {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture)
    {
    }

    /**
     * 自动缓冲
     */
    public void setAutoPlayInWifi(boolean autoPlayInWifi)
    {
        this.autoPlayInWifi = autoPlayInWifi;
    }

    public void setCover(Bitmap bitmap)
    {
        coverView.setImageBitmap(bitmap);
        showCover();
    }

    public void setCover(String coverUrl)
    {
        // An empty url keeps the earlier cover, and it is not shown again.
        if (TextUtils.isEmpty(coverUrl))
        {
            return;
        }
        this.coverUrl = coverUrl;
        coverView.setImageUrl(this.coverUrl);
        showCover();
    }

    /**
     * 映射并展示对应的信息
     */
    @Override
    public void setMappingValue(String mapperValue)
    {
        setSource(mapperValue);
    }

    public void setPlayClick(OnClickListener onClickListener)
    {
        playButton.setOnClickListener(onClickListener);
    }

    /**
     * 设置全屏按钮所在的界面:全屏时视频移入其窗口的内容容器
     */
    public void setFragment(Fragment fragment)
    {
        this.fragment = fragment;
        fullscreenContainer = fragment.getActivity().findViewById(android.R.id.content);
        contentView = fragment.getActivity().getWindow().getDecorView();
    }

    public void setPlayerEventListener(PlayerListener listener)
    {
        // attach() binds the new listener to this view so its onStart() and other calls act on
        // this player.
        this.playerListener = listener;
        this.playerListener.attach(this);
    }

    /**
     * 设置播放资源,可用于切换下一文件
     */
    public void setSource(String source)
    {
        // The same source is ignored so rebinding the same value does not reset the player state.
        if (TextUtils.isEmpty(source) || source.equals(this.source))
        {
            return;
        }
        this.source = source;
        state = State.None;
        // Prepares automatically only on Wi-Fi with autoPlayInWifi on; otherwise the first start()
        // calls prepare().
        if (autoPlayInWifi && ClipboardUtils.isWifiConnected(getContext()))
        {
            prepare();
        }
    }
}

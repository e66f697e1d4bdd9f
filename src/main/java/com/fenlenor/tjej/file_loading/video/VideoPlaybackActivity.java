/*
 * Video player page. initView attaches a MediaController to the VideoView, initData sets the title
 * and path from the intent, and playback starts once the player reports it is prepared.
 */
package com.fenlenor.tjej.file_loading.video;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.hjq.toast.ToastUtils;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseInterface;

/**
 * 视频播放
 * Plays the video under "url" (an address or a local path) with "name" as the title.
 */
public class VideoPlaybackActivity extends BaseActivity implements BaseInterface {
    private VideoView mVideoView;
    private TextView mTvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_playback);
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        finishAct(findViewById(R.id.activity_video_playback_finish));
        mTvTitle = findViewById(R.id.activity_video_playback_title);
        mVideoView = findViewById(R.id.activity_video_playback_video);
        mVideoView.setMediaController(new MediaController(act));
    }

    @Override
    public void initData() {
        mTvTitle.setText(getIntent().getStringExtra("name"));
        mVideoView.setVideoPath(getIntent().getStringExtra("url"));
    }

    @Override
    public void initViewOperate() {
        // setVideoPath prepares asynchronously, so start is called from the prepared callback
        // rather than right after initData.
        mVideoView.setOnPreparedListener(mp -> mVideoView.start());
        mVideoView.setOnErrorListener((mp, what, extra) -> {
            ToastUtils.show("视频无法播放");
            // Returning true marks the error handled, so VideoView shows only this toast and not
            // its own error dialog.
            return true;
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback is stopped when the page is destroyed so the player releases its media
        // resources.
        mVideoView.stopPlayback();
    }
}

/*
 * Plays a camera's live stream in a VideoView, building the RTSP address from connection details
 * passed in the launching intent, and shows a text message in place of the video if playback
 * fails.
 */
package com.soltazo.onemap.hik;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.VideoView;

import com.soltazo.onemap.R;

/**
 * 摄像头实时视频：按传入的地址、端口、账号和通道号，用系统播放器播放摄像头的RTSP主码流
 */
public class CameraActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_act);
        setTitle(R.string.act_title_camera);

        // Missing ID and PORT extras fall back to 1 and 554, while address, user and password have
        // no default. The channel number 2 gives stream path 201. User and password are escaped
        // with Uri.encode so characters such as ':' or '@' cannot split the authority, but the
        // address is used as given.
        int id = getIntent().getIntExtra("ID", 1);
        String address = getIntent().getStringExtra("ADDRESS");
        int port = getIntent().getIntExtra("PORT", 554);
        String user = getIntent().getStringExtra("USER");
        String password = getIntent().getStringExtra("PSD");

        // 通道号 * 100 + 1 为该通道的主码流
        Uri uri = new Uri.Builder().scheme("rtsp").encodedAuthority(Uri.encode(user) + ":" + Uri.encode(password) + "@" + address + ":" + port)
                .path("/Streaming/Channels/" + (id * 100 + 1)).build();

        final TextView message = findViewById(R.id.camera_message);
        VideoView video = findViewById(R.id.camera_video);
        // Returning true marks the error as handled, so VideoView skips its own error dialog and
        // the message view is the only notice.
        video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                message.setText(R.string.msg_camera_play_fail);
                return true;
            }
        });
        video.setVideoURI(uri);
        video.start();
    }
}

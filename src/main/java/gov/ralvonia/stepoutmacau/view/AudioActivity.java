/*
 * Streams one audio url through a single MediaPlayer that onCreate builds and prepares
 * asynchronously. The prepared, completion and error callbacks and the button click all end in
 * showState, which keeps the button label in step with whether audio is playing. Every callback
 * shares the player, which lives until onDestroy releases it. A load failure, whether thrown at
 * once or reported later, shows the same toast and closes the screen.
 */
package gov.ralvonia.stepoutmacau.view;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import gov.ralvonia.stepoutmacau.R;
import gov.ralvonia.stepoutmacau.bean.Route;
import gov.ralvonia.stepoutmacau.util.LocaleManager;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * Streams a spot's audio guide ("audio" url) with a play/pause button, titled with the route name.
 * Playback pauses when the screen is left and the player is released when it is destroyed.
 */
public class AudioActivity extends RoboActivity {
    @InjectView(R.id.screen_play)
    Button play;

    @InjectView(R.id.leftImg)
    ImageView leftImg;

    @InjectView(R.id.title)
    TextView title;

    MediaPlayer player;

    /**
     * Passes only the url string and the route's name, so the screen never needs the Route itself.
     */
    public static void start(Context context, String audio, Route route) {
        Intent intent = new Intent(context, AudioActivity.class);
        intent.putExtra("audio", audio);
        intent.putExtra("title", route.name);
        context.startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the stored language so the title, labels and toasts resolve
        // in that language.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_audio);
        String name = getIntent().getStringExtra("title");
        title.setText(name);
        setTitle(name);
        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
                showState();
            }
        });

        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Playback starts by itself once buffering ends, and only then is the button enabled,
        // because start and pause are valid only on a prepared player.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                play.setEnabled(true);
                showState();
            }
        });
        // At the end of the track isPlaying is false, so showState turns the label back to play.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                showState();
            }
        });
        // Returning true marks the error as handled, which keeps MediaPlayer from also calling the
        // completion listener.
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(AudioActivity.this, R.string.screen_audio_fail, Toast.LENGTH_SHORT).show();
                finish();
                return true;
            }
        });
        try {
            player.setDataSource(getIntent().getStringExtra("audio"));
            // Returns at once; the outcome arrives later in onPrepared or onError.
            player.prepareAsync();
        } catch (IOException e) {
            Toast.makeText(this, R.string.screen_audio_fail, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void showState() {
        play.setText(player.isPlaying() ? R.string.screen_pause : R.string.screen_play);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a playing track is paused, which leaves a still-preparing player alone; the label
        // then reads play when the screen returns.
        if (player.isPlaying()) {
            player.pause();
            showState();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player's resources; no callback or handler may use it after this.
        player.release();
    }
}

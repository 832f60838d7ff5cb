/*
 * Runs the main screen, which holds the song list fragment and the play, share, edit and more
 * buttons, all acting on the shared MidiPlayer singleton. Song list callbacks turn the menu on or
 * off and push the track count into the PlaybackButtons controller. onListShown either wires the
 * buttons at once or opens the player, and the player's onCompleted callback attaches every click
 * handler. The editing flag is set by openEditor and cleared in onResume, and while it is set
 * onPause keeps the player alive. The editor's result comes back through onActivityResult as a
 * song name, which the next onResume selects.
 */
package com.valmetro.soundparty.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.TooltipCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.valmetro.soundparty.R;
import com.valmetro.soundparty.android.controls.PlaybackButtons;
import com.valmetro.soundparty.android.controls.PlaybackState;
import com.valmetro.soundparty.android.midi.MidiPlayer;
import com.valmetro.soundparty.android.shared.MessageDialog;
import com.valmetro.soundparty.android.shared.ShareDialog;
import com.valmetro.soundparty.android.shared.VersionInfo;
import com.valmetro.soundparty.android.shared.midi.PlaybackListener;
import com.valmetro.soundparty.android.shared.songlist.SongListFragment;
import com.valmetro.soundparty.android.shared.songlist.SongListListener;
import com.valmetro.soundparty.android.shared.theme.ThemeManager;
import com.valmetro.soundparty.codec.Pattern;
import com.valmetro.soundparty.codec.SongStringCodec;
import com.valmetro.soundparty.core.library.Library;
import com.valmetro.soundparty.core.library.LibraryRepository;

public class MainActivity
    extends AppCompatActivity
    implements PopupMenu.OnMenuItemClickListener,
    PlaybackState,
    MessageDialog.FragmentHost,
    PlaybackListener,
    SongListListener {

  /**
   * Assigned in each onResume rather than in onCreate, so it is null until the first onResume.
   */
  private SongListFragment songListFragment;
  /**
   * Built in onCreate; every callback and click handler goes through it to update button state.
   */
  private PlaybackButtons buttonController;
  /**
   * True from openEditor until the next onResume; while true, onPause neither stops nor destroys
   * the player.
   */
  private boolean editing;
  /**
   * Song name returned by the editor, applied once in onResume and then cleared.
   */
  private String pendingSongName;
  /**
   * Created once, 500 ms after the first onResume in which it is still null.
   */
  private WebView webView;
  /**
   * Holds the theme name returned by applyTheme in onCreate; it is empty until then.
   */
  private String themeName = "";

  @Override
  public boolean isMenuEnabled(boolean menuDisabled, boolean loading) {
    // Loading does not matter; the menu is enabled unless the song list has turned it off.
    return !menuDisabled;
  }

  @Override
  public boolean isMoreEnabled(boolean isSongLoading, int songCount) {
    // False while a song loads or when the list is empty; for example, not loading with 3 songs
    // gives true.
    return isSongLoading || songCount == 0 ? false : true;
  }

  @Override
  public boolean isSideEnabled(boolean isSongLoading, int songCount) {
    return isSongLoading || songCount == 0 ? false : true;
  }

  @Override
  public void onCountChanged(int count) {
    // Once the last song is gone, playback stops and the player's song is reset to
    // Pattern.DEFAULT.
    buttonController.setTrackCount(count);
    if (count == 0) {
      pausePlayback();
      MidiPlayer.INSTANCE.setSong(Pattern.DEFAULT);
    }
  }

  @Override
  public void onListShown(int songCount) {
    // The list is shown, so the menu is turned back on.
    buttonController.setMenuDisabled(false);
    buttonController.setTrackCount(songCount);
    // Makes onCreateOptionsMenu run again, so updateMenuItem sees the re-enabled state.
    invalidateOptionsMenu();
    // When the player already exists the buttons are wired at once; otherwise open() is started
    // and onCompleted is expected to follow through the PlaybackListener callback.
    if (MidiPlayer.INSTANCE.isCreated()) {
      onCompleted();
    } else {
      MidiPlayer.INSTANCE.open(this);
    }
  }

  @Override
  public void onSongSelected(Pattern song) {
    // Clears the loading state that onSongLoadFailed sets.
    buttonController.setLoading(false);
  }

  @Override
  public void onStorageError(String error) {
    // The menu stays disabled until onListShown turns it back on.
    buttonController.setMenuDisabled(true);
    invalidateOptionsMenu();
  }

  @Override
  public void onSongLoadFailed(String songName) {
    pausePlayback();
    // Leaves the controller loading, which isMoreEnabled and isSideEnabled treat as disabled,
    // until onSongSelected clears it.
    buttonController.setLoading(true);
  }

  @Override
  public void onStoragePromptShown() {
    buttonController.setMenuDisabled(true);
    invalidateOptionsMenu();
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    // Delete and rename act on the player's current song; duplicate takes no name and relies on
    // the fragment.
    Pattern song = MidiPlayer.INSTANCE.getSong();
    switch (item.getItemId()) {
      case R.id.action_delete:
        songListFragment.confirmDeleteSong(song.getName());
        return true;
      case R.id.action_duplicate:
        songListFragment.duplicateSong();
        return true;
      case R.id.action_rename:
        songListFragment.renameSong(song.getName());
        return true;
      default:
        // Any item not handled above is passed to onContextItemSelected.
        return super.onContextItemSelected(item);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request code 1 is the one openEditor uses; resultCode is ignored, and a result without data
    // leaves pendingSongName as it was.
    if (requestCode == 1 && data != null) {
      pendingSongName = data.getStringExtra("EXTRA_SONG_NAME");
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Runs before the theme and layout are set up; it only starts the onboarding activity on top
    // and does not stop this one from being built.
    showOnboardingIfNeeded();
    themeName = ThemeManager.INSTANCE.applyTheme(this);
    setContentView(R.layout.activity_main);
    ImageButton playButton = (ImageButton) findViewById(R.id.playButton);
    ImageButton shareButton = (ImageButton) findViewById(R.id.shareButton);
    ImageButton editButton = (ImageButton) findViewById(R.id.editButton);
    ImageButton moreButton = (ImageButton) findViewById(R.id.moreOptionsButton);
    TooltipCompat.setTooltipText(playButton, getString(R.string.play_song));
    TooltipCompat.setTooltipText(shareButton, getString(R.string.share_song));
    TooltipCompat.setTooltipText(editButton, getString(R.string.edit_song));
    TooltipCompat.setTooltipText(moreButton, getString(R.string.more_options));
    // Click listeners for these buttons are not set here; onCompleted attaches them once the
    // player is ready.
    buttonController = new PlaybackButtons(this, this, playButton, moreButton);
    buttonController.setLeftButton(shareButton, R.drawable.ic_share_white_24dp);
    buttonController.setRightButton(editButton, R.drawable.ic_mode_edit_white_24dp);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.action_bar_menu_main, menu);
    MenuItem addSong = menu.findItem(R.id.action_add_song);
    // Runs again after each invalidateOptionsMenu, so the controller can restyle both action items
    // from its current state.
    buttonController.updateMenuItem(addSong, R.drawable.ic_add_white_24dp);
    MenuItem importSong = menu.findItem(R.id.action_import_song);
    buttonController.updateMenuItem(importSong, R.drawable.ic_import_white_24dp);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_add_song:
        songListFragment.chooseLibrary();
        return true;
      case R.id.action_import_song:
        songListFragment.importFromClipboard();
        return true;
      case R.id.action_help:
        // Stops the player before leaving; onPause then pauses and destroys it, because editing is
        // false.
        MidiPlayer.INSTANCE.stop();
        startActivity(new Intent(this, HelpActivity.class));
        return true;
      case R.id.action_settings:
        MidiPlayer.INSTANCE.stop();
        startActivity(new Intent(this, SettingsActivity.class));
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Keeps the player during configuration changes such as rotation, and while the editor is
    // open.
    if (!isChangingConfigurations() && !editing) {
      pausePlayback();
      // Destroying the player here means onListShown must call open() again on return,
      // since isCreated() will then be false.
      MidiPlayer.INSTANCE.destroy();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    VersionInfo.INSTANCE.initialize(this, VersionConfig.INSTANCE);
    // themeName is the value applyTheme returned in onCreate; it is compared here to detect a
    // theme change made elsewhere.
    ThemeManager.INSTANCE.recreateIfChanged(this, themeName);
    // Cleared here so that, after returning from the editor, leaving the screen destroys the
    // player again.
    editing = false;
    songListFragment = (SongListFragment) getSupportFragmentManager().findFragmentById(R.id.songListFragment);
    songListFragment.setCallbacks(this);
    // A new repository is built on every resume, binding the fragment, the player and the library
    // together.
    LibraryRepository library =
        new LibraryRepository(
            songListFragment,
            MidiPlayer.INSTANCE,
            Library.INSTANCE);
    songListFragment.setSongLibrary(library);
    // The editor's song is selected once and then dropped, so later resumes do not select it
    // again.
    if (pendingSongName != null) {
      songListFragment.setSelectedSong(pendingSongName);
      pendingSongName = null;
    }
    // The basic version caps the list at a resource integer; otherwise Integer.MAX_VALUE removes
    // any practical limit.
    if (VersionInfo.INSTANCE.isBasic()) {
      songListFragment.setSongLimit(getResources().getInteger(R.integer.basic_version_song_limit));
    } else {
      songListFragment.setSongLimit(Integer.MAX_VALUE);
    }
    if (webView == null) {
      // The handler posts to the main thread, so the WebView is built there half a second after
      // resume.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          webView = new WebView(MainActivity.this);
        }
      }, 500);
    }
  }

  @Override
  public void onCompleted() {
    // Can run on every onListShown; setOnClickListener replaces the earlier listener, so repeat
    // calls do not stack handlers.
    findViewById(R.id.shareButton).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Pattern song = MidiPlayer.INSTANCE.getSong();
        String subject = getString(R.string.soundparty_song);
        String name = song.getName();
        SongStringCodec codec = new SongStringCodec(Library.INSTANCE);
        // Turns the current song into text with a codec backed by the shared Library, then hands
        // the subject, name and text to the share dialog.
        String data = codec.format(song);
        ShareDialog.show(getSupportFragmentManager(), subject, name, data);
      }
    });
    findViewById(R.id.editButton).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        openEditor();
      }
    });
    findViewById(R.id.moreOptionsButton).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        PopupMenu popup = new PopupMenu(MainActivity.this, view);
        popup.setOnMenuItemClickListener(MainActivity.this);
        popup.inflate(R.menu.more_options_menu_main);
        popup.show();
      }
    });
    buttonController.setPlayClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Toggles on the player's real state, not the icon, so a stale icon cannot leave it in the
        // wrong mode.
        if (MidiPlayer.INSTANCE.isPlaying()) {
          pausePlayback();
        } else {
          startPlayback();
        }
      }
    });
    // Brings the play icon in line with the player, for example after returning with playback
    // still running.
    buttonController.setPlaying(MidiPlayer.INSTANCE.isPlaying());
  }

  private void showOnboardingIfNeeded() {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    String key = getString(R.string.onboarded_key);
    // The flag is stored before onboarding starts, so it shows at most once, even if the user
    // skips it.
    if (!prefs.getBoolean(key, false)) {
      SharedPreferences.Editor editor = prefs.edit();
      editor.putBoolean(key, true);
      editor.apply();
      startActivity(new Intent(this, OnboardActivity.class));
    }
  }

  private void openEditor() {
    editing = true;
    Intent intent = new Intent(this, EditActivity.class);
    // The editor gets the player's current song name and reports back through onActivityResult
    // with request code 1.
    intent.putExtra("EXTRA_SONG_NAME", MidiPlayer.INSTANCE.getSong().getName());
    startActivityForResult(intent, 1);
  }

  private void pausePlayback() {
    // The player may have been destroyed in onPause; the guard skips the call, but the button is
    // still set to not playing.
    if (MidiPlayer.INSTANCE.isCreated()) {
      MidiPlayer.INSTANCE.stop();
    }
    buttonController.setPlaying(false);
  }

  private void startPlayback() {
    // As in pausePlayback, the icon shows playing even when the player is not yet created.
    if (MidiPlayer.INSTANCE.isCreated()) {
      MidiPlayer.INSTANCE.start();
    }
    buttonController.setPlaying(true);
  }
}

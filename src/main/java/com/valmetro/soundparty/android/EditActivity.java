/*
 * Screen for editing one song: it shows the song's chord, tempo and voices in a list backed by the
 * shared MidiPlayer and Library, and lets the user play, step between songs and change sounds
 * through dialogs. Startup runs onCreate, which builds the control bar and reads the song name
 * from the intent. Then onResume checks the storage permission and calls setUpStorage, which sets
 * the library storage and either calls onCompleted at once or opens the player. onCompleted wires
 * the list and buttons and loads the song. Dialog results come back through the host callbacks,
 * which change the player and refresh the voice adapter. onPause saves voice state and releases
 * the player unless the screen is only being recreated or left through back or home.
 */
package com.valmetro.soundparty.android;

import android.Manifest.permission;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.TooltipCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valmetro.soundparty.R;
import com.valmetro.soundparty.android.controls.PlaybackButtons;
import com.valmetro.soundparty.android.controls.PlaybackState;
import com.valmetro.soundparty.android.dialogs.ExploreDialog;
import com.valmetro.soundparty.android.dialogs.OrganizeDialog;
import com.valmetro.soundparty.android.dialogs.SoundSetDialog;
import com.valmetro.soundparty.android.dialogs.StartPlayerDialog;
import com.valmetro.soundparty.android.dialogs.TempoDialog;
import com.valmetro.soundparty.android.dialogs.ThemeDialog;
import com.valmetro.soundparty.android.dialogs.VoiceDialog;
import com.valmetro.soundparty.android.dialogs.VoiceListAdapter;
import com.valmetro.soundparty.android.dialogs.VoiceStateStorage;
import com.valmetro.soundparty.android.midi.MidiPlayer;
import com.valmetro.soundparty.android.shared.VersionInfo;
import com.valmetro.soundparty.android.shared.errors.LoadErrorReporter;
import com.valmetro.soundparty.android.shared.midi.PlaybackListener;
import com.valmetro.soundparty.android.shared.storage.FileSongStore;
import com.valmetro.soundparty.android.shared.theme.ThemeManager;
import com.valmetro.soundparty.codec.Chord;
import com.valmetro.soundparty.codec.Pattern;
import com.valmetro.soundparty.core.library.Library;
import com.valmetro.soundparty.metronome.Tempo;
import com.valmetro.soundparty.model.Instrument;
import com.valmetro.soundparty.library.store.SongStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class EditActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener, ThemeDialog.Host, TempoDialog.Host, VoiceDialog.Host,
        ExploreDialog.Host, OrganizeDialog.Host, SoundSetDialog.SoundSelectionHost, StartPlayerDialog.PlayerDialogHost,
        PlaybackState, PlaybackListener {

    // Only the first resume asks for the storage permission.
    private static boolean storagePermissionRequested;

    // UI-related properties
    private LoadErrorReporter songValidator;
    /**
     * Created in onCompleted; loadSong and the dialog callbacks call notifyDataSetChanged on it,
     * so none of them may run before onCompleted.
     */
    private VoiceListAdapter voiceAdapter;
    /**
     * Created in onCreate and used by every later lifecycle step and callback, so onCreate must
     * run before any of them.
     */
    private PlaybackButtons controlBar;
    /**
     * Read from the intent in onCreate and replaced by the previous and next buttons. It is
     * written back to the intent in onPause and into the result in finish.
     */
    private String currentSongName;
    /**
     * Set by home and back so the following onPause keeps the player alive; onResume clears it
     * again.
     */
    private boolean leavingActivity;
    /**
     * Holds the theme applied in onCreate; onResume hands it to ThemeManager.recreateIfChanged.
     */
    private String themeName = "";

    /**
     * Replaced by every loadSong; onExplore passes it to ExploreDialog.
     */
    private Pattern currentSong;

    /**
     * Shows the voice dialog for the given voice.
     */
    private void editVoice(int index) {
        // The index is already a voice index: the list click handler in onCompleted converts the
        // row position with voiceAdapter.toVoiceIndex.
        VoiceDialog.show(this, index);
    }

    /**
     * Shows the supplied song on the screen.
     */
    private void loadSong(String songName) {
        TextView name = (TextView) findViewById(R.id.nameTextView);
        name.setText(songName);
        // The library is chosen by the loaded song: its library name is read from the Pattern and
        // passed to select.
        currentSong = Library.INSTANCE.load(songName);
        String libName = currentSong.getLibraryName();
        Library.INSTANCE.select(libName);
        // Pending changes go out before the new song is handed to the player, the same call
        // onPause makes before saving.
        MidiPlayer.INSTANCE.sendSongChanges();
        MidiPlayer.INSTANCE.setSong(currentSong);
        voiceAdapter.notifyDataSetChanged();
        // The validator is the library listener registered in setUpStorage. When it reports an
        // error for this song, the voice list is swapped for the error text.
        boolean error = songValidator.hasSongError(songName);
        if (error) {
            findViewById(R.id.voiceListView).setVisibility(View.GONE);
            TextView textView = (TextView) findViewById(R.id.songErrorTextView);
            textView.setVisibility(View.VISIBLE);
            textView.setText(songValidator.takeSongError(songName));
        } else {
            findViewById(R.id.songErrorTextView).setVisibility(View.GONE);
            findViewById(R.id.voiceListView).setVisibility(View.VISIBLE);
        }
        // A song with an error leaves the control bar in its loading state; a valid song clears
        // it.
        controlBar.setLoading(error);
        // Makes Android rebuild the options menu through onCreateOptionsMenu, so the control bar
        // updates its items again.
        this.invalidateOptionsMenu();
    }

    /*
     * Called when file access is granted, sets the library storage.
     */
    private void setUpStorage() {
        // A new validator is registered as the library listener before the reload, so errors from
        // this load are collected by it.
        songValidator = new LoadErrorReporter();
        Library.INSTANCE.setListener(songValidator);
        // Stays empty unless creating the user song store throws; the check below uses that to
        // pick which screen to show.
        String error = "";
        try {
            FileSongStore userLibrary = new FileSongStore(EditActivity.this);
            Library.INSTANCE.setStorage(userLibrary);
        } catch (IOException e) {
            error = "Storage could not be accessed [" + e.getMessage() + "]";
            // On failure the library falls back to SongStore.EMPTY. The finally block reloads
            // in both cases.
            Library.INSTANCE.setStorage(SongStore.EMPTY);
        } finally {
            Library.INSTANCE.reload();
        }
        if (error.isEmpty()) {
            findViewById(R.id.storageErrorLayout).setVisibility(View.GONE);
            findViewById(R.id.normalLayout).setVisibility(View.VISIBLE);
            // The player still exists when onPause kept it, as after a rotation or a return
            // through back or home, and onCompleted then runs at once. Otherwise the player is
            // opened with this activity passed in.
            if (MidiPlayer.INSTANCE.isCreated()) {
                onCompleted();
            } else {
                MidiPlayer.INSTANCE.open(this);
            }
            controlBar.setMenuDisabled(false);
        } else {
            findViewById(R.id.normalLayout).setVisibility(View.GONE);
            findViewById(R.id.storageErrorLayout).setVisibility(View.VISIBLE);
            // The settings button stays hidden here: setUpStorage only runs once the permission is
            // granted, so only the store itself failed.
            findViewById(R.id.takeMeToSettingsButton).setVisibility(View.GONE);
            TextView errorField = (TextView) findViewById(R.id.storageErrorTextView);
            errorField.setText(error);
            controlBar.setMenuDisabled(true);
        }
    }

    /**
     * Shows the storage error screen with a take me to settings button.
     */
    private void showStorageAccessError() {
        controlBar.setMenuDisabled(true);
        findViewById(R.id.normalLayout).setVisibility(View.GONE);
        findViewById(R.id.storageErrorLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.takeMeToSettingsButton).setVisibility(View.VISIBLE);
        TextView errorField = (TextView) findViewById(R.id.storageErrorTextView);
        String error = getString(R.string.access_to_storage_is_needed);
        errorField.setText(error);
        Button toSettings = (Button) findViewById(R.id.takeMeToSettingsButton);
        toSettings.setText(R.string.take_me_to_settings);
        findViewById(R.id.takeMeToSettingsButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens this app's details page in the system settings; FLAG_ACTIVITY_NEW_TASK
                // starts it in its own task.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", EditActivity.this.getPackageName(), null));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // resolveActivity checks for a handler first, and a successful start returns
                // early. No handler or an ActivityNotFoundException both fall through to the
                // toast.
                if (intent.resolveActivity(EditActivity.this.getPackageManager()) != null) {
                    try {
                        EditActivity.this.startActivity(intent);
                        return;
                    } catch (ActivityNotFoundException e) {
                        // Snap, no Settings for this activity.
                    }
                }
                Toast.makeText(EditActivity.this, R.string.unable_to_open_settings, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Stops the player and sets the play button.
     */
    private void stopPlayer() {
        // Only the player call is guarded; the control bar is updated whether or not the player
        // exists.
        if (MidiPlayer.INSTANCE.isCreated()) {
            MidiPlayer.INSTANCE.stop();
        }
        controlBar.setPlaying(false);
    }

    /**
     * Starts the player and sets the play button.
     */
    private void startPlayer() {
        // As in stopPlayer, the button shows playing even when no player has been created yet.
        if (MidiPlayer.INSTANCE.isCreated()) {
            MidiPlayer.INSTANCE.start();
        }
        controlBar.setPlaying(true);
    }

    /**
     * Lets the user pick one of the chords of the current library.
     */
    private void pickChord() {
        // Collects every chord name of the current library and passes them to ThemeDialog, with
        // the playing song's chord as the current choice.
        String current = MidiPlayer.INSTANCE.getSong().getChord().getName();
        List<String> names = new LinkedList<>();
        for (Chord chord : Library.INSTANCE.getCurrent().getChords()) {
            String name = chord.getName();
            names.add(name);
        }
        ThemeDialog.show(this, current, names.toArray(new String[0]));
    }

    /**
     * Lets the user pick one of the tempo values.
     */
    private void pickTempo() {
        // Tempo names are listed in enum declaration order. onTempoSelected turns a name back with
        // Tempo.valueOf, which throws IllegalArgumentException for a name that is not a constant.
        String current = MidiPlayer.INSTANCE.getSong().getTempo().name();
        List<String> names = new ArrayList<>(Tempo.values().length);
        for (Tempo tempo : Tempo.values()) {
            names.add(tempo.name());
        }
        TempoDialog.show(this, current, names.toArray(new String[0]));
    }

    @Override
    public void onChordSelected(String name) {
        // The chord is looked up by name in the current library, the same library pickChord read
        // its names from.
        Chord chord = Library.INSTANCE.getCurrent().findChordByName(name);
        MidiPlayer.INSTANCE.setKeys(chord);
        voiceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onTempoSelected(String name) {
        MidiPlayer.INSTANCE.setTempo(Tempo.valueOf(name));
        voiceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSoundsSelected(Instrument[] sounds) {
        // Only voices that have a sound, that is notes, take the new one, whatever instrument they
        // have now. For example, with three sounds and only voice 1 given notes, voice 1 changes.
        // onSetAllSounds sizes the array it sends to SoundSetDialog to the voice count.
        for (int index = 0; index < sounds.length; index++) {
            if (MidiPlayer.INSTANCE.getVoice(index).hasSound()) {
                MidiPlayer.INSTANCE.setSound(index, sounds[index]);
            }
        }
        voiceAdapter.notifyDataSetChanged();
    }

    // PlaybackState implementation.
    @Override
    public boolean isMoreEnabled(boolean loading, int trackCount) {
        return !loading;
    }

    @Override
    public boolean isSideEnabled(boolean loading, int trackCount) {
        // Ignores loading and is true only from 2 upward: 1 gives false, 2 gives true.
        return trackCount > 1;
    }

    @Override
    public boolean isMenuEnabled(boolean menuDisabled, boolean loading) {
        // The menu is off when turned off, and while loading.
        return !menuDisabled && !loading;
    }

    /**
     * Sends pending song changes and saves the voice states. The player is released unless the activity is only
     * being recreated or left on purpose.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Changes are sent and voice states saved on every pause, rotations included, so
        // onCompleted can restore them in a recreated screen.
        MidiPlayer.INSTANCE.sendSongChanges();
        VoiceStateStorage.saveVoiceStates(this);
        // Keeps EXTRA_SONG_NAME in the launching intent in step with the song last shown, since
        // onCreate reads that extra.
        Intent current = getIntent();
        current.putExtra("EXTRA_SONG_NAME", currentSongName);
        // The player survives configuration changes and leaving by back or home. Any other pause
        // stops it while it still exists, then destroys it.
        if (!isChangingConfigurations() && !leavingActivity) {
            stopPlayer();
            MidiPlayer.INSTANCE.destroy();
        }
    }

    /**
     * Unmutes and unisolates all voices and returns the current song name to the caller.
     */
    @Override
    public void finish() {
        // Isolation and every mute are cleared in the shared player before the screen closes.
        MidiPlayer.INSTANCE.unisolateVoice();
        for (int i = 0; i < MidiPlayer.INSTANCE.getNumberOfVoices(); i++) {
            MidiPlayer.INSTANCE.setMuted(i, false);
        }
        Intent result = new Intent();
        result.putExtra("EXTRA_SONG_NAME", currentSongName);
        // The result code is always RESULT_CANCELED; the caller gets the song name through the
        // extra.
        setResult(RESULT_CANCELED, result);
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        VersionInfo.INSTANCE.initialize(this, VersionConfig.INSTANCE);
        // The theme check runs before any setup, using the name stored by onCreate.
        ThemeManager.INSTANCE.recreateIfChanged(this, themeName);

        // Cleared so a later pause releases the player again unless home or back set it.
        leavingActivity = false;
        // Without the storage permission, the first resume in this process asks for it with
        // request code 1, and onRequestPermissionsResult completes setup. Later resumes show the
        // settings error instead of asking again.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (!storagePermissionRequested) {
                storagePermissionRequested = true;
                android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                showStorageAccessError();
            }
        } else {
            setUpStorage();
        }

        invalidateOptionsMenu();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Organize returns at once with no list refresh. The mute, unmute and volume items break
        // out to the shared notifyDataSetChanged below, and any other id goes to
        // super.onContextItemSelected.
        switch (item.getItemId()) {
            case R.id.action_organize:
                OrganizeDialog.show(this);
                return true;
            case R.id.action_mute_all: {
                for (int i = 0; i < MidiPlayer.INSTANCE.getNumberOfVoices(); i++) {
                    MidiPlayer.INSTANCE.setMuted(i, true);
                }
                break;
            }
            case R.id.action_unmute_all: {
                for (int i = 0; i < MidiPlayer.INSTANCE.getNumberOfVoices(); i++) {
                    MidiPlayer.INSTANCE.setMuted(i, false);
                }
                break;
            }
            case R.id.action_increase_volumes: {
                // shiftVolumes gets true for the increase item and false for the decrease item.
                MidiPlayer.INSTANCE.shiftVolumes(true);
                break;
            }
            case R.id.action_decrease_volumes: {
                MidiPlayer.INSTANCE.shiftVolumes(false);
                break;
            }
            default:
                return super.onContextItemSelected(item);
        }
        voiceAdapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Refreshes the voice list after a voice has been changed.
     */
    @Override
    public void onVoiceChanged() {
        voiceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onExplore() {
        // Playback is started first if the player is idle, before the dialog opens.
        if (!MidiPlayer.INSTANCE.isPlaying()) {
            startPlayer();
        }
        ExploreDialog.show(this, currentSong);
    }

    @Override
    public void onSetAllSounds() {
        if (!MidiPlayer.INSTANCE.isPlaying()) {
            startPlayer();
        }
        // Snapshots each voice's current sound, one slot per voice, for SoundSetDialog.
        Instrument[] old = new Instrument[MidiPlayer.INSTANCE.getNumberOfVoices()];
        for (int index = 0; index < old.length; index++) {
            old[index] = MidiPlayer.INSTANCE.getSound(index);
        }
        SoundSetDialog.show(this, old);
    }

    /**
     * Called when the MIDI infrastructure has completed initialization.
     */
    @Override
    public void onCompleted() {
        // The adapter must exist before loadSong, which calls notifyDataSetChanged on it.
        voiceAdapter = new VoiceListAdapter(this);
        loadSong(currentSongName);
        ListView listView = (ListView) findViewById(R.id.voiceListView);
        listView.setAdapter(voiceAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The first two rows show the chord and the tempo, the voices follow.
                if (position == 0) {
                    pickChord();
                } else if (position == 1) {
                    pickTempo();
                } else {
                    // Rows from position 2 on are voices; the adapter maps the row position to a
                    // voice index.
                    int voiceIndex = voiceAdapter.toVoiceIndex(position);
                    editVoice(voiceIndex);
                }
            }
        });
        findViewById(R.id.previousSongButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Stepping is skipped when the library holds one song or none. The name Library
                // returns becomes currentSongName before it is loaded.
                if (Library.INSTANCE.size() > 1) {
                    currentSongName = Library.INSTANCE.previousName(currentSongName);
                    loadSong(currentSongName);
                }
            }
        });
        findViewById(R.id.nextSongButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (Library.INSTANCE.size() > 1) {
                    currentSongName = Library.INSTANCE.nextName(currentSongName);
                    loadSong(currentSongName);
                }
            }
        });
        findViewById(R.id.moreOptionsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu p = new PopupMenu(EditActivity.this, view);
                p.setOnMenuItemClickListener(EditActivity.this);
                p.inflate(R.menu.more_options_menu_edit);
                p.show();
            }
        });
        controlBar.setPlayClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The toggle follows the player's own playing state, not the button's.
                if (MidiPlayer.INSTANCE.isPlaying()) {
                    stopPlayer();
                } else {
                    startPlayer();
                }
            }
        });
        // Button state and track count are synced to the player and library, which may already be
        // playing when the player was kept through onPause.
        controlBar.setPlaying(MidiPlayer.INSTANCE.isPlaying());
        controlBar.setTrackCount(Library.INSTANCE.size());
        // Voice states saved in onPause are restored last, after the list and the song are set up.
        VoiceStateStorage.loadVoiceStates(this);
    }

    /**
     * Creates and controls UI widgets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout is inflated with it. Its name
        // is kept for the check in onResume.
        themeName = ThemeManager.INSTANCE.applyTheme(this);
        setContentView(R.layout.activity_edit);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ImageButton center = (ImageButton) findViewById(R.id.playButton);
        ImageButton left = (ImageButton) findViewById(R.id.previousSongButton);
        ImageButton right = (ImageButton) findViewById(R.id.nextSongButton);
        ImageButton menu = (ImageButton) findViewById(R.id.moreOptionsButton);
        TooltipCompat.setTooltipText(center, getString(R.string.play_song));
        TooltipCompat.setTooltipText(left, getString(R.string.previous_song));
        TooltipCompat.setTooltipText(right, getString(R.string.next_song));
        TooltipCompat.setTooltipText(menu, getString(R.string.more_options));
        // The control bar takes the play and more-options buttons, then the side buttons with
        // their icons.
        controlBar = new PlaybackButtons(this, this, center, menu);
        controlBar.setLeftButton(left, R.drawable.ic_navigate_before_white_24dp);
        controlBar.setRightButton(right, R.drawable.ic_navigate_next_white_24dp);
        Intent intent = getIntent();
        currentSongName = intent.getStringExtra("EXTRA_SONG_NAME");
        // Voice states are cleared only on a fresh start; a recreated screen keeps those saved in
        // onPause.
        if (savedInstanceState == null) {
            VoiceStateStorage.clearVoiceStates(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.action_bar_menu_edit, menu);
        MenuItem allSounds = menu.findItem(R.id.action_set_all_sounds);
        // The control bar sets up the set-all-sounds and explore items with the given icons.
        controlBar.updateMenuItem(allSounds, R.drawable.ic_numeric_1_box_outline_white_24dp);
        MenuItem explore = menu.findItem(R.id.action_explore);
        controlBar.updateMenuItem(explore, R.drawable.ic_compass_outline_white_24dp);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The flag is set before finish so the pause that follows keeps the player.
                leavingActivity = true;
                finish();
                return true;
            case R.id.action_set_all_sounds:
                // When the player is idle, the preference decides (default false): either start
                // the player and continue, or show StartPlayerDialog and return without acting.
                // The dialog gets true for set-all-sounds and false for explore.
                if (!MidiPlayer.INSTANCE.isPlaying()) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                    boolean startAutomatically = prefs.getBoolean(getString(R.string.start_player_automatically_key), false);
                    if (startAutomatically) {
                        startPlayer();
                    } else {
                        StartPlayerDialog.show(this, true);
                        return true;
                    }
                }
                onSetAllSounds();
                return true;
            case R.id.action_explore:
                if (!MidiPlayer.INSTANCE.isPlaying()) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                    boolean startAutomatically = prefs.getBoolean(getString(R.string.start_player_automatically_key), false);
                    if (startAutomatically) {
                        startPlayer();
                    } else {
                        StartPlayerDialog.show(this, false);
                        return true;
                    }
                }
                onExplore();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Set before super so the onPause it leads to sees the flag.
        leavingActivity = true;
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is cancelled, counts as denied. Only the
        // first entry is read, matching the single permission requested in onResume.
        boolean granted = grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED);
        if (granted) {
            setUpStorage();
        } else {
            showStorageAccessError();
        }
    }

}

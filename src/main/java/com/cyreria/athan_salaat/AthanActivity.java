/*
 * Lets the user pick which adhan recording plays for each of six prayers, and preview the
 * recordings in a list. onCreate loads the recordings from two parallel string arrays and reads
 * the prayer index from the launching Intent. Each prayer button sets prayerIndex, and
 * updateButtonStyles then marks the recording saved for that prayer. A row's play button sets
 * currentAthan and either stops playback or builds a MediaPlayer that starts in onPrepared. A 100
 * ms handler loop then updates the seek bar and the remaining-time text until completion, back
 * navigation or destruction calls releasePlayer.
 */
package com.cyreria.athan_salaat;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyreria.athan_salaat.model.NotificationSettings;
import com.cyreria.athan_salaat.settings.AppPreferences;
import com.cyreria.athan_salaat.settings.LocaleHelper;
import com.cyreria.athan_salaat.settings.TimeParts;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class AthanActivity extends AppCompatActivity implements View.OnClickListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, SeekBar.OnSeekBarChangeListener
{

    /**
     * Null whenever no preview is loaded; preparePlayer creates a player only in that state, and
     * releasePlayer sets it back to null.
     */
    private MediaPlayer mediaPlayer;

    /**
     * The row whose recording is being previewed; releasePlayer does nothing while this is null.
     */
    private NotificationSettings currentAthan;
    /**
     * Shared by reference with the adapter, which reads this field directly, so updates to the
     * list appear after notifyDataSetChanged.
     */
    private List<NotificationSettings> athans = new ArrayList<>();
    private RecyclerView.Adapter adapter;

    /**
     * Created while the activity is constructed on the main thread, so posted runnables touch
     * views on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Holds the most recently posted progress tick so releasePlayer can remove it.
     */
    private Runnable progressRunnable;

    private Button ishaButton;
    private Button maghribButton;
    private Button asrButton;
    private Button dohrButton;
    private Button chorouqButton;
    private Button fajrButton;
    private TextView durationText;
    private TextView progressText;
    private SeekBar seekBar;
    private RelativeLayout playerContainer;

    private NumberFormat numberFormat;
    /**
     * Maps 1 to Fajr, 2 to Chorouq, 3 to Dohr, 4 to Asr, 5 to Maghrib and 6 to Isha, in onClick,
     * updateButtonStyles and the check handler.
     */
    private int prayerIndex;
    private AppPreferences preferences;

    static
    {
        // Lets AppCompat inflate vector drawables referenced from resources, such as the play,
        // stop and radio icons set in bind.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Pairs entry i of athan_files with entry i of athan_titles, so the titles array must be at
     * least as long as the files array. The file name is stored as the reminder URI and the title
     * as the adhan URI. A null or empty title becomes the fallback name plus its 1-based position,
     * so an untitled third file is shown as "<name> 3".
     */
    private ArrayList<NotificationSettings> loadAthans(Context context)
    {
        ArrayList<NotificationSettings> athans = new ArrayList<>();
        String[] athanFiles = getResources().getStringArray(R.array.athan_files);
        String[] athanTitles = getResources().getStringArray(R.array.athan_titles);
        for(int i = 0; i < athanFiles.length; i++)
        {
            NotificationSettings athan = new NotificationSettings();
            athan.setReminderUri(athanFiles[i]);
            athan.setAdhanUri(athanTitles[i] != null && !athanTitles[i].equals("") ? athanTitles[i] : context.getString(R.string.name_athan_if_null) + " " + (i + 1));
            athans.add(athan);
        }
        return athans;
    }

    private void updateRemainingTime()
    {
        // Every tick builds a fresh runnable and stores it in progressRunnable, so removeCallbacks
        // always targets the pending one. The chain ends on the first call made while the player
        // is not playing.
        if(mediaPlayer.isPlaying())
        {
            // Reschedules itself while playing and shows the remaining time
            progressRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    // Schedules the next tick before updating the text, so the loop continues
                    // while playback runs.
                    updateRemainingTime();
                    // Skips the update when less than one second remains, so the last whole-second
                    // value stays on screen. For example, with duration 180000 and position 179200
                    // the remainder is 800, and the text is left unchanged.
                    if(mediaPlayer.getCurrentPosition() < mediaPlayer.getDuration() && mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition() > 999)
                    {
                        // Tracks under 3600000 ms (one hour) show minutes:seconds, and longer ones
                        // show hours:minutes:seconds. The remaining milliseconds go through the
                        // TimeParts helpers. numberFormat pads each field to two digits, so 5
                        // prints as "05".
                        progressText.setText(mediaPlayer.getDuration() < 3600000 ? String.format("%s:%s", numberFormat.format(TimeParts.minutes(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition())), numberFormat.format(TimeParts.seconds(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()))) : String.format("%s:%s:%s", numberFormat.format(TimeParts.hours(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition())), numberFormat.format(TimeParts.minutes(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition())), numberFormat.format(TimeParts.seconds(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()))));
                    }
                }
            };
            // The seek bar's max is the duration in milliseconds (set in onPrepared), so the
            // position in milliseconds can be used directly as progress.
            seekBar.setProgress(mediaPlayer.getCurrentPosition());
            handler.postDelayed(progressRunnable, 100);
        }
    }

    private void preparePlayer()
    {
        // Does nothing if a player already exists, so callers must release first; the play handler
        // does this through releasePlayer.
        if(mediaPlayer == null)
        {
            mediaPlayer = new MediaPlayer();
            try
            {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Looks the recording up as a raw resource by the name stored in currentAthan. If
                // no resource has that name, getIdentifier returns 0 and opening the descriptor
                // throws, which is reported in the toast below.
                AssetFileDescriptor afd = getResources().openRawResourceFd(getResources().getIdentifier("raw/" + currentAthan.getReminderUri(), null, getPackageName()));
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                // Preparation is asynchronous, and playback starts only in onPrepared.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnPreparedListener(this);
            }
            catch(IllegalStateException e)
            {
                e.printStackTrace();
            }
            catch(Exception e)
            {
                // Any failure other than IllegalStateException shows its message to the user, and
                // the player object is kept.
                Toast.makeText(AthanActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Acts only when currentAthan is set. The play handler assigns currentAthan before calling
     * this, and onCompletion calls it before clearing currentAthan.
     */
    private void releasePlayer()
    {
        if(currentAthan != null)
        {
            // Resets the seek bar, hides the player panel and clears both time texts before
            // nulling the player, so the next preview starts from a blank panel.
            if(mediaPlayer != null)
            {
                seekBar.setProgress(0);
                playerContainer.setVisibility(View.GONE);
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                durationText.setText("");
                progressText.setText("");
            }
            // Runs even when no player exists, so a pending progress tick cannot fire after
            // release.
            handler.removeCallbacks(progressRunnable);
        }
    }

    private void updateButtonStyles()
    {
        // First returns all six buttons to the unselected theme colors, so only the button for the
        // current index is highlighted afterwards.
        fajrButton.setBackgroundColor(resolveThemeColor(this, R.attr.bgSubToolbar));
        fajrButton.setTextColor(resolveThemeColor(this, R.attr.colorSubToolbar));
        chorouqButton.setBackgroundColor(resolveThemeColor(this, R.attr.bgSubToolbar));
        chorouqButton.setTextColor(resolveThemeColor(this, R.attr.colorSubToolbar));
        dohrButton.setBackgroundColor(resolveThemeColor(this, R.attr.bgSubToolbar));
        dohrButton.setTextColor(resolveThemeColor(this, R.attr.colorSubToolbar));
        asrButton.setBackgroundColor(resolveThemeColor(this, R.attr.bgSubToolbar));
        asrButton.setTextColor(resolveThemeColor(this, R.attr.colorSubToolbar));
        maghribButton.setBackgroundColor(resolveThemeColor(this, R.attr.bgSubToolbar));
        maghribButton.setTextColor(resolveThemeColor(this, R.attr.colorSubToolbar));
        ishaButton.setBackgroundColor(resolveThemeColor(this, R.attr.bgSubToolbar));
        ishaButton.setTextColor(resolveThemeColor(this, R.attr.colorSubToolbar));
        // The matched case highlights its button and sets the silent flag, used here as the
        // "selected" marker, only on recordings whose file name equals the preference saved for
        // that prayer. For example, with index 4 and a saved Asr file equal to item 2's file name,
        // only item 2 is flagged. An index outside 1–6 leaves no button highlighted and all flags
        // unchanged.
        switch(prayerIndex)
        {
            case 1:
                fajrButton.setBackgroundColor(resolveThemeColor(this, R.attr.bgSelectedSubToolbar));
                fajrButton.setTextColor(resolveThemeColor(this, R.attr.colorSelectedSubToolbar));
                for(int i = 0; i < athans.size(); i++)
                {
                    if(athans.get(i).getReminderUri().equals(preferences.getAthanFajr()))
                    {
                        athans.get(i).setSilent(true);
                    }
                    else
                    {
                        athans.get(i).setSilent(false);
                    }
                }
                break;
            case 3:
                dohrButton.setBackgroundColor(resolveThemeColor(this, R.attr.bgSelectedSubToolbar));
                dohrButton.setTextColor(resolveThemeColor(this, R.attr.colorSelectedSubToolbar));
                for(int i = 0; i < athans.size(); i++)
                {
                    if(athans.get(i).getReminderUri().equals(preferences.getAthanDohr()))
                    {
                        athans.get(i).setSilent(true);
                    }
                    else
                    {
                        athans.get(i).setSilent(false);
                    }
                }
                break;
            case 2:
                chorouqButton.setBackgroundColor(resolveThemeColor(this, R.attr.bgSelectedSubToolbar));
                chorouqButton.setTextColor(resolveThemeColor(this, R.attr.colorSelectedSubToolbar));
                for(int i = 0; i < athans.size(); i++)
                {
                    if(athans.get(i).getReminderUri().equals(preferences.getAthanChorouq()))
                    {
                        athans.get(i).setSilent(true);
                    }
                    else
                    {
                        athans.get(i).setSilent(false);
                    }
                }
                break;
            case 4:
                asrButton.setBackgroundColor(resolveThemeColor(this, R.attr.bgSelectedSubToolbar));
                asrButton.setTextColor(resolveThemeColor(this, R.attr.colorSelectedSubToolbar));
                for(int i = 0; i < athans.size(); i++)
                {
                    if(athans.get(i).getReminderUri().equals(preferences.getAthanAsr()))
                    {
                        athans.get(i).setSilent(true);
                    }
                    else
                    {
                        athans.get(i).setSilent(false);
                    }
                }
                break;
            case 5:
                maghribButton.setBackgroundColor(resolveThemeColor(this, R.attr.bgSelectedSubToolbar));
                maghribButton.setTextColor(resolveThemeColor(this, R.attr.colorSelectedSubToolbar));
                for(int i = 0; i < athans.size(); i++)
                {
                    if(athans.get(i).getReminderUri().equals(preferences.getAthanMaghrib()))
                    {
                        athans.get(i).setSilent(true);
                    }
                    else
                    {
                        athans.get(i).setSilent(false);
                    }
                }
                break;
            case 6:
                ishaButton.setBackgroundColor(resolveThemeColor(this, R.attr.bgSelectedSubToolbar));
                ishaButton.setTextColor(resolveThemeColor(this, R.attr.colorSelectedSubToolbar));
                for(int i = 0; i < athans.size(); i++)
                {
                    if(athans.get(i).getReminderUri().equals(preferences.getAthanIsha()))
                    {
                        athans.get(i).setSilent(true);
                    }
                    else
                    {
                        athans.get(i).setSilent(false);
                    }
                }
                break;
        }
        // Rebinds every row so the radio icons and card colors match the new flags.
        adapter.notifyDataSetChanged();
    }

    /**
     * Resolves the theme attribute to the resource it points to and loads that color. If the
     * attribute holds a literal color rather than a reference, resourceId is 0 and getColor throws
     * NotFoundException, so the accent color is returned instead.
     */
    public int resolveThemeColor(Context context, int attrId)
    {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attrId, typedValue, true);
        int colorRes = typedValue.resourceId;
        int color = -1;
        try
        {
            color = context.getResources().getColor(colorRes);
        }
        catch(Resources.NotFoundException ex)
        {
            color = ContextCompat.getColor(AthanActivity.this, com.cyreria.athan_salaat.R.color.color_accent);
        }
        return color;
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        // Wraps the base context with the saved locale before any resources are read, so strings
        // and arrays load in the chosen language.
        super.attachBaseContext(LocaleHelper.applySavedLocale(base));
    }

    @Override
    public void onBackPressed()
    {
        // Stops any preview before leaving, and then opens the prayer screen explicitly instead of
        // relying on the back stack.
        releasePlayer();
        startActivity(new Intent(AthanActivity.this, PrayerActivity.class));
        finish();
    }

    @Override
    protected void onDestroy()
    {
        // The screen closing (a rotation, or the system after home) also ends the preview.
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent)
    {
        seekBar.setSecondaryProgress(percent);
    }

    @Override
    public void onClick(View v)
    {
        // The seek bar branch returns early; a seek is made only while the player is playing.
        if(v == seekBar)
        {
            if(mediaPlayer.isPlaying())
            {
                mediaPlayer.seekTo(seekBar.getProgress());
            }
            return;
        }
        // Maps the clicked button to its prayer index. Any other view returns without changing the
        // selection.
        int newIndex;
        if(v == fajrButton)
        {
            newIndex = 1;
        }
        else if(v == chorouqButton)
        {
            newIndex = 2;
        }
        else if(v == dohrButton)
        {
            newIndex = 3;
        }
        else if(v == asrButton)
        {
            newIndex = 4;
        }
        else if(v == maghribButton)
        {
            newIndex = 5;
        }
        else if(v == ishaButton)
        {
            newIndex = 6;
        }
        else
        {
            return;
        }
        prayerIndex = newIndex;
        updateButtonStyles();
    }

    /**
     * Releases the player and resets the player UI and the playing flag of the finished track.
     */
    @Override
    public void onCompletion(MediaPlayer mp)
    {
        releasePlayer();
        seekBar.setProgress(0);
        playerContainer.setVisibility(View.GONE);
        // The vibrate flag marks the row that is playing, and bind shows a stop icon for it.
        // Clearing it returns that row to the play icon.
        currentAthan.setVibrate(false);
        durationText.setText("");
        progressText.setText("");
        currentAthan = null;
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        preferences = new AppPreferences(this);
        String selectedTheme = preferences.getSelectedTheme();
        // The theme must be set before super.onCreate and setContentView, so the inflated views
        // and resolveThemeColor see this theme's attributes.
        setTheme(selectedTheme.equals("theme_light") ? R.style.AppThemeLight : R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_athan);
        // Defaults to 1 (Fajr) when the launching Intent carries no index.
        prayerIndex = getIntent().getIntExtra("TAG_EXTRA_PRAYER_INDEX", 1);
        // Uses Arabic-locale number formatting when the preference is on, and English otherwise.
        // At least two integer digits and no grouping keep the time fields in the form 03:07.
        numberFormat = NumberFormat.getInstance(preferences.isUseNumberFormatArabic() ? new Locale("ar") : Locale.ENGLISH);
        numberFormat.setMinimumIntegerDigits(2);
        numberFormat.setGroupingUsed(false);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Throws immediately if the toolbar did not become the support action bar, instead of
        // failing later.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        ishaButton = (Button)findViewById(R.id.btnIsha);
        maghribButton = (Button)findViewById(R.id.btnMaghrib);
        asrButton = (Button)findViewById(R.id.btnAsr);
        dohrButton = (Button)findViewById(R.id.btnDohr);
        chorouqButton = (Button)findViewById(R.id.btnChorouq);
        fajrButton = (Button)findViewById(R.id.btnFajr);
        durationText = (TextView)findViewById(R.id.tvDuration);
        progressText = (TextView)findViewById(R.id.tvProgress);
        playerContainer = (RelativeLayout)findViewById(R.id.containerPlayer);
        seekBar = (SeekBar)findViewById(R.id.sbTime);
        seekBar.setOnSeekBarChangeListener(this);
        ishaButton.setOnClickListener(this);
        maghribButton.setOnClickListener(this);
        asrButton.setOnClickListener(this);
        dohrButton.setOnClickListener(this);
        chorouqButton.setOnClickListener(this);
        fajrButton.setOnClickListener(this);
        // The list must be loaded and the adapter attached before updateButtonStyles, which flags
        // list items and notifies the adapter.
        athans = loadAthans(this);
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.rvAthan);
        adapter = new AthanListAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        updateButtonStyles();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        // Chooses the message from the extra code: an I/O error, unsupported or malformed media, a
        // timeout, or a generic error for any other value. Returning true marks the error as
        // handled, so MediaPlayer does not then call onCompletion.
        Toast.makeText(AthanActivity.this, getString(extra == MediaPlayer.MEDIA_ERROR_IO ? R.string.error_media_player_io : extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED || extra == MediaPlayer.MEDIA_ERROR_MALFORMED ? R.string.error_media_player_unsupported : extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT ? R.string.error_media_player_timedout : R.string.error_media_player), Toast.LENGTH_SHORT).show();
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        mediaPlayer.start();
        playerContainer.setVisibility(View.VISIBLE);
        // Sets the seek bar's range to the track length in milliseconds, so positions and progress
        // share one scale.
        seekBar.setMax(mediaPlayer.getDuration());
        mediaPlayer.start();
        // Formats the total length with the same one-hour threshold and two-digit fields as the
        // remaining-time text.
        durationText.setText(mediaPlayer.getDuration() < 3600000 ? String.format("%s:%s", numberFormat.format(TimeParts.minutes(mediaPlayer.getDuration())), numberFormat.format(TimeParts.seconds(mediaPlayer.getDuration()))) : String.format("%s:%s:%s", numberFormat.format(TimeParts.hours(mediaPlayer.getDuration())), numberFormat.format(TimeParts.minutes(mediaPlayer.getDuration())), numberFormat.format(TimeParts.seconds(mediaPlayer.getDuration()))));
        // Starts the progress loop. The player is playing at this point, so the first tick is
        // posted.
        updateRemainingTime();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // Seeks only once the drag ends, so intermediate progress changes do not trigger repeated
        // seeks.
        if(mediaPlayer.isPlaying())
        {
            mediaPlayer.seekTo(seekBar.getProgress());
        }
    }

    public class AthanListAdapter extends RecyclerView.Adapter<AthanListAdapter.AthanViewHolder>
    {

        AthanListAdapter()
        {
        }

        @Override
        public void onBindViewHolder(AthanViewHolder holder, int position)
        {
            // Binds only when the list is not empty. getItemCount is also the list size, so
            // positions stay in range.
            if(athans.size() > 0)
            {
                holder.bind(position);
            }
        }

        @Override
        public int getItemCount()
        {
            return athans.size();
        }

        @Override
        public AthanViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_athan, parent, false);
            return new AthanViewHolder(v);
        }

        class AthanViewHolder extends RecyclerView.ViewHolder
        {

            private TextView titleText;
            private ImageButton playButton;
            private ImageButton checkButton;
            private CardView card;
            private NotificationSettings athan;


            AthanViewHolder(View v)
            {
                super(v);
                card = (CardView)v.findViewById(R.id.containerAthan);
                titleText = (TextView)v.findViewById(R.id.tvTitle);
                playButton = (ImageButton)v.findViewById(R.id.ibPlay);
                checkButton = (ImageButton)v.findViewById(R.id.ibCheck);
                playButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Ignores taps on rows that are being removed or rebound and therefore
                        // have no adapter position.
                        int position = getAdapterPosition();
                        if(position != RecyclerView.NO_POSITION)
                        {
                            // currentAthan is assigned before releasePlayer so the release is not
                            // skipped. Tapping the row that is playing only stops it; tapping any
                            // other row stops the old player and starts this one. For example,
                            // with item 0 playing, tapping item 2 releases item 0's player, sets
                            // item 2 to playing, prepares it, and clears item 0's flag in the loop
                            // below.
                            currentAthan = athans.get(position);
                            releasePlayer();
                            if(currentAthan.isVibrate())
                            {
                                currentAthan.setVibrate(false);
                            }
                            else
                            {
                                currentAthan.setVibrate(true);
                                preparePlayer();
                            }
                            for(int i = 0; i < athans.size(); i++)
                            {
                                if(i != position)
                                {
                                    athans.get(i).setVibrate(false);
                                }
                            }
                            AthanListAdapter.this.notifyDataSetChanged();
                            // Saves the tapped row's position, including when the tap stopped
                            // playback.
                            preferences.setLastAudio(position);
                        }
                    }
                });
                checkButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        int position = getAdapterPosition();
                        if(position != RecyclerView.NO_POSITION)
                        {
                            // Saves the tapped recording's file name under the current prayer's
                            // preference. For an index outside 1–6 nothing is saved, but the row
                            // is still marked below.
                            switch(prayerIndex)
                            {
                                case 1:
                                    preferences.setAthanFajr(athans.get(position).getReminderUri());
                                    break;
                                case 3:
                                    preferences.setAthanDohr(athans.get(position).getReminderUri());
                                    break;
                                case 2:
                                    preferences.setAthanChorouq(athans.get(position).getReminderUri());
                                    break;
                                case 4:
                                    preferences.setAthanAsr(athans.get(position).getReminderUri());
                                    break;
                                case 5:
                                    preferences.setAthanMaghrib(athans.get(position).getReminderUri());
                                    break;
                                case 6:
                                    preferences.setAthanIsha(athans.get(position).getReminderUri());
                                    break;
                            }

                            // Clears every flag and then sets only the tapped row, so exactly one
                            // row shows as selected.
                            for(int i = 0; i < athans.size(); i++)
                            {
                                athans.get(i).setSilent(false);
                            }

                            athans.get(position).setSilent(true);
                            AthanListAdapter.this.notifyDataSetChanged();
                        }
                    }
                });
            }

            private void bind(int position)
            {
                athan = athans.get(position);
                // Sets the title only when it is non-empty; loadAthans always supplies a non-empty
                // one.
                if(athan.getAdhanUri() != null && !athan.getAdhanUri().equals(""))
                {
                    titleText.setText(athan.getAdhanUri());
                }
                // The silent flag drives the radio icon and card color, and the vibrate flag
                // drives the play or stop icon. Both are read fresh on each bind.
                if(athan.isSilent())
                {
                    checkButton.setImageResource(R.drawable.ic_radio_button_checked_primary_24dp);
                    card.setCardBackgroundColor(resolveThemeColor(AthanActivity.this, R.attr.bgSelectedCard));
                }
                else
                {
                    checkButton.setImageResource(R.drawable.ic_radio_button_unchecked_primary_24dp);
                    card.setCardBackgroundColor(resolveThemeColor(AthanActivity.this, R.attr.bgCard));
                }
                if(athan.isVibrate())
                {
                    playButton.setImageResource(R.drawable.ic_stop_primary_24dp);
                }
                else
                {
                    playButton.setImageResource(R.drawable.ic_play_arrow_primary_24dp);
                }
            }
        }
    }
}

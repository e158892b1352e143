/*
 * Runs the Quran reading screen. A list of filter entries by sura, juz or hizb decides which
 * verses QuranDatabaseHelper loads into the verse list, and toggle buttons add tafsir,
 * transliteration, English or French lines under each verse. The three filter lists and the verse
 * list are static fields that all four inner adapters read directly. selectSura, selectJuz and
 * selectHizb clear the selected flags in the other two filter lists, mark the chosen entry, swap
 * in a new verse list and notify the adapters. Tapping a verse saves a bookmark to AppPreferences,
 * and applyPreferences reads that bookmark back at startup and from the bookmark button. It
 * restores the filter mode, entry, text size and scroll position.
 */
package com.cyreria.athan_salaat;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyreria.athan_salaat.database.QuranDatabaseHelper;
import com.cyreria.athan_salaat.model.CalculationSettings;
import com.cyreria.athan_salaat.model.PrayerState;
import com.cyreria.athan_salaat.model.PrayerStatus;
import com.cyreria.athan_salaat.model.ReminderSettings;
import com.cyreria.athan_salaat.settings.AppPreferences;
import com.cyreria.athan_salaat.settings.LocaleHelper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * The activity is also the click listener for its toolbar buttons. onCreate registers it on each
 * one, and onClick tells them apart by comparing the clicked view with the stored button fields.
 */
public class QuranActivity extends AppCompatActivity implements View.OnClickListener {

    static {
        // Runs once when the class loads, before any instance inflates its layout. It lets
        // AppCompat load vector drawables that are referenced from resources, such as the
        // format-size icons set later with setImageResource.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Static, so the value is shared by every instance of the activity. bindAya reads it to choose
     * 26 or 20 for the verse text size, formatButton flips it, and it is saved with a bookmark.
     */
    private static boolean largeText;
    // 0 = sura, 1 = juz, 2 = hizb
    private static int filterMode;
    /**
     * Entry numbers last chosen in each filter mode. They are compared with getNumber() of list
     * entries, not with list positions, and come from preferences or from a row tap.
     */
    private int suraIndex = 0;
    private int juzIndex = 0;
    private int hizbIndex = 0;
    /**
     * Verses currently shown by AyaAdapter. Each select method clears it and then replaces the
     * reference with whatever list the repository returns for the chosen entry.
     */
    private static List<CalculationSettings> ayaList = new ArrayList<>();
    /**
     * Filter entries loaded once in onCreate. Each entry carries a selected flag that the select
     * methods set and the filter adapters read to colour the row.
     */
    private static List<ReminderSettings> suraList = new ArrayList<>();
    private static List<PrayerStatus> juzList = new ArrayList<>();
    private static List<PrayerState> hizbList = new ArrayList<>();
    /**
     * Loaded from assets in onCreate. Each AyaHolder applies it to the verse text and to the sura
     * title.
     */
    private Typeface quranTypeface;
    /**
     * The four display toggles start off for every new instance. Unlike largeText, they are not
     * written to preferences.
     */
    private boolean showTransliteration = false;
    private boolean showEnglish = false;
    private boolean showFrench = false;
    private boolean showTafsir = false;
    /**
     * Formats verse numbers using the Arabic locale's conventions for the marker drawn after each
     * verse.
     */
    private NumberFormat numberFormat;
    private RecyclerView suraRecycler;
    private RecyclerView juzRecycler;
    private RecyclerView hizbRecycler;
    private RecyclerView ayaRecycler;
    /**
     * Adapters are kept as plain RecyclerView.Adapter references so the select methods can notify
     * them. The null checks there cover calls made before onCreate assigns them.
     */
    private RecyclerView.Adapter ayaAdapter;
    private RecyclerView.Adapter suraFilterAdapter;
    private RecyclerView.Adapter juzFilterAdapter;
    private RecyclerView.Adapter hizbFilterAdapter;
    private Button filterButton;
    private Button tafsirButton;
    private Button transliterationButton;
    private Button englishButton;
    private Button frenchButton;
    private ImageButton formatButton;
    private ImageButton bookmarkButton;
    private AppPreferences preferences;
    private QuranDatabaseHelper repository;
    /**
     * Used to scroll each filter list to its selected entry, and the verse list to a saved or
     * preserved position.
     */
    private LinearLayoutManager suraLayoutManager;
    private LinearLayoutManager ayaLayoutManager;
    private LinearLayoutManager juzLayoutManager;
    private LinearLayoutManager hizbLayoutManager;

    /**
     * Wraps the base context with the saved locale before the activity uses it, so getString and
     * layout strings resolve in the language the user chose.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.applySavedLocale(base));
    }

    /**
     * Replaces the default back behaviour with a confirmation dialog. super is never called, so
     * pressing back alone never closes the screen; only the confirm button leaves, through
     * returnToMain.
     */
    @Override
    public void onBackPressed() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With cancelable off, neither back nor an outside tap dismisses the dialog, so one of its
        // two buttons must be pressed.
        dialog.setCancelable(false);
        // A transparent window background leaves only the dialog_confirm layout's own drawing
        // visible. requireNonNull throws immediately if the dialog has no window.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_confirm);
        final TextView tvConfirm = dialog.findViewById(R.id.tvConfirm);
        final Button btnExit = dialog.findViewById(R.id.btnExit);
        final Button btnConfirm = dialog.findViewById(R.id.btnConfirm);
        ImageView ivLogo = dialog.findViewById(R.id.ivLogo);
        ivLogo.setVisibility(View.VISIBLE);
        ivLogo.setImageResource(R.drawable.icon_quran);
        tvConfirm.setText(R.string.confirm_exit);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                returnToMain();
            }
        });
        // Skips showing the dialog while the activity is finishing, since adding a window to an
        // activity being torn down can fail.
        if (!isFinishing()) dialog.show();
    }

    /**
     * Dispatches by identity against the stored button fields. A view that matches none of them
     * does nothing.
     */
    @Override
    public void onClick(View buttonView) {
        // Asks for confirmation, then calls applyPreferences. That discards the current browsing
        // state (mode, entry, text size, position) and goes back to the saved bookmark.
        if (buttonView == bookmarkButton) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_confirm);
            final TextView tvConfirm = dialog.findViewById(R.id.tvConfirm);
            final Button btnExit = dialog.findViewById(R.id.btnExit);
            final Button btnConfirm = dialog.findViewById(R.id.btnConfirm);
            ImageView ivLogo = dialog.findViewById(R.id.ivLogo);
            ivLogo.setVisibility(View.VISIBLE);
            ivLogo.setImageResource(R.drawable.icon_quran);
            tvConfirm.setText(R.string.confirm_go_bookmark);
            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    applyPreferences();
                }
            });
            if (!isFinishing()) dialog.show();
        } else if (buttonView == filterButton) {
            // All three filter lists are hidden first, and then the switch shows only the one for
            // the next mode.
            juzRecycler.setVisibility(View.GONE);
            hizbRecycler.setVisibility(View.GONE);
            suraRecycler.setVisibility(View.GONE);
            // Cycles the mode sura, then juz, then hizb, then back to sura. For example,
            // filterMode 2 becomes 0 and the sura list is shown. Any value other than 1 or 2 moves
            // to juz.
            switch (filterMode) {
                case 1:
                    filterMode = 2;
                    hizbRecycler.setVisibility(View.VISIBLE);
                    filterButton.setText(getString(R.string.filter_hizb));
                    break;
                case 2:
                    filterMode = 0;
                    suraRecycler.setVisibility(View.VISIBLE);
                    filterButton.setText(getString(R.string.filter_sura));
                    break;
                default:
                    filterMode = 1;
                    juzRecycler.setVisibility(View.VISIBLE);
                    filterButton.setText(getString(R.string.filter_juz));
                    break;
            }
            // Passing true makes the new mode start at entry number 1 and scrolls the verses back
            // to the top, instead of reusing the stored index for that mode.
            applyFilter(true);
        } else if (buttonView == formatButton) {
            // Flips the text size and the icon that marks it: the accent icon means large. The
            // verse adapter is then rebound so bindAya applies 26 or 20 to every visible row.
            if (largeText) {
                largeText = false;
                formatButton.setImageResource(R.drawable.ic_format_size_secondary_24dp);
            } else {
                largeText = true;
                formatButton.setImageResource(R.drawable.ic_format_size_accent_24dp);
            }
            if (ayaAdapter != null) {
                ayaAdapter.notifyDataSetChanged();
            }
        } else if (buttonView == tafsirButton) {
            // Each language or tafsir toggle flips its flag, recolours the four buttons and
            // rebinds all verse rows. Rows can change height when extra text appears, so the first
            // visible verse is requested again to keep the reader's place.
            showTafsir = !showTafsir;
            updateSubToolbarColors();
            if (ayaAdapter != null) {
                ayaAdapter.notifyDataSetChanged();
            }
            // The early return only skips the scroll, because nothing follows it in this branch.
            if (ayaLayoutManager == null) return;
            ayaLayoutManager.scrollToPosition(ayaLayoutManager.findFirstVisibleItemPosition());
        } else if (buttonView == transliterationButton) {
            showTransliteration = !showTransliteration;
            updateSubToolbarColors();
            if (ayaAdapter != null) {
                ayaAdapter.notifyDataSetChanged();
            }
            if (ayaLayoutManager == null) return;
            ayaLayoutManager.scrollToPosition(ayaLayoutManager.findFirstVisibleItemPosition());
        } else if (buttonView == frenchButton) {
            showFrench = !showFrench;
            updateSubToolbarColors();
            if (ayaAdapter != null) {
                ayaAdapter.notifyDataSetChanged();
            }
            if (ayaLayoutManager == null) return;
            ayaLayoutManager.scrollToPosition(ayaLayoutManager.findFirstVisibleItemPosition());
        } else if (buttonView == englishButton) {
            showEnglish = !showEnglish;
            updateSubToolbarColors();
            if (ayaAdapter != null) {
                ayaAdapter.notifyDataSetChanged();
            }
            if (ayaLayoutManager == null) return;
            ayaLayoutManager.scrollToPosition(ayaLayoutManager.findFirstVisibleItemPosition());
        }
    }

    /**
     * The theme must be set before super.onCreate and setContentView so the inflated views resolve
     * theme attributes. Only "theme_light" selects AppThemeLight; any other stored value gets
     * AppTheme.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        preferences = new AppPreferences(this);
        setTheme(preferences.getSelectedTheme().equals("theme_light") ? R.style.AppThemeLight : R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quran);
        // Keeps the display on while this activity is in the foreground, so the screen does not
        // time out during reading.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        quranTypeface = Typeface.createFromAsset(getAssets(), "fonts/me_quran.ttf");
        numberFormat = NumberFormat.getInstance(new Locale("ar"));
        filterButton = findViewById(R.id.btnFilter);
        tafsirButton = findViewById(R.id.btnTafsir);
        englishButton = findViewById(R.id.btnEnglish);
        frenchButton = findViewById(R.id.btnFrench);
        transliterationButton = findViewById(R.id.btnTransliteration);
        CardView clContainer = findViewById(R.id.containerQuran);
        formatButton = findViewById(R.id.ibFormat);
        bookmarkButton = findViewById(R.id.ibBookmark);
        suraRecycler = findViewById(R.id.rvSura);
        juzRecycler = findViewById(R.id.rvJuz);
        hizbRecycler = findViewById(R.id.rvHizb);
        ayaRecycler = findViewById(R.id.rvQuran);
        bookmarkButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        formatButton.setOnClickListener(this);
        tafsirButton.setOnClickListener(this);
        transliterationButton.setOnClickListener(this);
        frenchButton.setOnClickListener(this);
        englishButton.setOnClickListener(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar is expected
        // to be non-null here. The second call relies on that.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The up arrow goes through onBackPressed, so it shows the same exit confirmation as the
        // back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The three filter lists are read from the database synchronously, before any adapter
        // exists. The adapters take no data in their constructors because they read these static
        // lists directly.
        repository = new QuranDatabaseHelper(this);
        suraList = repository.getSuras();
        juzList = repository.getJuzs();
        hizbList = repository.getHizbs();
        suraFilterAdapter = new SuraFilterAdapter();
        suraRecycler.setAdapter(suraFilterAdapter);
        suraLayoutManager = new LinearLayoutManager(this);
        suraRecycler.setLayoutManager(suraLayoutManager);
        juzFilterAdapter = new JuzFilterAdapter();
        juzRecycler.setAdapter(juzFilterAdapter);
        juzLayoutManager = new LinearLayoutManager(this);
        juzRecycler.setLayoutManager(juzLayoutManager);
        hizbFilterAdapter = new HizbFilterAdapter();
        hizbRecycler.setAdapter(hizbFilterAdapter);
        hizbLayoutManager = new LinearLayoutManager(this);
        hizbRecycler.setLayoutManager(hizbLayoutManager);
        // The background test is for "theme_dark", while the theme test above is for
        // "theme_light". A stored value that matches neither gets AppTheme with the light
        // background.
        clContainer.setBackground(ContextCompat.getDrawable(this, preferences.getSelectedTheme().equals("theme_dark") ?
                R.drawable.repeat_dark_bg : R.drawable.repeat_light_bg));
        // The verse adapter is attached before any verses are chosen. It shows whatever ayaList
        // holds until applyPreferences selects an entry.
        ayaAdapter = new AyaAdapter();
        ayaRecycler.setAdapter(ayaAdapter);
        ayaLayoutManager = new LinearLayoutManager(this);
        ayaRecycler.setLayoutManager(ayaLayoutManager);
        // Must run last, because it uses formatButton, all four recyclers, the adapters and the
        // layout managers created above.
        applyPreferences();
    }

    /**
     * Restores the saved bookmark state. For example, with saved filter 1, juz 3 and position 12,
     * it shows the juz list, calls selectJuz(3, false) and then scrolls the verses to index 12.
     * The text size is overwritten from preferences too, so an unsaved size toggle is lost.
     */
    private void applyPreferences() {
        largeText = preferences.isQuranBookmarkLarge();
        formatButton.setImageResource(largeText ? R.drawable.ic_format_size_accent_24dp :
                R.drawable.ic_format_size_secondary_24dp);
        suraIndex = preferences.getQuranTextLastSura();
        hizbIndex = preferences.getQuranBookmarkHizb();
        juzIndex = preferences.getQuranBookmarkJuz();
        filterMode = preferences.getQuranBookmarkFilter();
        juzRecycler.setVisibility(View.GONE);
        suraRecycler.setVisibility(View.GONE);
        hizbRecycler.setVisibility(View.GONE);
        // Any stored mode other than 1 or 2 falls through to the sura view.
        switch (filterMode) {
            case 1:
                filterButton.setText(getString(R.string.filter_juz));
                juzRecycler.setVisibility(View.VISIBLE);
                selectJuz(juzIndex, false);
                break;
            case 2:
                filterButton.setText(getString(R.string.filter_hizb));
                hizbRecycler.setVisibility(View.VISIBLE);
                selectHizb(hizbIndex, false);
                break;
            default:
                filterButton.setText(getString(R.string.filter_sura));
                suraRecycler.setVisibility(View.VISIBLE);
                selectSura(suraIndex, false);
                break;
        }
        // The saved position is the list index the bookmarked verse had in the list showing at
        // that time. Because the same filter mode and entry are restored first, the index points
        // into a list of the same shape.
        if (ayaLayoutManager != null) {
            ayaLayoutManager.scrollToPosition(preferences.getQuranBookmarkPosition());
        }
    }

    /**
     * Starts MainActivity and then finishes this activity.
     */
    private void returnToMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * With reset true, the current mode jumps to entry number 1. With reset false, it reselects
     * the stored index for that mode. Either way the verse list scrolls to its start.
     */
    private void applyFilter(boolean reset) {
        switch (filterMode) {
            case 1:
                selectJuz(!reset ? juzIndex : 1, true);
                break;
            case 2:
                selectHizb(!reset ? hizbIndex : 1, true);
                break;
            default:
                selectSura(!reset ? suraIndex : 1, true);
                break;
        }
    }

    /**
     * Paints each of the four toggle buttons with the selected or unselected text and background
     * colours from the current theme. It runs only after a toggle, so before the first toggle the
     * buttons keep their layout colours.
     */
    private void updateSubToolbarColors() {
        if (showTransliteration) {
            transliterationButton.setTextColor(resolveThemeColor(this, R.attr.colorSelectedSubToolbar));
            transliterationButton.setBackgroundColor(resolveThemeColor(this, R.attr.bgSelectedSubToolbar));
        } else {
            transliterationButton.setTextColor(resolveThemeColor(this, R.attr.colorSubToolbar));
            transliterationButton.setBackgroundColor(resolveThemeColor(this, R.attr.bgSubToolbar));
        }
        if (showEnglish) {
            englishButton.setTextColor(resolveThemeColor(this, R.attr.colorSelectedSubToolbar));
            englishButton.setBackgroundColor(resolveThemeColor(this, R.attr.bgSelectedSubToolbar));
        } else {
            englishButton.setTextColor(resolveThemeColor(this, R.attr.colorSubToolbar));
            englishButton.setBackgroundColor(resolveThemeColor(this, R.attr.bgSubToolbar));
        }
        if (showFrench) {
            frenchButton.setTextColor(resolveThemeColor(this, R.attr.colorSelectedSubToolbar));
            frenchButton.setBackgroundColor(resolveThemeColor(this, R.attr.bgSelectedSubToolbar));
        } else {
            frenchButton.setTextColor(resolveThemeColor(this, R.attr.colorSubToolbar));
            frenchButton.setBackgroundColor(resolveThemeColor(this, R.attr.bgSubToolbar));
        }
        if (showTafsir) {
            tafsirButton.setTextColor(resolveThemeColor(this, R.attr.colorSelectedSubToolbar));
            tafsirButton.setBackgroundColor(resolveThemeColor(this, R.attr.bgSelectedSubToolbar));
        } else {
            tafsirButton.setTextColor(resolveThemeColor(this, R.attr.colorSubToolbar));
            tafsirButton.setBackgroundColor(resolveThemeColor(this, R.attr.bgSubToolbar));
        }
    }

    /**
     * Resolves a theme attribute, following references, and then loads the colour resource it
     * points to. If the attribute holds a literal colour rather than a reference, or is missing,
     * resourceId stays 0, getColor throws NotFoundException and the accent colour is returned
     * instead. The initial -1 is overwritten on both paths.
     */
    public int resolveThemeColor(Context context, int attributeColor) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(attributeColor, typedValue, true);
        int colorRes = typedValue.resourceId;
        int color = -1;
        try {
            color = context.getResources().getColor(colorRes);
        } catch (Resources.NotFoundException e) {
            color = ContextCompat.getColor(this, R.color.color_accent);
        }
        return color;
    }

    /**
     * The other two filter lists lose their selection so that only one row across all three lists
     * is highlighted. The sura entry whose getNumber equals suraNumber is then marked and its
     * verses loaded.
     */
    private void selectSura(int suraNumber, boolean scrollToStart) {
        for (int i = 0; i < juzList.size(); i++) {
            juzList.get(i).setSelected(false);
        }
        for (int i = 0; i < hizbList.size(); i++) {
            hizbList.get(i).setSelected(false);
        }
        if (hizbFilterAdapter != null && hizbList.size() > 0) {
            hizbFilterAdapter.notifyDataSetChanged();
        }
        if (juzFilterAdapter != null && juzList.size() > 0) {
            juzFilterAdapter.notifyDataSetChanged();
        }
        // ayaList is emptied first. If no sura carries that number, selectedSura stays null, no
        // verses are loaded and ayaList is left cleared.
        ayaList.clear();
        ReminderSettings selectedSura = null;
        for (int i = 0; i < suraList.size(); i++) {
            if (suraNumber == suraList.get(i).getNumber()) {
                selectedSura = suraList.get(i);
                suraList.get(i).setSelected(true);
            } else {
                suraList.get(i).setSelected(false);
            }
        }
        if (suraFilterAdapter != null && suraList.size() > 0) {
            suraFilterAdapter.notifyDataSetChanged();
        }
        if (suraLayoutManager != null) {
            // Assumes the sura with number n sits at index n-1, as in a list ordered from 1. For
            // example, sura 2 scrolls to position 1.
            suraLayoutManager.scrollToPosition(suraNumber - 1);
        }
        if (selectedSura != null) {
            ayaList = repository.getAyasBySura(selectedSura.getNumber());
            if (ayaAdapter != null) {
                ayaAdapter.notifyDataSetChanged();
            }
            // applyPreferences passes false here because it sets its own saved scroll position
            // right after this call.
            if (scrollToStart && ayaLayoutManager != null) {
                ayaLayoutManager.scrollToPosition(0);
            }
        }
    }

    /**
     * Follows the same steps as selectSura, with juzList as the chosen list and the sura and hizb
     * lists cleared. Verses come from getAyasByJuz.
     */
    private void selectJuz(int juzNumber, boolean scrollToStart) {
        for (int i = 0; i < suraList.size(); i++) {
            suraList.get(i).setSelected(false);
        }
        for (int i = 0; i < hizbList.size(); i++) {
            hizbList.get(i).setSelected(false);
        }
        if (hizbFilterAdapter != null && hizbList.size() > 0) {
            hizbFilterAdapter.notifyDataSetChanged();
        }
        if (suraFilterAdapter != null && suraList.size() > 0) {
            suraFilterAdapter.notifyDataSetChanged();
        }
        ayaList.clear();
        PrayerStatus selectedJuz = null;
        for (int i = 0; i < juzList.size(); i++) {
            if (juzNumber == juzList.get(i).getNumber()) {
                selectedJuz = juzList.get(i);
                juzList.get(i).setSelected(true);
            } else {
                juzList.get(i).setSelected(false);
            }
        }
        if (juzFilterAdapter != null && juzList.size() > 0) {
            juzFilterAdapter.notifyDataSetChanged();
        }
        if (juzLayoutManager != null) {
            // Juz number n is expected at index n-1, so juz 30 scrolls to position 29.
            juzLayoutManager.scrollToPosition(juzNumber - 1);
        }
        if (selectedJuz != null) {
            ayaList = repository.getAyasByJuz(selectedJuz.getNumber());
            if (ayaAdapter != null) {
                ayaAdapter.notifyDataSetChanged();
            }
            if (scrollToStart && ayaLayoutManager != null) {
                ayaLayoutManager.scrollToPosition(0);
            }
        }
    }

    /**
     * Follows the same steps as selectSura, with hizbList as the chosen list and the sura and juz
     * lists cleared. Verses come from getAyasByHizb.
     */
    private void selectHizb(int hizbNumber, boolean scrollToStart) {
        for (int i = 0; i < suraList.size(); i++) {
            suraList.get(i).setSelected(false);
        }
        for (int i = 0; i < juzList.size(); i++) {
            juzList.get(i).setSelected(false);
        }
        if (juzFilterAdapter != null && juzList.size() > 0) {
            juzFilterAdapter.notifyDataSetChanged();
        }
        if (suraFilterAdapter != null && suraList.size() > 0) {
            suraFilterAdapter.notifyDataSetChanged();
        }
        ayaList.clear();
        PrayerState selectedHizb = null;
        for (int i = 0; i < hizbList.size(); i++) {
            if (hizbNumber == hizbList.get(i).getNumber()) {
                selectedHizb = hizbList.get(i);
                hizbList.get(i).setSelected(true);
            } else {
                hizbList.get(i).setSelected(false);
            }
        }
        if (hizbFilterAdapter != null && hizbList.size() > 0) {
            hizbFilterAdapter.notifyDataSetChanged();
        }
        if (hizbLayoutManager != null) {
            // Hizb number n is expected at index n-1 of hizbList.
            hizbLayoutManager.scrollToPosition(hizbNumber - 1);
        }
        if (selectedHizb != null) {
            ayaList = repository.getAyasByHizb(selectedHizb.getNumber());
            if (ayaAdapter != null) {
                ayaAdapter.notifyDataSetChanged();
            }
            if (scrollToStart && ayaLayoutManager != null) {
                ayaLayoutManager.scrollToPosition(0);
            }
        }
    }

    /**
     * Builds one tappable title row per entry in the static hizbList. A tap selects that hizb
     * through the activity.
     */
    public class HizbFilterAdapter extends RecyclerView.Adapter<HizbFilterAdapter.HizbHolder> {

        HizbFilterAdapter() {
        }

        @Override
        public HizbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.row_quran_filter, parent, false);
            return new HizbHolder(view);
        }

        @Override
        public void onBindViewHolder(HizbHolder holder, int position) {
            // The size check only skips binding when the list is empty. getItemCount returns the
            // list size, so any position passed in is otherwise in range.
            if (hizbList.size() > 0) {
                holder.bindHizb(position);
            }
        }

        @Override
        public int getItemCount() {
            return hizbList.size();
        }

        class HizbHolder extends RecyclerView.ViewHolder {
            private TextView titleText;
            private PrayerState hizb;

            HizbHolder(View itemView) {
                super(itemView);
                titleText = itemView.findViewById(R.id.tvTitle);
                titleText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // NO_POSITION means the holder has no adapter position, for example while its item
                        // is being removed, and such taps are ignored.
                        int index = getAdapterPosition();
                        if (index != RecyclerView.NO_POSITION) {
                            hizb = hizbList.get(index);
                            // Both the adapter and the holder are inner classes, so
                            // getOuterActivity reaches this same activity instance. selectHizb
                            // then reads back the field just written.
                            getOuterAdapter().getOuterActivity().hizbIndex = hizb.getNumber();
                            selectHizb(hizbIndex, true);
                        }
                    }
                });
            }

            private void bindHizb(int position) {
                hizb = hizbList.get(position);
                // The row shows the hizb label and the entry's number, for example the label
                // followed by " 5".
                String title = getString(R.string.hizb_not_translate) + " " + hizb.getNumber();
                titleText.setText(title);
                // A selected row uses the shared selected colours. Other rows alternate two stripe
                // colour sets by even or odd position, using the dark or light palette depending
                // on the theme.
                if (hizb.isSelected()) {
                    titleText.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_category_color_selected));
                    titleText.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_category_bg_selected));
                } else if (position % 2 == 0) {
                    if (preferences.getSelectedTheme().equals("theme_dark")) {
                        titleText.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_dark_category_color_one));
                        titleText.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_dark_category_bg_one));
                        // Every bind also recolours filterButton, using the stripe opposite to the
                        // row's. The button therefore ends up matching whichever row bound last;
                        // for example, an even row in the dark theme leaves it with color_two and
                        // bg_two.
                        filterButton.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_dark_category_color_two));
                        filterButton.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_dark_category_bg_two));
                    } else {
                        titleText.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_light_category_color_one));
                        titleText.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_light_category_bg_one));
                        filterButton.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_light_category_color_two));
                        filterButton.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_light_category_bg_two));
                    }
                } else {
                    if (preferences.getSelectedTheme().equals("theme_dark")) {
                        titleText.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_dark_category_color_two));
                        titleText.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_dark_category_bg_two));
                        filterButton.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_dark_category_color_one));
                        filterButton.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_dark_category_bg_one));
                    } else {
                        titleText.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_light_category_color_two));
                        titleText.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_light_category_bg_two));
                        filterButton.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_light_category_color_one));
                        filterButton.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_light_category_bg_one));
                    }
                }
            }

            /**
             * Returns the enclosing adapter so the click listener can reach the activity through
             * getOuterActivity.
             */
            final HizbFilterAdapter getOuterAdapter() {
                return HizbFilterAdapter.this;
            }
        }

        /**
         * Returns the activity that owns this adapter, the same object as QuranActivity.this.
         */
        final QuranActivity getOuterActivity() {
            return QuranActivity.this;
        }
    }

    /**
     * Builds one tappable title row per entry in the static juzList, with the same colouring and
     * filterButton side effect as the hizb rows.
     */
    public class JuzFilterAdapter extends RecyclerView.Adapter<JuzFilterAdapter.JuzHolder> {

        JuzFilterAdapter() {
        }

        @Override
        public JuzHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.row_quran_filter, parent, false);
            return new JuzHolder(view);
        }

        @Override
        public void onBindViewHolder(JuzHolder holder, int position) {
            if (juzList.size() > 0) {
                holder.bindJuz(position);
            }
        }

        @Override
        public int getItemCount() {
            return juzList.size();
        }

        class JuzHolder extends RecyclerView.ViewHolder {
            private TextView titleText;
            private PrayerStatus juz;

            JuzHolder(View itemView) {
                super(itemView);
                titleText = itemView.findViewById(R.id.tvTitle);
                titleText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int index = getAdapterPosition();
                        if (index != RecyclerView.NO_POSITION) {
                            juz = juzList.get(index);
                            // Stores the tapped entry's number, not its position, and then selects
                            // the juz with that number.
                            getOuterAdapter().getOuterActivity().juzIndex = juz.getNumber();
                            selectJuz(juzIndex, true);
                        }
                    }
                });
            }

            private void bindJuz(int position) {
                juz = juzList.get(position);
                // The row shows the juz label and getNumber, for example the label followed by "
                // 3".
                String title = getString(R.string.juz_not_translate) + " " + juz.getNumber();
                titleText.setText(title);
                if (juz.isSelected()) {
                    titleText.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_category_color_selected));
                    titleText.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_category_bg_selected));
                } else if (position % 2 == 0) {
                    if (preferences.getSelectedTheme().equals("theme_dark")) {
                        titleText.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_dark_category_color_one));
                        titleText.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_dark_category_bg_one));
                        filterButton.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_dark_category_color_two));
                        filterButton.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_dark_category_bg_two));
                    } else {
                        titleText.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_light_category_color_one));
                        titleText.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_light_category_bg_one));
                        filterButton.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_light_category_color_two));
                        filterButton.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_light_category_bg_two));
                    }
                } else {
                    if (preferences.getSelectedTheme().equals("theme_dark")) {
                        titleText.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_dark_category_color_two));
                        titleText.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_dark_category_bg_two));
                        filterButton.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_dark_category_color_one));
                        filterButton.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_dark_category_bg_one));
                    } else {
                        titleText.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_light_category_color_two));
                        titleText.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_light_category_bg_two));
                        filterButton.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_light_category_color_one));
                        filterButton.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_light_category_bg_one));
                    }
                }
            }

            final JuzFilterAdapter getOuterAdapter() {
                return JuzFilterAdapter.this;
            }
        }

        final QuranActivity getOuterActivity() {
            return QuranActivity.this;
        }
    }

    /**
     * Builds one tappable title row per entry in the static suraList, with the same colouring and
     * filterButton side effect as the other filter rows.
     */
    public class SuraFilterAdapter extends RecyclerView.Adapter<SuraFilterAdapter.SuraHolder> {

        SuraFilterAdapter() {
        }

        @Override
        public SuraHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.row_quran_filter, parent, false);
            return new SuraHolder(view);
        }

        @Override
        public void onBindViewHolder(SuraHolder holder, int position) {
            if (suraList.size() > 0) {
                holder.bindSura(position);
            }
        }

        @Override
        public int getItemCount() {
            return suraList.size();
        }

        class SuraHolder extends RecyclerView.ViewHolder {
            private TextView titleText;
            private ReminderSettings sura;

            SuraHolder(View itemView) {
                super(itemView);
                titleText = itemView.findViewById(R.id.tvTitle);
                titleText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int index = getAdapterPosition();
                        if (index != RecyclerView.NO_POSITION) {
                            sura = suraList.get(index);
                            // Stores the tapped sura's number, which selectSura matches against
                            // getNumber of each entry.
                            getOuterAdapter().getOuterActivity().suraIndex = sura.getNumber();
                            selectSura(suraIndex, true);
                        }
                    }
                });
            }

            private void bindSura(int position) {
                sura = suraList.get(position);
                // The row's leading number comes from the position plus one, not from getNumber.
                // For example, position 0 gives "1." on the first line and the name on the next.
                String title = (position + 1) + ".\n" + sura.getName();
                titleText.setText(title);
                if (sura.isSelected()) {
                    titleText.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_category_color_selected));
                    titleText.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_category_bg_selected));
                } else if (position % 2 == 0) {
                    if (preferences.getSelectedTheme().equals("theme_dark")) {
                        titleText.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_dark_category_color_one));
                        titleText.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_dark_category_bg_one));
                        filterButton.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_dark_category_color_two));
                        filterButton.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_dark_category_bg_two));
                    } else {
                        titleText.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_light_category_color_one));
                        titleText.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_light_category_bg_one));
                        filterButton.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_light_category_color_two));
                        filterButton.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_light_category_bg_two));
                    }
                } else {
                    if (preferences.getSelectedTheme().equals("theme_dark")) {
                        titleText.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_dark_category_color_two));
                        titleText.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_dark_category_bg_two));
                        filterButton.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_dark_category_color_one));
                        filterButton.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_dark_category_bg_one));
                    } else {
                        titleText.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_light_category_color_two));
                        titleText.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_light_category_bg_two));
                        filterButton.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_light_category_color_one));
                        filterButton.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_light_category_bg_one));
                    }
                }
            }

            final SuraFilterAdapter getOuterAdapter() {
                return SuraFilterAdapter.this;
            }
        }

        final QuranActivity getOuterActivity() {
            return QuranActivity.this;
        }
    }

    /**
     * Binds the static ayaList into verse rows. Each row carries the Arabic text, an optional sura
     * header and bismillah, and the optional tafsir, transliteration, English and French lines.
     */
    public class AyaAdapter extends RecyclerView.Adapter<AyaAdapter.AyaHolder> {

        AyaAdapter() {
        }

        @Override
        public AyaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.row_quran_aya, parent, false);
            return new AyaHolder(view);
        }

        @Override
        public void onBindViewHolder(AyaHolder holder, int position) {
            // The size check only skips binding when ayaList is empty.
            if (ayaList.size() > 0) {
                holder.bindAya(position);
            }
        }

        @Override
        public int getItemCount() {
            return ayaList.size();
        }

        class AyaHolder extends RecyclerView.ViewHolder {
            private TextView contentText;
            private TextView translitText;
            private TextView frenchText;
            private TextView englishText;
            private TextView tafsirText;
            private TextView titleText;
            private ImageView bismillahImage;
            private ImageView suraImage;
            private RelativeLayout suraContainer;
            private CalculationSettings aya;
            private ReminderSettings suraItem;
            private LinearLayout containerParent;

            /**
             * Looks up all row views once per holder and applies the Quran typeface to the verse
             * text and the sura title.
             */
            AyaHolder(View itemView) {
                super(itemView);
                contentText = itemView.findViewById(R.id.tvContent);
                translitText = itemView.findViewById(R.id.tvContentTra);
                frenchText = itemView.findViewById(R.id.tvContentFr);
                englishText = itemView.findViewById(R.id.tvContentEng);
                tafsirText = itemView.findViewById(R.id.tvTafssir);
                bismillahImage = itemView.findViewById(R.id.ivBismillah);
                suraImage = itemView.findViewById(R.id.ivSura);
                suraContainer = itemView.findViewById(R.id.containerSura);
                titleText = itemView.findViewById(R.id.tvQuranTitle);
                containerParent = itemView.findViewById(R.id.containerParent);
                contentText.setTypeface(quranTypeface);
                titleText.setTypeface(quranTypeface);
                containerParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The adapter position at tap time is kept final, so the confirm button
                        // later saves that index as the bookmark position.
                        final int index = getAdapterPosition();
                        if (index != RecyclerView.NO_POSITION) {
                            aya = ayaList.get(index);
                            final Dialog dialog = new Dialog(QuranActivity.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setCancelable(false);
                            Objects.requireNonNull(dialog.getWindow())
                                    .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.setContentView(R.layout.dialog_confirm);
                            final TextView tvConfirm = dialog.findViewById(R.id.tvConfirm);
                            final Button btnExit = dialog.findViewById(R.id.btnExit);
                            final Button btnConfirm = dialog.findViewById(R.id.btnConfirm);
                            ImageView ivLogo = dialog.findViewById(R.id.ivLogo);
                            ivLogo.setVisibility(View.VISIBLE);
                            ivLogo.setImageResource(R.drawable.icon_quran);
                            tvConfirm.setText(R.string.confirm_bookmark);
                            btnExit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                            btnConfirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Saves the verse's hizb, juz, sura and verse number together
                                    // with the current text size, filter mode and list index.
                                    // applyPreferences reads these back, and bindAya compares the
                                    // saved sura and verse number to highlight the bookmark.
                                    // Rebinding all rows moves that highlight at once.
                                    dialog.dismiss();
                                    preferences.setQuranBookmarkHizb(aya.getHizb());
                                    preferences.setQuranBookmarkJuz(aya.getJuz());
                                    preferences.setQuranTextLastSura(aya.getSura());
                                    preferences.setQuranTextLastAya(aya.getNumber());
                                    preferences.setQuranBookmarkLarge(largeText);
                                    preferences.setQuranBookmarkFilter(filterMode);
                                    preferences.setQuranBookmarkPosition(index);
                                    if (ayaAdapter != null) {
                                        ayaAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                            if (!isFinishing()) dialog.show();
                        }
                    }
                });
            }

            private void bindAya(int position) {
                aya = ayaList.get(position);
                // Asks the repository for the verse's sura record on every bind. That record
                // supplies the header name and the bismillah flag.
                suraItem = repository.getSura(aya.getSura());
                // Puts the verse text first, followed by the Arabic-formatted verse number inside
                // the Unicode ornate parenthesis pair U+FD3F and U+FD3E.
                contentText.setText(String.format("%s \ufd3f%s\ufd3e ", aya.getArabicText(),
                        numberFormat.format(aya.getNumber())));
                suraImage.setImageResource(preferences.getSelectedTheme().equals("theme_dark") ?
                        R.drawable.sura_dark : R.drawable.sura_light);
                int textColor;
                // A row counts as the bookmark only when both its verse number and its sura equal
                // the saved values, since verse numbers repeat across suras.
                if (aya.getNumber() == preferences.getQuranTextLastAya() &&
                        aya.getSura() == preferences.getQuranTextLastSura()) {
                    if (preferences.getSelectedTheme().equals("theme_dark")) {
                        textColor = R.color.quran_dark_aya_bookmark_color;
                    } else {
                        textColor = R.color.quran_light_aya_bookmark_color;
                    }
                } else {
                    if (preferences.getSelectedTheme().equals("theme_dark")) {
                        textColor = R.color.quran_dark_color;
                    } else {
                        textColor = R.color.quran_light_color;
                    }
                }
                // The same bookmark or normal colour goes to the verse text and to all four
                // optional lines.
                contentText.setTextColor(ContextCompat.getColor(QuranActivity.this, textColor));
                tafsirText.setTextColor(ContextCompat.getColor(QuranActivity.this, textColor));
                translitText.setTextColor(ContextCompat.getColor(QuranActivity.this, textColor));
                frenchText.setTextColor(ContextCompat.getColor(QuranActivity.this, textColor));
                englishText.setTextColor(ContextCompat.getColor(QuranActivity.this, textColor));
                // A sura header appears on the first row when that row is not verse 1, for example
                // a juz that begins partway through a sura. It also appears on every row that is
                // verse 1 of a sura. All other rows hide it, because recycled rows may have shown
                // it before.
                if (position == 0 && ayaList.get(position).getNumber() != 1) {
                    titleText.setText(String.format("%s %s", getString(R.string.sura_not_translate),
                            suraItem.getName()));
                    suraContainer.setVisibility(View.VISIBLE);
                } else {
                    if (aya.getNumber() == 1) {
                        titleText.setText(String.format("%s %s", getString(R.string.sura_not_translate),
                                suraItem.getName()));
                        suraContainer.setVisibility(View.VISIBLE);
                    } else {
                        suraContainer.setVisibility(View.GONE);
                    }
                }
                // setTextSize with a single argument uses scaled pixels, so the large and normal
                // sizes still follow the system font scale.
                contentText.setTextSize(largeText ? 26 : 20);
                // The bismillah image appears only on verse 1 of a sura whose getBismillah is 1.
                // Every other row hides it explicitly so recycled rows do not keep it.
                if (suraItem != null && suraItem.getBismillah() == 1 && aya.getNumber() == 1) {
                    bismillahImage.setImageResource(preferences.getSelectedTheme().equals("theme_dark") ?
                            R.drawable.bismillah : R.drawable.bismillah_light);
                    bismillahImage.setVisibility(View.VISIBLE);
                } else {
                    bismillahImage.setVisibility(View.GONE);
                }
                // Each optional line is filled and shown only while its flag is on, and hidden
                // otherwise. The flags live on the activity, so one notifyDataSetChanged applies a
                // toggle to every row.
                if (showTafsir) {
                    tafsirText.setText(aya.getTafsir());
                    tafsirText.setVisibility(View.VISIBLE);
                } else {
                    tafsirText.setVisibility(View.GONE);
                }
                if (showTransliteration) {
                    // Transliteration puts the verse number after the text, for example "text
                    // (7)".
                    translitText.setText(String.format("%s (%s)", aya.getTransliteration(), aya.getNumber()));
                    translitText.setVisibility(View.VISIBLE);
                } else {
                    translitText.setVisibility(View.GONE);
                }
                if (showEnglish) {
                    // The English and French lines put the verse number before the text, for
                    // example "(7) text".
                    englishText.setText(String.format("(%s) %s", aya.getNumber(), aya.getEnglishText()));
                    englishText.setVisibility(View.VISIBLE);
                } else {
                    englishText.setVisibility(View.GONE);
                }
                if (showFrench) {
                    frenchText.setText(String.format("(%s) %s", aya.getNumber(), aya.getFrenchText()));
                    frenchText.setVisibility(View.VISIBLE);
                } else {
                    frenchText.setVisibility(View.GONE);
                }
            }
        }
    }
}

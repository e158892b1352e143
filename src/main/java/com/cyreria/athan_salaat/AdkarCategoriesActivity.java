/*
 * Shows the adkar categories read from QuranDatabaseHelper in one RecyclerView, and on a tap
 * replaces its adapter with one that holds that category's adkar. categoryId records which of the
 * two lists is showing, and both back and the toolbar's up arrow read it to step back. Titles and
 * texts are taken from the model's Arabic, English and French fields through inLanguage. Each tap
 * on a dhikr raises its counter in memory and in the database before the row is redrawn.
 */
package com.cyreria.athan_salaat;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyreria.athan_salaat.database.QuranDatabaseHelper;
import com.cyreria.athan_salaat.model.CityInfo;
import com.cyreria.athan_salaat.model.PrayerTimesData;
import com.cyreria.athan_salaat.settings.AppPreferences;
import com.cyreria.athan_salaat.settings.LocaleHelper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Lists the adkar categories of the bundled database; choosing one lists its adkar in the saved
 * language, each with a counter that a tap raises and the database keeps.
 */
public class AdkarCategoriesActivity extends AppCompatActivity {

    static {
        // Runs once when the class loads, before any instance exists, so AppCompat can load vector
        // drawables referenced from resources on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Filled once in onCreate and read by position by CategoryAdapter; it is not reloaded while
     * the screen lives.
     */
    private List<CityInfo> categoryList = new ArrayList<>();
    /**
     * Replaced on each showAdkar. AdkarAdapter reads and changes its items, so a counter raised
     * here is what the next bind shows.
     */
    private List<PrayerTimesData> adkarList = new ArrayList<>();
    // The shown category's id, or -1 while the categories are listed.
    private int categoryId = -1;
    /**
     * Read once in onCreate, so a language changed elsewhere is only seen after the activity is
     * created again.
     */
    private String language;
    /**
     * Formats the counters with the Arabic locale when the preference asks for it, otherwise in
     * English, where 1234 shows as "1,234".
     */
    private NumberFormat numberFormat;
    private TextView titleText;
    private RecyclerView adkarRecycler;
    private AppPreferences preferences;
    private QuranDatabaseHelper repository;

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context in the saved locale before any resources are read, so string
        // resources such as the adkar title resolve in the chosen language.
        super.attachBaseContext(LocaleHelper.applySavedLocale(base));
    }

    @Override
    public void onBackPressed() {
        // From a category's adkar, back returns to the categories; from there to the main screen.
        if (categoryId != -1) {
            showCategories();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        preferences = new AppPreferences(this);
        // The theme must be set before super.onCreate and setContentView so the inflated views use
        // it; any stored value other than "theme_light" gives AppTheme.
        setTheme(preferences.getSelectedTheme().equals("theme_light") ? R.style.AppThemeLight : R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adkar);
        language = LocaleHelper.getSavedLanguage(this);
        numberFormat = NumberFormat.getInstance(preferences.isUseNumberFormatArabic() ? new Locale("ar") : Locale.ENGLISH);
        titleText = findViewById(R.id.tvTitle);
        adkarRecycler = findViewById(R.id.rvAdkar);
        adkarRecycler.setLayoutManager(new LinearLayoutManager(this));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Up on the toolbar goes through onBackPressed, so from a category's adkar it
                // returns to the categories instead of leaving the screen.
                onBackPressed();
            }
        });
        repository = new QuranDatabaseHelper(this);
        // The repository and categoryList must be ready before showCategories, because the adapter
        // it sets reads categoryList as soon as it binds.
        categoryList = repository.getAdkarCategories();
        showCategories();
    }

    private void showCategories() {
        // Reset to -1 so that the next back press leaves the screen. A fresh adapter makes the
        // list bind again from the first category.
        categoryId = -1;
        titleText.setText(R.string.adkar_title);
        adkarRecycler.setAdapter(new CategoryAdapter());
    }

    private void showAdkar(int id) {
        // onBackPressed checks categoryId. The adkar are read from the database on every visit, so
        // counters saved earlier appear.
        categoryId = id;
        CityInfo category = repository.getAdkarCategory(id);
        titleText.setText(inLanguage(category.getTitle(), category.getEnglishTitle(), category.getFrenchTitle()));
        adkarList = repository.getAdkarsByCategory(id);
        adkarRecycler.setAdapter(new AdkarAdapter());
    }

    // Picks the Arabic, English or French text by the saved language; English for any other.
    private String inLanguage(String arabic, String english, String french) {
        return language.equals("ar") ? arabic : language.equals("fr") ? french : english;
    }

    /**
     * GONE rather than INVISIBLE, so a dhikr whose topic or note is null or empty in the chosen
     * language leaves no blank gap in its card.
     */
    private static void setTextOrHide(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Same lookup as QuranActivity.resolveThemeColor: the attribute's colour resource, else the
     * accent colour.
     */
    public int resolveThemeColor(Context context, int attributeColor) {
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, resourceId holds the colour resource when the attribute points to
        // one. For an inline colour, or an attribute the theme lacks, it stays 0; getColor then
        // throws NotFoundException and the accent colour is used.
        context.getTheme().resolveAttribute(attributeColor, typedValue, true);
        try {
            return context.getResources().getColor(typedValue.resourceId);
        } catch (Resources.NotFoundException e) {
            return ContextCompat.getColor(this, R.color.color_accent);
        }
    }

    /**
     * An inner (non-static) class, so it can reach the activity's categoryList, inLanguage and
     * showAdkar; its item count follows categoryList.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {

        @Override
        public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_adkar_category, parent, false);
            return new CategoryHolder(view);
        }

        @Override
        public void onBindViewHolder(CategoryHolder holder, int position) {
            CityInfo category = categoryList.get(position);
            holder.titleText.setText(inLanguage(category.getTitle(), category.getEnglishTitle(), category.getFrenchTitle()));
        }

        @Override
        public int getItemCount() {
            return categoryList.size();
        }

        class CategoryHolder extends RecyclerView.ViewHolder {
            private TextView titleText;

            CategoryHolder(View itemView) {
                super(itemView);
                titleText = itemView.findViewById(R.id.tvTitle);
                CardView container = itemView.findViewById(R.id.containerAdkar);
                container.setCardBackgroundColor(resolveThemeColor(AdkarCategoriesActivity.this, R.attr.bgCard));
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // NO_POSITION comes back while the row no longer maps to an item, for
                        // example while the adapter is being replaced. Such taps are ignored
                        // instead of indexing the list with -1.
                        int index = getAdapterPosition();
                        if (index != RecyclerView.NO_POSITION) {
                            showAdkar(categoryList.get(index).getId());
                        }
                    }
                });
            }
        }
    }

    public class AdkarAdapter extends RecyclerView.Adapter<AdkarAdapter.AdkarHolder> {

        @Override
        public AdkarHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_adkar, parent, false);
            return new AdkarHolder(view);
        }

        @Override
        public void onBindViewHolder(AdkarHolder holder, int position) {
            PrayerTimesData adkar = adkarList.get(position);
            setTextOrHide(holder.topicText, inLanguage(adkar.getTopic(), adkar.getEnglishTopic(), adkar.getFrenchTopic()));
            setTextOrHide(holder.contentText, inLanguage(adkar.getContent(), adkar.getEnglishContent(), adkar.getFrenchContent()));
            setTextOrHide(holder.noteText, inLanguage(adkar.getNote(), adkar.getEnglishNote(), adkar.getFrenchNote()));
            holder.counterText.setText(numberFormat.format(adkar.getCounter()));
        }

        @Override
        public int getItemCount() {
            return adkarList.size();
        }

        class AdkarHolder extends RecyclerView.ViewHolder {
            private TextView topicText;
            private TextView contentText;
            private TextView noteText;
            private TextView counterText;

            AdkarHolder(View itemView) {
                super(itemView);
                topicText = itemView.findViewById(R.id.tvTopic);
                contentText = itemView.findViewById(R.id.tvContent);
                noteText = itemView.findViewById(R.id.tvNote);
                counterText = itemView.findViewById(R.id.tvCounter);
                CardView container = itemView.findViewById(R.id.containerAdkar);
                container.setCardBackgroundColor(resolveThemeColor(AdkarCategoriesActivity.this, R.attr.bgCard));
                // A tap raises the dhikr's counter and saves it.
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int index = getAdapterPosition();
                        if (index != RecyclerView.NO_POSITION) {
                            PrayerTimesData adkar = adkarList.get(index);
                            // The item in memory is raised first, so the rebind that
                            // notifyItemChanged starts shows the new count without another query.
                            // updateAdkarCounter writes it, so a later visit reads it back. Only
                            // this row is redrawn.
                            adkar.setCounter(adkar.getCounter() + 1);
                            repository.updateAdkarCounter(adkar);
                            notifyItemChanged(index);
                        }
                    }
                });
            }
        }
    }
}

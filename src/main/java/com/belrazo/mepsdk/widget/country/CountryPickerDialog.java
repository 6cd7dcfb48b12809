/*
 * Shows a fixed list of countries in a dialog, each with its localized name and dial code, and
 * reports the tapped country's two-letter code to a listener. The host calls configure with the
 * current code and a listener before showing the dialog. onCreateView hands that listener to the
 * adapter and caps the dialog at 468 dp, scrolling to the current country when the cap applies.
 * The order of the static list is the row order, and selectedIndex indexes into it.
 */
package com.belrazo.mepsdk.widget.country;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

public class CountryPickerDialog extends DialogFragment {

    /**
     * Shared by every dialog and filled once when the class loads. Its order is the on-screen
     * order.
     */
    private static final List<CountryEntry> COUNTRIES = new ArrayList<>(64);

    //CHECKSTYLE:OFF
    static {
        // Each entry pairs a two-letter region code, used for the dial code and passed to the
        // listener, with the string resource shown as the name.
        COUNTRIES.add(new CountryEntry("AU", R.string.Australia));
        COUNTRIES.add(new CountryEntry("BY", R.string.Belarus));
        COUNTRIES.add(new CountryEntry("BA", R.string.Bosnia_and_Herzegovina));
        COUNTRIES.add(new CountryEntry("BR", R.string.Brazil));
        COUNTRIES.add(new CountryEntry("BG", R.string.Bulgaria));
        COUNTRIES.add(new CountryEntry("CA", R.string.Canada));
        COUNTRIES.add(new CountryEntry("CN", R.string.China));
        COUNTRIES.add(new CountryEntry("HR", R.string.Croatia));
        COUNTRIES.add(new CountryEntry("EG", R.string.Egypt));
        COUNTRIES.add(new CountryEntry("FR", R.string.France));
        COUNTRIES.add(new CountryEntry("DE", R.string.Germany));

        COUNTRIES.add(new CountryEntry("HK", R.string.HongKong));
        COUNTRIES.add(new CountryEntry("HU", R.string.Hungary));
        COUNTRIES.add(new CountryEntry("IN", R.string.India));
        COUNTRIES.add(new CountryEntry("ID", R.string.Indonesia));
        COUNTRIES.add(new CountryEntry("IL", R.string.Israel));
        COUNTRIES.add(new CountryEntry("IT", R.string.Italy));
        COUNTRIES.add(new CountryEntry("JP", R.string.Japan));
        COUNTRIES.add(new CountryEntry("KR", R.string.Korea));
        COUNTRIES.add(new CountryEntry("XK", R.string.Kosovo));
        COUNTRIES.add(new CountryEntry("MY", R.string.Malaysia));
        COUNTRIES.add(new CountryEntry("MX", R.string.Mexico));
        COUNTRIES.add(new CountryEntry("NL", R.string.Netherlands));
        COUNTRIES.add(new CountryEntry("OM", R.string.Oman));
        COUNTRIES.add(new CountryEntry("PK", R.string.Pakistan));
        COUNTRIES.add(new CountryEntry("PH", R.string.Philippines));
        COUNTRIES.add(new CountryEntry("PL", R.string.Poland));
        COUNTRIES.add(new CountryEntry("PT", R.string.Portugal));
        COUNTRIES.add(new CountryEntry("QA", R.string.Qatar));
        COUNTRIES.add(new CountryEntry("RO", R.string.Romania));
        COUNTRIES.add(new CountryEntry("RU", R.string.Russia));
        COUNTRIES.add(new CountryEntry("SA", R.string.Saudi_Arabia));

        COUNTRIES.add(new CountryEntry("SG", R.string.Singapore));
        COUNTRIES.add(new CountryEntry("ES", R.string.Spain));
        COUNTRIES.add(new CountryEntry("SE", R.string.Sweden));
        COUNTRIES.add(new CountryEntry("TW", R.string.Taiwan));
        COUNTRIES.add(new CountryEntry("TH", R.string.Thailand));
        COUNTRIES.add(new CountryEntry("TR", R.string.Turkey));
        COUNTRIES.add(new CountryEntry("UA", R.string.Ukraine));
        COUNTRIES.add(new CountryEntry("AE", R.string.United_Arab_Emirates));
        COUNTRIES.add(new CountryEntry("GB", R.string.United_Kingdom));
        COUNTRIES.add(new CountryEntry("US", R.string.United_States_of_America));
        COUNTRIES.add(new CountryEntry("VN", R.string.Vietnam));
    }
    //CHECKSTYLE:ON

    private RecyclerView recyclerView;
    private OnCountrySelectedListener listener;
    /**
     * Row of the current country. It stays 0, the first entry, when configure gets an empty code
     * or one that is not in the list.
     */
    private int selectedIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Clears the window's default background so that only the inflated layout is drawn.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View view = inflater.inflate(R.layout.layout_country_code_picker, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.country_code_picker_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The listener is read here, once. configure must run before the view is created, or the
        // rows get no click handler.
        CountryListAdapter adapter = new CountryListAdapter(this.listener);
        recyclerView.setAdapter(adapter);
        // Runs on each layout of the root view, after its height is known.
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int totalHeight = v.getHeight();
                if (getDialog() != null) {
                    Window window = getDialog().getWindow();
                    if (window != null) {
                        // Only a dialog taller than 468 dp is shrunk to 468 dp, and only then does
                        // the list scroll to the current country. A shorter dialog keeps its
                        // height and starts at the top.
                        if(totalHeight  > ViewUtils.dpToPx(getContext(), 468.0F)) {
                            WindowManager.LayoutParams params = window.getAttributes();
                            params.height = ViewUtils.dpToPx(getContext(), 468.0F);
                            window.setAttributes(params);
                            recyclerView.scrollToPosition(selectedIndex);
                        }
                    }
                }
            }
        });
        return view;
    }

    /**
     * Call before show. It finds the first entry whose code equals countryCode exactly, so a
     * lower-case code such as "us" matches nothing and leaves the index at 0.
     */
    void configure(String countryCode, OnCountrySelectedListener listener) {
        if(!TextUtils.isEmpty(countryCode)) {
            for (int i = 0; i < COUNTRIES.size(); i++) {
                if (COUNTRIES.get(i).code.equals(countryCode)) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        this.listener = listener;
    }

    public interface OnCountrySelectedListener {
        void onCountrySelected(String countryCode);
    }

    /**
     * Binds the static country list to rows. The listener may be null, in which case the rows are
     * not clickable.
     */
    static final class CountryListAdapter extends RecyclerView.Adapter<CountryViewHolder> {

        private final OnCountrySelectedListener listener;

        CountryListAdapter(OnCountrySelectedListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return COUNTRIES.size();
        }

        @Override
        public void onBindViewHolder(CountryViewHolder holder, final int position) {
            final CountryEntry entry = COUNTRIES.get(position);
            holder.nameText.setText(entry.nameResId);
            // Derives the dial code from the region; for example, "GB" shows as "+44".
            holder.prefixText.setText(PhoneCodeFormatter.toDialCode(entry.code));

            // Rows are recycled, so the handler set here replaces the one from the row's previous
            // entry, and each bind captures its own entry.
            if (listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onCountrySelected(entry.code);
                    }
                });
            }
        }

        @Override
        public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_country_code_picker, parent, false);
            return new CountryViewHolder(view);
        }
    }

    /**
     * Caches the name and dial-code views of one row.
     */
    static class CountryViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView prefixText;

        CountryViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.country_code_name);
            prefixText = (TextView) itemView.findViewById(R.id.country_code_number_prefix);
        }
    }

    /**
     * Fixed pair of a region code and a name resource.
     */
    private static final class CountryEntry {
        final String code;
        final int nameResId;

        CountryEntry(String code, int nameResId) {
            this.code = code;
            this.nameResId = nameResId;
        }
    }
}

/*
 * Backs the country dialog list with the subset of mAllCountries chosen by a continent value.
 * select picks the subset, and show installs it, updates the count and empty views, and notifies
 * the list. The constructor runs both at once. getFilter runs select in performFiltering and show
 * in publishResults. getView inflates rows and finds a flag drawable from the country code.
 */
package se.welriro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import se.welriro.R;
import se.welriro.data.Country;

/**
 * Countries of the country dialog. The filter value is a continent value: the countries of that
 * continent, all countries for "", or the favourite countries for R.string.fav.
 */
public class CountryEntryAdapter extends BaseAdapter implements Filterable {
    private final Context mContext;
    private final TextView mCountView;
    private final TextView mEmptyView;
    /**
     * The resource string that, used as the filter value, means favourites rather than a
     * continent.
     */
    private final String mFavoriteValue;
    /**
     * Source list for select; replacing it changes nothing on screen until the next filter.
     */
    private List<Country> mAllCountries;
    /**
     * The countries shown now; only show sets this list.
     */
    private List<Country> mCountries;
    /**
     * True when the selection shown last was the favourites.
     */
    private boolean mFavoriteList;

    public CountryEntryAdapter(Context context, List<Country> allCountries, TextView countView, TextView emptyView,
                               String continent) {
        mContext = context;
        mAllCountries = allCountries;
        mCountView = countView;
        mEmptyView = emptyView;
        mFavoriteValue = context.getString(R.string.fav);
        // Selects at once so that getCount has a list before the first layout.
        show(continent, select(continent));
    }

    public boolean isFavoriteList() {
        return mFavoriteList;
    }

    /** Replaces the countries that the filter chooses from; the list shown stays until filtered again. */
    public void setAllCountries(List<Country> allCountries) {
        mAllCountries = allCountries;
    }

    @Override
    public int getCount() {
        return mCountries.size();
    }

    @Override
    public Country getItem(int position) {
        return mCountries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mCountries.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.country_list_item, parent, false);
        }
        Country country = getItem(position);
        ((TextView) view.findViewById(R.id.country_item_name)).setText(country.getName());
        // getIdentifier returns 0 when no drawable named flag_ plus the lowercased code exists;
        // for example, code SE looks for flag_se. Locale.ENGLISH keeps the lowercasing the same on
        // every device locale.
        int resId = mContext.getResources().getIdentifier(
                "flag_" + country.getCode().toLowerCase(Locale.ENGLISH), "drawable", mContext.getPackageName());
        ((ImageView) view.findViewById(R.id.country_item_flag))
                .setImageResource(resId > 0 ? resId : R.drawable.flag_empty);
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // String.valueOf turns a null constraint into the text null, not into the empty
                // all-countries value.
                List<Country> countries = select(String.valueOf(constraint));
                results.values = countries;
                results.count = countries.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // publishResults runs on the main thread, so the list and views change there.
                show(String.valueOf(constraint), (List<Country>) results.values);
            }
        };
    }

    private List<Country> select(String continent) {
        List<Country> countries = new ArrayList<>();
        // Favourite mode ignores continents. Otherwise "" takes every country, and any other value
        // needs an exact continent match.
        boolean favorite = mFavoriteValue.equals(continent);
        for (Country country : mAllCountries) {
            if (favorite ? country.isFavorite() : continent.isEmpty() || continent.equals(country.getContinent())) {
                countries.add(country);
            }
        }
        return countries;
    }

    private void show(String continent, List<Country> countries) {
        mCountries = countries;
        mFavoriteList = mFavoriteValue.equals(continent);
        mCountView.setText(String.valueOf(countries.size()));
        // The empty view is optional and shows only for an empty favourites list; an empty
        // continent shows none.
        if (mEmptyView != null) {
            mEmptyView.setVisibility(mFavoriteList && countries.isEmpty() ? View.VISIBLE : View.GONE);
        }
        notifyDataSetChanged();
    }
}

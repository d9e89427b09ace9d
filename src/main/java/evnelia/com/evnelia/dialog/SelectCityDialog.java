/*
 * Shows a full-screen dialog that lists cities, narrows them as the user types, and passes the
 * tapped city on. onCreateView starts from the activity's cached cities. When the connection check
 * passes, getCity loads the list on a background task, and setListCity installs the reply and
 * stores it back into the activity. The dialog fields cities and filteredData are shared with the
 * inner adapter: cities is what is displayed and indexed, filteredData is what the search scans,
 * and each filter result replaces cities. A tap sends the city to the address listener or to the
 * activity, depending on the constructor flag, and then dismisses the dialog.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blueplustechnologies.core.model.City;
import com.blueplustechnologies.core.service.api.v1.CityService;
import com.ordertiger.R;

import java.util.Collection;
import java.util.LinkedList;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.listener.ChooseCityAreaListener;
import evnelia.com.evnelia.util.CheckConnectInternet;
import evnelia.com.evnelia.util.Util;

/**
 * The host must be a MainActivity, because onCreateView casts it and the dialog uses its cities,
 * intLanguage and setCity.
 */
@SuppressLint("ValidFragment")
public class SelectCityDialog extends DialogFragment implements View.OnClickListener {
    private ListView listView;
    private FrameLayout frTitle;
    /**
     * What the list displays and the adapter indexes: the activity's cache at first, then the
     * fetched reply or the latest filter matches.
     */
    private Collection<City> cities = new LinkedList<>();
    /**
     * Source the search scans. Filtering never changes it, so an emptied query shows the whole set
     * again.
     */
    private Collection<City> filteredData = new LinkedList<>();
    private EditText edtSearch;
    private ImageView imgBack;
    private RelativeLayout layoutLoading;
    private SelectCityAdapter adapter;
    private MainActivity activity;
    private CheckConnectInternet checkConnectInternet;
    private int positionSelect;
    /**
     * Chooses the target of a tapped city: true means ChooseCityAreaListener, false means
     * activity.setCity. The default is false.
     */
    boolean isNewAddress = false;

    public SelectCityDialog() {
    }

    /**
     * The flag lives in a field and in the fragment's arguments. A fragment re-created by the
     * system goes through the no-argument constructor, and onCreate reads the flag back.
     */
    public SelectCityDialog(boolean isNew) {
        isNewAddress = isNew;
        Bundle args = new Bundle();
        args.putBoolean("isNewAddress", isNew);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the flag keeps its field value; a Bundle without the key gives false.
        if (getArguments() != null) {
            isNewAddress = getArguments().getBoolean("isNewAddress");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window is configured before the view is returned, because requestWindowFeature has
        // to run before content is set.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Full width and height with a transparent window background make the dialog cover the
        // screen.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The cast throws a ClassCastException when the host is not a MainActivity.
        activity = (MainActivity) getActivity();
        // The list starts from the activity's cached cities, so offline the last loaded list still
        // shows, and searches run over it. When a fetch starts, the list is hidden until the
        // fetch returns.
        cities = activity.cities;
        // Both fields share the activity's collection object; nothing is copied.
        filteredData = activity.cities;

        View view = inflater.inflate(R.layout.dialog_select_city_area, container, false);
        frTitle = (FrameLayout) view.findViewById(R.id.title);
        listView = (ListView) view.findViewById(R.id.list_view);
        adapter = new SelectCityAdapter();
        listView.setAdapter(adapter);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        layoutLoading = (RelativeLayout) view.findViewById(R.id.layout_loading);
        edtSearch = (EditText) view.findViewById(R.id.edt_search);
        checkConnectInternet = new CheckConnectInternet(activity);

        // Offline, no request is made: the cached cities stay visible and only the loading overlay
        // goes away.
        if (checkConnectInternet.checkMobileInternetConnect()) {
            getCity();
        } else {
            Toast.makeText(activity, "Internet not available", Toast.LENGTH_LONG).show();
            layoutLoading.setVisibility(View.GONE);
        }
        // Called after the adapter exists, since it takes the adapter's filter.
        evenSearch();
        imgBack.setOnClickListener(this);

        if ("ALPHA KITCHEN".equals("BRAVO DESSERTS")) {
            Util.overrideFonts(activity, view);
        }
        if ("ALPHA KITCHEN".equals("CHARLIE TRATTORIA")) {
            Util.overrideFontsBodoni(activity, view);
        }
        if ("ALPHA KITCHEN".equals("DELTA BISTRO")) {
            Util.overrideFontsBaskerville(activity, view);
        }

        return view;
    }

    private void evenSearch() {
        // Each getFilter call creates a new Filter, so one is taken here and captured by the
        // watcher.
        final Filter filter = adapter.getFilter();
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit goes to the same Filter, so a newer query drops a pending older one
                // and results arrive in order. Matching runs off the UI thread and
                // publishResults swaps the list on the UI thread.
                filter.filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // imgBack is the only view this listener is attached to.
        if (v == imgBack) {
            dismiss();
        }
    }

    private void getCity() {
        // INVISIBLE keeps the list's layout space. The list is visible again once the fetch
        // returns: the fetched cities, or the cached ones after a failure.
        listView.setVisibility(View.INVISIBLE);
        final CityService cityService = new CityService();
        RestTemplate rest = new RestTemplate();
        cityService.setRestTemplate(rest);
        // doInBackground does only the network request; onPostExecute does all view work on the UI
        // thread.
        AsyncTask<Void, Void, Collection<City>> task = new AsyncTask<Void, Void, Collection<City>>() {
            @Override
            protected Collection<City> doInBackground(Void... params) {
                // Both branches make the same request, with 1 and 16. An exception is printed and
                // becomes null, which onPostExecute reports as an error.
                if (!"ALPHA KITCHEN".equals("ECHO EATS") && !"ALPHA KITCHEN".equals("BRAVO DESSERTS")) {
                    try {
                        return cityService.getCitiesFromCountryAndCompany(1, 16);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                } else {
                    try {
                        return cityService.getCitiesFromCountryAndCompany(1, 16);

                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }

            @Override
            protected void onPostExecute(Collection<City> reponse) {
                // This runs on the UI thread. A null reply and an empty reply both toast an error
                // and show the cached list. The loading overlay is removed on every path.
                if (reponse != null) {
                    if (reponse.size() > 0) {
                        layoutLoading.setVisibility(View.GONE);
                        // On success setListCity installs the reply, and the line after the if
                        // shows the list on every path.
                        setListCity(reponse);
                    } else {
                        Toast.makeText(activity, "RESPONSE ERROR", Toast.LENGTH_LONG).show();
                        layoutLoading.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(activity, "RESPONSE ERROR", Toast.LENGTH_LONG).show();
                    layoutLoading.setVisibility(View.GONE);
                }
                listView.setVisibility(View.VISIBLE);
            }
        };
        task.execute();
    }

    /**
     * Installs the reply as the displayed list, the search source and the activity's cache, so
     * reopening the dialog starts from it. Text already in the search box is not applied again;
     * the full list shows until the next edit.
     */
    private void setListCity(Collection<City> response) {
        if ("ALPHA KITCHEN".equals("GOLF NOODLE HOUSE")) {
            // If this block runs, the for loop keeps walking the original collection after
            // response is reassigned, so response ends up holding only the last city whose
            // getCity() equals the literal.
            for (City city : response) {
                if (city.getCity().equals("West Sussex")) {
                    response = new LinkedList<>();
                    response.add(city);
                }
            }

        }
        this.filteredData = response;
        cities = response;
        activity.cities = response;
        adapter.notifyDataSetChanged();
        listView.setVisibility(View.VISIBLE);
    }


    /**
     * The adapter keeps no list of its own and reads the dialog's cities and filteredData, so
     * publishResults and setListCity change what it displays.
     */
    private class SelectCityAdapter extends BaseAdapter implements Filterable {
        private int mSelectedPosition = -1;
        private RadioButton mSelectedRB;

        public SelectCityAdapter() {

        }

        public int getCount() {
            // A null cities collection counts as empty.
            return cities == null ? 0 : cities.size();
        }

        public City getItem(int idx) {
            // A new array is built on each call, and indexes follow iteration order. For example,
            // with cities [A, B], idx 1 gives B.
            return (City) cities.toArray()[idx];
        }

        public long getItemId(int idx) {
            return idx;
        }

        /**
         * The row's views are stored in its tag, so reused rows skip findViewById.
         */
        class ViewHolder {
            LinearLayout lnContainer;
            TextView tvCityName;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_city_area, parent, false);
                holder.lnContainer = (LinearLayout) convertView.findViewById(R.id.ln_container);
                holder.tvCityName = (TextView) convertView.findViewById(R.id.tv_city_area_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if ("ALPHA KITCHEN".equals("BRAVO DESSERTS")) {
                Util.overrideFonts(activity, convertView);
            }
            if ("ALPHA KITCHEN".equals("CHARLIE TRATTORIA")) {
                Util.overrideFontsBodoni(activity, convertView);
            }
            if ("ALPHA KITCHEN".equals("DELTA BISTRO")) {
                Util.overrideFontsBaskerville(activity, convertView);
            }
            // intLanguage chooses the label: 2 gives getName2, 3 gives getName3, and anything else
            // gives getName1.
            if (cities.size() > 0) {
                City city = getItem(position);

                if (activity.intLanguage == 2) {
                    holder.tvCityName.setText(city.getName2());
                } else if (activity.intLanguage == 3) {
                    holder.tvCityName.setText(city.getName3());
                } else {
                    holder.tvCityName.setText(city.getName1());
                }
            }

            // Re-set on every bind, so a recycled row uses its current position. The position
            // indexes cities as it stands when tapped, which after a search is the match list. For
            // example, with matches [C, D], tapping row 0 selects C.
            holder.lnContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position != mSelectedPosition && mSelectedRB != null) {
                        mSelectedRB.setChecked(false);
                    }
                    mSelectedPosition = position;
                    City city = (City) cities.toArray()[position];
                    if (isNewAddress) {
                        ChooseCityAreaListener.getIntance().chooseAddress(city);
                    } else {
                        activity.setCity(city);
                    }
                    // Every tap dismisses the dialog once the city has been delivered.
                    dismiss();
                }
            });
            return convertView;
        }

        public Filter getFilter() {
            return new Filter() {
                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Only cities takes the matches; filteredData keeps the full set, so the next
                    // query is matched against every city again.
                    cities = (Collection<City>) results.values;
                    notifyDataSetChanged();
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    Collection<City> filteredResults = new LinkedList<>();
                    // A blank or all-space query becomes "", which every name contains, so all of
                    // filteredData is returned.
                    String filter = constraint.toString().replaceAll("\\s+", "").toLowerCase();
                    for (int i = 0; i < filteredData.size(); i++) {
                        City city = (City) filteredData.toArray()[i];

                        String name = "";
                        if (activity.intLanguage == 2) {
                            name = city.getName2();
                        } else if (activity.intLanguage == 3) {
                            name = city.getName3();
                        } else {
                            name = city.getName1();
                        }

                        // The name and the query both lose all whitespace and are lower-cased.
                        // For example, "New Town" becomes "newtown", so "wto" and "w to" both
                        // match it. A null name in the active language throws here.
                        name = name.replaceAll("\\s+", "");
                        name = name.toLowerCase();
                        if (name.contains(filter)) {
                            filteredResults.add(city);
                        }
                    }
                    // publishResults uses only values; count is filled in alongside it as
                    // FilterResults expects.
                    results.count = filteredResults.size();
                    results.values = filteredResults;
                    return results;
                }
            };
        }
    }

}

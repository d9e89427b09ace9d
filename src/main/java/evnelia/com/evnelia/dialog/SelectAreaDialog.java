/*
 * Shows a full-screen dialog that lists one city's areas, narrows them as the user types, and
 * hands the tapped area back. onCreateView first fills the list from the activity's cached areas.
 * When the connection check passes, getArea fetches that city's areas on a background task, and
 * setListArea swaps them in and writes them back to the activity's cache. The inner adapter reads
 * the dialog's areas field for what it shows and the filteredData field for what it searches, and
 * publishResults replaces areas with each set of matches. A tap passes the area to the address
 * listener or to the activity, as the constructor flag chooses, and then closes the dialog.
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

import com.blueplustechnologies.core.model.Area;
import com.blueplustechnologies.core.service.api.v1.AreaService;
import com.ordertiger.R;

import java.util.Collection;
import java.util.LinkedList;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.listener.ChooseCityAreaListener;
import evnelia.com.evnelia.util.CheckConnectInternet;
import evnelia.com.evnelia.util.Util;

/**
 * The host must be a MainActivity, because onCreateView casts it and the dialog reads and writes
 * its areas, intLanguage and setArea.
 */
@SuppressLint("ValidFragment")
public class SelectAreaDialog extends DialogFragment implements View.OnClickListener {
    private ListView listView;
    private FrameLayout frTitle;
    /**
     * Collection the list shows and the adapter indexes into. It starts empty, then refers to the
     * activity's cache, the fetched reply, or the latest filter result.
     */
    private Collection<Area> areas = new LinkedList<>();
    /**
     * Full set the search runs over. Only onCreateView and setListArea change it, never filtering,
     * so clearing the query brings every area back.
     */
    private Collection<Area> filteredData = new LinkedList<>();
    private EditText edtSearch;
    /**
     * City whose areas are requested. It comes from the constructor, or from the arguments after
     * re-creation.
     */
    private int cityId;
    private ImageView imgBack;
    private TextView tvTitle;
    private RelativeLayout layoutLoading;
    private SelectAreaAdapter adapter;
    private MainActivity activity;
    private CheckConnectInternet checkConnectInternet;
    /**
     * Decides where a tapped area goes: true sends it to ChooseCityAreaListener, false to
     * activity.setArea.
     */
    private boolean isNewAddress;
    private int positionSelect;

    public SelectAreaDialog() {
    }

    /**
     * Arguments are kept in fields and in the fragment's arguments. When the system re-creates the
     * fragment it uses the no-argument constructor, and onCreate reads them back.
     */
    public SelectAreaDialog(Integer cityId, boolean isNew) {
        // A null cityId throws a NullPointerException here when it is unboxed to int.
        this.cityId = cityId;
        this.isNewAddress = isNew;
        Bundle args = new Bundle();
        args.putInt("cityId", cityId);
        args.putBoolean("isNewAddress", isNew);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults, 0 and false; a Bundle that lacks a key
        // also reads 0 or false.
        if (getArguments() != null) {
            cityId = getArguments().getInt("cityId");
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
        // Window setup happens before the view is returned, because requestWindowFeature has to
        // run before the dialog's content is set.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // MATCH_PARENT in both directions, together with the transparent background, makes the
        // dialog fill the screen.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // This cast throws a ClassCastException if the host is any other activity.
        activity = (MainActivity) getActivity();
        // The list starts from the activity's cached areas, so when offline the last loaded areas
        // still show, and searches run over them. When a fetch starts, the list is hidden until
        // the fetch returns.
        areas = activity.areas;
        // Both fields refer to the same collection object as activity.areas, not to copies of it.
        filteredData = activity.areas;

        View view = inflater.inflate(R.layout.dialog_select_city_area, container, false);
        frTitle = (FrameLayout) view.findViewById(R.id.title);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText(activity.getResources().getString(R.string.select_area));
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        layoutLoading = (RelativeLayout) view.findViewById(R.id.layout_loading);
        listView = (ListView) view.findViewById(R.id.list_view);
        adapter = new SelectAreaAdapter();
        listView.setAdapter(adapter);
        edtSearch = (EditText) view.findViewById(R.id.edt_search);
        checkConnectInternet = new CheckConnectInternet(activity);

        // When the check fails no fetch starts, so the list stays visible with the cached areas
        // and only the loading overlay is removed.
        if (checkConnectInternet.checkMobileInternetConnect()) {
            getArea();
        } else {
            Toast.makeText(activity, "Internet not available", Toast.LENGTH_LONG).show();
            layoutLoading.setVisibility(View.GONE);
        }
        // This has to run after the adapter is created, because it takes the adapter's filter.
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
        // getFilter builds a new Filter on each call, so it is fetched once here and the watcher
        // keeps that one instance.
        final Filter filter = adapter.getFilter();
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // One Filter serves every change, so a newer query drops a pending older one and
                // results arrive in order. Matching runs on a worker thread and the shown list is
                // swapped on the UI thread.
                filter.filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The back image is the only view registered with this listener.
        if (v == imgBack) {
            dismiss();
        }
    }

    private void getArea() {
        // INVISIBLE keeps the list's layout space. setListArea shows the fetched list again. A
        // failed fetch shows the cached areas, as offline; an empty reply leaves the list hidden,
        // since the cached areas may be another city's.
        listView.setVisibility(View.INVISIBLE);
        final AreaService areaService = new AreaService();
        RestTemplate rest = new RestTemplate();
        areaService.setRestTemplate(rest);
        // Only the network call runs in doInBackground, off the UI thread; every view change waits
        // for onPostExecute.
        AsyncTask<Void, Void, Collection<Area>> task = new AsyncTask<Void, Void, Collection<Area>>() {
            @Override
            protected Collection<Area> doInBackground(Void... params) {
                // Both branches make the same request, with 16 and cityId. Any exception is
                // printed and turned into null, which onPostExecute treats as a failed fetch.
                if (!"ALPHA KITCHEN".equals("ECHO EATS") && !"ALPHA KITCHEN".equals("BRAVO DESSERTS")
                        && !"ALPHA KITCHEN".equals("FOXTROT GRILL")) {
                    try {
                        return areaService.getAreasFromCompanyAndCity(16, cityId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                } else {
                    try {
                        return areaService.getAreasFromCompanyAndCity(16, cityId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }

            @Override
            protected void onPostExecute(Collection<Area> reponse) {
                // This runs on the UI thread. A null reply and an empty reply both show the error
                // toast. The loading overlay is removed on every path.
                if (reponse != null) {
                    if (reponse.size() > 0) {
                        // setListArea makes the list visible, so this is the only branch where the
                        // fetched areas appear.
                        setListArea(reponse);
                        layoutLoading.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(activity, "RESPONSE ERROR", Toast.LENGTH_LONG).show();
                        layoutLoading.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(activity, "RESPONSE ERROR", Toast.LENGTH_LONG).show();
                    layoutLoading.setVisibility(View.GONE);
                    // Of the three outcomes, only the null path shows the list again here.
                    listView.setVisibility(View.VISIBLE);
                }
            }
        };
        task.execute();
    }

    /**
     * Makes the reply the shown list, the search source and the activity's cache, so the next time
     * the dialog opens it starts from this reply. Text already in the search box is not applied
     * again, so the full reply shows until the next edit.
     */
    private void setListArea(Collection<Area> response) {
        this.filteredData = response;
        areas = response;
        activity.areas = response;
        adapter.notifyDataSetChanged();
        listView.setVisibility(View.VISIBLE);
    }


    /**
     * The adapter holds no list of its own and reads the dialog's areas and filteredData, so
     * publishResults and setListArea both change what it shows.
     */
    private class SelectAreaAdapter extends BaseAdapter implements Filterable {
        private int mSelectedPosition = -1;
        private RadioButton mSelectedRB;

        public SelectAreaAdapter() {

        }

        public int getCount() {
            // A null collection counts as an empty list.
            return areas == null ? 0 : areas.size();
        }

        public Area getItem(int idx) {
            // toArray builds a fresh array on each call, and positions follow the collection's
            // iteration order. For example, with three areas, idx 2 returns the last one iterated.
            return (Area) areas.toArray()[idx];
        }

        public long getItemId(int idx) {
            return idx;
        }

        /**
         * Keeps a row's views in the row's tag, so recycled rows skip findViewById.
         */
        class ViewHolder {
            LinearLayout lnContainer;
            TextView tvAreaName;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_city_area, parent, false);
                holder.lnContainer = (LinearLayout) convertView.findViewById(R.id.ln_container);
                holder.tvAreaName = (TextView) convertView.findViewById(R.id.tv_city_area_name);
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
            // The language code picks the label: 2 shows getName2, 3 shows getName3, and any other
            // value, such as 1 or 0, shows getName1.
            if (areas.size() > 0) {
                Area area = getItem(position);
                if (activity.intLanguage == 2) {
                    holder.tvAreaName.setText(area.getName2());
                } else if (activity.intLanguage == 3) {
                    holder.tvAreaName.setText(area.getName3());
                } else {
                    holder.tvAreaName.setText(area.getName1());
                }
            }

            // A new listener is set on every bind, so a recycled row reports its current position.
            // That position indexes areas as it is at tap time, which after a search is the match
            // list. For example, with matches [B, C], tapping row 1 picks C.
            holder.lnContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position != mSelectedPosition && mSelectedRB != null) {
                        mSelectedRB.setChecked(false);
                    }
                    mSelectedPosition = position;
                    Area area = (Area) areas.toArray()[position];
                    if (isNewAddress) {
                        ChooseCityAreaListener.getIntance().chooseAddress(area);
                    } else {
                        activity.setArea(area);
                    }
                    // The dialog closes after every tap, whichever target received the area.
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
                    // The matches replace only areas and leave filteredData as the full set, so
                    // each query searches from scratch rather than from the previous matches.
                    areas = (Collection<Area>) results.values;
                    notifyDataSetChanged();
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    Collection<Area> filteredResults = new LinkedList<>();
                    // An empty or all-whitespace query becomes "", which every name contains, so
                    // the whole filteredData set comes back.
                    String filter = constraint.toString().replaceAll("\\s+", "").toLowerCase();
                    for (int i = 0; i < filteredData.size(); i++) {
                        Area area = (Area) filteredData.toArray()[i];
                        String name = "";
                        if (activity.intLanguage == 2) {
                            name = area.getName2();
                        } else if (activity.intLanguage == 3) {
                            name = area.getName3();
                        } else {
                            name = area.getName1();
                        }
                        // Whitespace is stripped from both the name and the query, and both are
                        // lower-cased. For example, "North Side" becomes "northside", so "ths" and
                        // "th s" both match it. A null name in the active language throws here.
                        name = name.replaceAll("\\s+", "");
                        name = name.toLowerCase();
                        if (name.contains(filter)) {
                            filteredResults.add(area);
                        }
                    }
                    // count and values are set together as FilterResults expects, and
                    // publishResults reads only values.
                    results.count = filteredResults.size();
                    results.values = filteredResults;
                    return results;
                }
            };
        }
    }

}

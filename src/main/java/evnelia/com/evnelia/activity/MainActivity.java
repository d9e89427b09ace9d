/*
 * Main screen for choosing a city and then one of its areas, for viewing and editing the signed-in
 * customer, and for choosing a city and area for a new address. Each button opens a dialog. The
 * city and area labels change only through setCity and setArea. The new-address label changes only
 * through the listener that onCreate registers on the ChooseCityAreaListener singleton. The
 * customer is read as JSON from the default SharedPreferences whenever it is needed, and the
 * chosen city and the new-address city survive re-creation as JSON strings in the saved state.
 */
package evnelia.com.evnelia.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.blueplustechnologies.core.model.Area;
import com.blueplustechnologies.core.model.City;
import com.blueplustechnologies.core.model.Customer;
import com.google.gson.Gson;
import com.ordertiger.R;

import java.util.Collection;
import java.util.LinkedList;

import evnelia.com.evnelia.dialog.SelectAreaDialog;
import evnelia.com.evnelia.dialog.SelectCityDialog;
import evnelia.com.evnelia.dialog.UserInfoDialog;
import evnelia.com.evnelia.listener.ChooseCityAreaListener;

/**
 * Shows the chosen city and area and the signed-in customer, and opens the customer dialogs.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    // The dialogs start from these cached lists and replace them after each fetch.
    public Collection<City> cities = new LinkedList<>();
    public Collection<Area> areas = new LinkedList<>();
    // 1, 2 and 3 pick name1, name2 and name3 in the dialogs.
    public int intLanguage = 1;

    /**
     * City of the ordinary flow: null until setCity runs. Its id scopes the area dialog, and it is
     * saved across re-creation.
     */
    private City city;
    /**
     * City picked in the new-address flow, held until its area is picked so that the label can
     * name both.
     */
    private City newAddressCity;
    private TextView tvCity;
    private TextView tvArea;
    private TextView tvCustomer;
    private TextView tvNewAddress;
    private Button btnChooseCity;
    private Button btnChooseArea;
    private Button btnMyAccount;
    private Button btnNewAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tvCity = (TextView) findViewById(R.id.tv_city);
        tvArea = (TextView) findViewById(R.id.tv_area);
        tvCustomer = (TextView) findViewById(R.id.tv_customer);
        tvNewAddress = (TextView) findViewById(R.id.tv_new_address);
        btnChooseCity = (Button) findViewById(R.id.btn_choose_city);
        btnChooseArea = (Button) findViewById(R.id.btn_choose_area);
        btnMyAccount = (Button) findViewById(R.id.btn_my_account);
        btnNewAddress = (Button) findViewById(R.id.btn_new_address);
        btnChooseCity.setOnClickListener(this);
        btnChooseArea.setOnClickListener(this);
        btnMyAccount.setOnClickListener(this);
        btnNewAddress.setOnClickListener(this);
        // Both labels start as not chosen, e.g. "City: not chosen"; a restored city below
        // overwrites the city label.
        tvCity.setText(getString(R.string.city_label, getString(R.string.not_chosen)));
        tvArea.setText(getString(R.string.area_label, getString(R.string.not_chosen)));
        setUserDetail();
        if (savedInstanceState != null) {
            // onSaveInstanceState writes an unset city as the string "null", and Gson reads that
            // back as null, so an empty choice stays empty.
            newAddressCity = new Gson().fromJson(savedInstanceState.getString("new_address_city"), City.class);
            City saved = new Gson().fromJson(savedInstanceState.getString("city"), City.class);
            if (saved != null) {
                setCity(saved);
            }
        }
        // Set on each creation, so the new-address dialogs that the system re-creates hand their
        // picks to this activity.
        ChooseCityAreaListener.getIntance().setListener(new ChooseCityAreaListener.OnChooseAddressListener() {
            @Override
            public void onChooseCity(City city) {
                newAddressCity = city;
                // The true flag sends the area pick to the listener, so the ordinary city and area
                // labels stay unchanged.
                new SelectAreaDialog(city.getId(), true).show(getSupportFragmentManager(), "select_area");
            }

            @Override
            public void onChooseArea(Area area) {
                // newAddressCity is either set by onChooseCity or restored from the saved state,
                // so the label still names the city even after a rotation between the two picks.
                tvNewAddress.setText(getString(R.string.new_address_label,
                        name(newAddressCity.getName1(), newAddressCity.getName2(), newAddressCity.getName3()),
                        name(area.getName1(), area.getName2(), area.getName3())));
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == btnChooseCity) {
            new SelectCityDialog(false).show(getSupportFragmentManager(), "select_city");
        } else if (v == btnChooseArea) {
            // city is set whenever this button can be used, because setCity is the only place in
            // this class that enables it.
            new SelectAreaDialog(city.getId(), false).show(getSupportFragmentManager(), "select_area");
        } else if (v == btnMyAccount) {
            // The customer is read again from preferences, so the dialog gets the latest saved
            // profile.
            new UserInfoDialog(getCustomer()).show(getSupportFragmentManager(), "user_info");
        } else if (v == btnNewAddress) {
            new SelectCityDialog(true).show(getSupportFragmentManager(), "select_city");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("city", new Gson().toJson(city));
        outState.putString("new_address_city", new Gson().toJson(newAddressCity));
    }

    public void setCity(City city) {
        this.city = city;
        tvCity.setText(getString(R.string.city_label, name(city.getName1(), city.getName2(), city.getName3())));
        btnChooseArea.setEnabled(true);
    }

    public void setArea(Area area) {
        tvArea.setText(getString(R.string.area_label, name(area.getName1(), area.getName2(), area.getName3())));
    }

    /**
     * Shows the customer stored under "customer" by sign-in or by the profile dialog.
     */
    public void setUserDetail() {
        Customer customer = getCustomer();
        // The account button is enabled only when a customer is stored; with none, the customer
        // label is left as it is.
        btnMyAccount.setEnabled(customer != null);
        if (customer != null) {
            tvCustomer.setText(customer.getFirstName() + " " + customer.getLastName() + "\n"
                    + customer.getEmail() + "\n" + customer.getPhone());
        }
    }

    private Customer getCustomer() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // With no stored value the string is null and Gson returns null, which setUserDetail
        // treats as signed out.
        return new Gson().fromJson(preferences.getString("customer", null), Customer.class);
    }

    /**
     * Picks the name by intLanguage; any value other than 2 or 3, e.g. 0 or 4, falls back to
     * name1.
     */
    private String name(String name1, String name2, String name3) {
        if (intLanguage == 2) {
            return name2;
        } else if (intLanguage == 3) {
            return name3;
        }
        return name1;
    }
}

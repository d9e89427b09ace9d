/*
 * Shows a dialog for editing a customer's first name, last name, email and phone, and sends the
 * edits to the server. The customer passed in, or rebuilt from the JSON in the arguments, fills
 * the four fields once the view is built. Pressing save clears old errors, validates the fields,
 * copies their text into fields of this class and, if the connection check passes, runs
 * updateUser. updateUser writes those values into the customer object and sends it on a background
 * task. On a non-null reply it saves the reply as JSON in the default shared preferences, closes
 * the dialog and asks the host activity to refresh its user details.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.blueplustechnologies.core.model.Customer;
import com.blueplustechnologies.core.service.api.v1.CustomerService;
import com.google.gson.Gson;
import com.ordertiger.R;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.util.regex.Pattern;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.util.CheckConnectInternet;
import evnelia.com.evnelia.util.Util;

@SuppressLint("ValidFragment")
public class UserInfoDialog extends DialogFragment implements View.OnClickListener{

    /**
     * Host activity, set in onCreateView and never cleared, so the background task's callback can
     * still reach it after the fragment detaches.
     */
    private MainActivity activity;
    private CheckConnectInternet checkConnectInternet;
    private Customer customer;
    private FrameLayout frTitle;
    private ImageView imgBack;
    private Button btnSave;
    private EditText edtFirstName;
    private EditText edtLastName;
    private EditText edtEmail;
    private EditText edtPhone;
    private TextInputLayout tilFirstName;
    private TextInputLayout tilLastName;
    private TextInputLayout tilEmail;
    private TextInputLayout tilPhone;
    /**
     * Text of the four fields, copied on a save click that passes validation; updateUser reads
     * these values rather than the views.
     */
    private String firstName, lastName, email, phone;
    private ProgressDialog mProgressBar;

    /**
     * Used when the system re-creates the fragment; customer then stays null until onCreate
     * restores it from the arguments.
     */
    public UserInfoDialog() {
    }

    @SuppressLint("ValidFragment")
    public UserInfoDialog(Customer customer) {
        // updateUser writes the edited fields into this same object before the request is sent, so
        // the caller's reference sees the edits whether or not the update succeeds. A copy goes in
        // the arguments for a fragment that the system re-creates without arguments.
        this.customer = customer;
        Bundle args = new Bundle();
        args.putString("customer", new Gson().toJson(customer));
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is built, which happens after onCreate.
        setStyle(STYLE_NORMAL, R.style.DialogStyle);
        // The restored customer is a new object parsed from JSON, so edits made here no longer
        // reach the caller's original reference.
        if (customer == null && getArguments() != null) {
            customer = new Gson().fromJson(getArguments().getString("customer"), Customer.class);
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
        // getDialog returns null when the fragment is shown as an embedded view rather than as a
        // dialog, and the window animation is then skipped.
        if (getDialog() != null)
        {
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a MainActivity or this cast throws; updateUser later calls its
        // setUserDetail.
        this.activity = (MainActivity) getActivity();
        checkConnectInternet = new CheckConnectInternet(activity);
        View view = inflater.inflate(R.layout.dialog_user_info, container, false);
        init(view);
        return view;
    }

    private void init(View view){
        frTitle = (FrameLayout) view.findViewById(R.id.fr_title);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        btnSave = (Button) view.findViewById(R.id.btn_save);
        edtFirstName = (EditText) view.findViewById(R.id.edt_first_name);
        edtLastName = (EditText) view.findViewById(R.id.edt_last_name);
        edtEmail = (EditText) view.findViewById(R.id.edt_email);
        edtPhone = (EditText) view.findViewById(R.id.edt_phone);
        tilEmail = (TextInputLayout) view.findViewById(R.id.text_input_email);
        tilFirstName = (TextInputLayout) view.findViewById(R.id.text_input_first_name);
        tilLastName = (TextInputLayout) view.findViewById(R.id.text_input_last_name);
        tilPhone = (TextInputLayout) view.findViewById(R.id.text_input_phone);
        imgBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        setUserInfo();
        // Flavor-specific fonts
        if ("BASE PIZZA".equals("FERAS SWEETS")) {
            Util.overrideFonts(activity, view);
        }

        if ("BASE PIZZA".equals("MERGELLINA")) {
        	Util.overrideFontsBodoni(activity, view);
        }

        if ("BASE PIZZA".equals("MELANZANA")) {
        	Util.overrideFontsBaskerville(activity, view);
        }

        // Chat button is only shown for flavors that offer chat support
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        if (!"BASE PIZZA".equals("HIFOOD") && !"BASE PIZZA".equals("DES PARDES")
                && !"BASE PIZZA".equals("WANG FU") && !"BASE PIZZA".equals("SUBWAY")
                && !"BASE PIZZA".equals("SALT N PEPPER") && !"BASE PIZZA".equals("SHROPSHIRE TAKEAWAYS")
                && !"BASE PIZZA".equals("CHECKERS COFFEE EATERY") && !"BASE PIZZA".equals("KINGOO")
                && !"BASE PIZZA".equals("MALE")) {
            fab.setVisibility(View.GONE);
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(activity, ZopimChatActivity.class);
                startActivity(i);
            }
        });
    }

    /**
     * None of the four customer values may be null, since toString is called on each; a null value
     * throws a NullPointerException while the view is being built.
     */
    private void setUserInfo() {

        edtFirstName.setText(customer.getFirstName().toString());
        edtLastName.setText(customer.getLastName().toString());
        edtEmail.setText(customer.getEmail().toString());
        edtPhone.setText(customer.getPhone().toString());
    }

    @Override
    public void onClick(View view) {
        if(view == imgBack) {
            dismiss();
        }
        else if(view == btnSave) {
            // Errors from an earlier attempt are cleared first, so only a field failing this time
            // shows a message.
            resetTextInputLayout();
            if(checkValidate()){
                firstName = edtFirstName.getText().toString();
                lastName = edtLastName.getText().toString();
                email = edtEmail.getText().toString();
                phone = edtPhone.getText().toString();
                // When the check fails nothing is sent, and the typed values stay in the fields
                // for another try.
                if (checkConnectInternet.checkMobileInternetConnect()) {

                    updateUser();
                } else {
                    Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void resetTextInputLayout() {
        tilEmail.setErrorEnabled(false);
        tilFirstName.setErrorEnabled(false);
        tilLastName.setErrorEnabled(false);
        tilPhone.setErrorEnabled(false);
    }

    /**
     * Checks stop at the first failure, in the order first name, last name, empty email, email
     * format, phone, so at most one error shows at a time. For example, an empty last name
     * together with the email "abc" flags only the last name. The length checks count any
     * character, so a single space passes as a name or a phone number.
     */
    private boolean checkValidate() {
        Pattern patternEmail = Patterns.EMAIL_ADDRESS;

        if(edtFirstName.length() < 1){
            tilFirstName.setErrorEnabled(true);
            tilFirstName.setError(getString(R.string.firstname_required));
            return false;
        }
        else if(edtLastName.length() < 1){
            tilLastName.setErrorEnabled(true);
            tilLastName.setError(getString(R.string.lastname_required));
            return false;
        }
        else if(edtEmail.getText().toString().length() == 0 ) {
            tilEmail.setErrorEnabled(true);
            tilEmail.setError(getString(R.string.email2_required));
            return false;
        }
        else if(!patternEmail.matcher(edtEmail.getText().toString()).matches()) {
            tilEmail.setErrorEnabled(true);
            tilEmail.setError(getString(R.string.emailValid_required));
            return false;
        }
        else if(edtPhone.length() == 0) {
            tilPhone.setErrorEnabled(true);
            tilPhone.setError(getString(R.string.phone_required));
            return false;
        }
        return true;
    }

    private void updateUser() {

        customer.setFirstName(firstName);
        customer.setLastName(lastName);
        customer.setEmail(email);
        customer.setPhone(phone);
        mProgressBar = new ProgressDialog(getActivity());
        // Not cancelable, so the user cannot close it and press save again while the request is
        // running; it is closed only in onPostExecute.
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.updating));
        mProgressBar.show();

        final CustomerService service = new CustomerService();
        service.setRestTemplate(new RestTemplate());

        // The request runs on a background thread, and onPostExecute then runs on the main thread,
        // where the views and the progress dialog can be touched.
        new AsyncTask<Void, Void, Customer>() {
            @Override
            protected Customer doInBackground(Void... args) {
                // Any exception is printed and turned into a null result, which onPostExecute
                // treats as a failed update.
                try {
                    return service.updateCustomerProfile(customer);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Customer result) {
                if (result != null) {
                    // The customer returned by the server is stored, not the locally edited one,
                    // so saved data reflects what the server accepted. It is stored even when the
                    // fragment has left its activity meanwhile, as on rotation, which has closed
                    // its windows; the screen is then left alone. The activity may also be stopped,
                    // its state saved, so the dismiss allows state loss.
                    saveSharedPreferences(result);
                    if (!isAdded()) {
                        return;
                    }
                    mProgressBar.cancel();
                    dismissAllowingStateLoss();
                    activity.setUserDetail();
                    Toast.makeText(getActivity(), getString(R.string.myaccount_submit_success), Toast.LENGTH_LONG).show();
                } else if (isAdded()) {
                    mProgressBar.cancel();
                    Toast.makeText(getActivity(), getResources().getString(R.string.update_error), Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    private void saveSharedPreferences(Customer customer){
        // Uses the activity field rather than getActivity, so the write still finds a context
        // after the fragment has detached.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = preferences.edit();
        // Stored under the key "customer" in the same Gson JSON form used for the fragment
        // arguments; commit writes synchronously on the main thread.
        editor.putString("customer", new Gson().toJson(customer));
        editor.commit();
    }
}

/*
 * Logs a user in by mobile number with a one-time code. The number and a locally generated code
 * are posted to a server on a background task, and the reply is split into a status and a JSON
 * payload. A "Login Failed" status sends the user to signup; any other status shows a full-screen
 * verification popup. A correct code stores a logged-in flag and the account JSON in shared
 * preferences, then copies profile fields into MainActivity's static views. The task writes
 * LoginData and the popup's listener reads it, so verification only works after a non-failed reply
 * has arrived.
 */
package com.jaldanex.findwag;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private static final String TAG = "LoginActivity";
    private static final int REQUEST_SIGNUP = 0;
    public static final String PREFS_NAME = "userLogin";
    TextView mobileNumber;
    ImageView popupbase;
    String mobile;
    /**
     * Integer form of the one-time code, compared against what the user types in the popup.
     */
    int n;
    Set contactSet = new HashSet();
    String contactDetails;
    String email;
    ProgressDialog progressDialog;
    @Bind(R.id.input_mobileid)
    EditText _mobileText;
    @Bind(R.id.btn_login)
    Button _loginButton;
    /**
     * String form of the same code, sent to the server alongside the mobile number.
     */
    String vcode;
    String[] msg;
    private PopupWindow popupWindow;
    String password;
    /**
     * Stays empty until a non-failed reply arrives; it then holds the unwrapped account JSON that
     * is saved once the code is verified.
     */
    String LoginData = "";
    String myrefcode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        popupbase = (ImageView) findViewById(R.id.imageViewLoginImage);
        // Six-digit one-time code sent along with the login request
        SecureRandom rand = new SecureRandom();
        // nextInt(900000) returns 0 to 899999, so n ranges from 100000 to 999999; for example 0
        // gives 100000 and 899999 gives 999999.
        n = 100000 + rand.nextInt(900000);
        vcode = "" + n;
        LayoutInflater layoutInflater
                = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.mobile_verify, null);
        // The popup is built once here and reused for every login attempt; login() later writes
        // the typed number into its mobileNumber view.
        popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        final TextView vcodeInput = (TextView) popupView.findViewById(R.id.input_verification_code);
        mobileNumber = (TextView) popupView.findViewById(R.id.textViewMobileNumber);
        final TextView vcodeError = (TextView) popupView.findViewById(R.id.textViewVerifcationCodeError);
        Button btnVerfiy = (Button) popupView.findViewById(R.id.btn_verify_mobile);
        btnVerfiy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // vc stays 0 for input shorter than six characters, and since n is at least
                // 100000, such input always falls into the failure branch.
                int vc = 0;
                String vcc = vcodeInput.getText().toString().trim();
                if (!(vcc.isEmpty() || vcc.length() < 6)) {
                    vc = Integer.parseInt(vcodeInput.getText().toString().trim());
                } else {
                    vcodeError.setText("Enter Valid Code");
                }
                // On a match the account data is persisted before finish(), so the stored login
                // survives this activity closing.
                if (n == vc) {
                    popupWindow.dismiss();
                    onLoginSuccess(LoginData);
                    finish();
                } else {
                    vcodeError.setText("Enter Valid Code");
                    Toast.makeText(getApplicationContext(), "Verify Failed", Toast.LENGTH_SHORT).show();
                }
            }
        });
        _loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

    }


    /**
     * Passing true shows a dialog containing only a spinner; passing false dismisses it, so a
     * false call must follow an earlier true call.
     */
    private void setUIToWait(boolean wait) {
        if (wait) {
            progressDialog = ProgressDialog.show(this, null, null);
            progressDialog.setContentView(new ProgressBar(this));
        } else {
            progressDialog.dismiss();

        }
    }

    @Override
    protected void onDestroy() {
        // A rotation while logging in destroys the dialog's window before onPostExecute runs
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Validates the number, copies it into the popup, shows the spinner and starts the request
     * task.
     */
    public void login() {
        Log.d(TAG, "Login");
        if (!validate()) {
        } else {
            mobile = _mobileText.getText().toString();
            mobileNumber.setText(mobile);
            SharedPreferences jsonPref = getSharedPreferences("JsonObject", MODE_PRIVATE);
            // The default "jSonObject" is not valid JSON, so with nothing stored yet the parse
            // throws, the exception is caught, and myrefcode stays null.
            String json1 = jsonPref.getString("jsonString", "jSonObject");
            try {
                JSONObject jObject = new JSONObject(json1);
                myrefcode = jObject.getString("myrefcode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            setUIToWait(true);
            new mobileLogin().execute();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onBackPressed() {
        // Sends the whole task to the background instead of closing this screen, so back cannot
        // skip past login.
        moveTaskToBack(true);
    }

    public void verifyPopup() {
        popupWindow.showAtLocation(popupbase, Gravity.CENTER, 0, 0);
    }

    /**
     * The preferences are written before any parsing, so the "LogedIn" flag and the raw string are
     * saved even if the JSON later fails to parse.
     */
    public void onLoginSuccess(String json) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("sharedString", "LogedIn");
        editor.commit();
        SharedPreferences json1= getSharedPreferences("JsonObject", MODE_PRIVATE);
        editor=json1.edit();
        editor.putString("jsonString",json);
        editor.commit();
        try{
            JSONObject jObject = new JSONObject(json);
            // Each profile field is read separately, so a missing key aborts the remaining view
            // updates, while the data already saved to preferences stays.
            MainActivity.userNameProfile.setText(jObject.getString("fname")+" " + jObject.getString("lname"));
            MainActivity.userEmailProfile.setText(jObject.getString("email"));
            MainActivity.userMobileProfile.setText(jObject.getString("mobile"));
            MainActivity.adminName.setText(jObject.getString("fname")+" "+jObject.getString("lname"));
            MainActivity.adminMobileNum.setText(jObject.getString("mobile"));
            MainActivity.mobilenumber = jObject.getString("mobile");
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    public void onLoginFailed() {
        // Opens signup with the typed number under "MobileNo"; this activity is not finished, so
        // it stays on the back stack.
        Intent myIntent = new Intent(getApplicationContext(), SignupActivity.class);
        myIntent.putExtra("MobileNo", mobile);
        startActivity(myIntent);
    }

    public boolean validate() {
        boolean valid = true;

        String mobile = _mobileText.getText().toString();


        // Only length is checked here, so any text of ten or more characters passes.
        if (mobile.isEmpty() || mobile.length() < 10) {
            _mobileText.setError("enter a valid mobile number");
            valid = false;
        } else {
            _mobileText.setError(null);
        }

        return valid;
    }

    /**
     * Performs the login request off the main thread and then handles the reply on it.
     */
    public class mobileLogin extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String[] params) {
            String responseString = null;
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost("http://www.service-host.example/app/android_loginwithotp.php");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
                nameValuePairs.add(new BasicNameValuePair("vcode", vcode));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                // BasicResponseHandler returns the body as a string, and the empty catch below
                // turns any failure, including a non-success HTTP status, into a null result.
                responseString = httpclient.execute(httppost, responseHandler);
            } catch (Exception e) {
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            // The spinner is dismissed first so it closes in every outcome.
            setUIToWait(false);
            // A null result or a reply without '=' cannot be split into status and payload, so
            // both are treated as a connection problem.
            if (result == null || !result.contains("=")) {
                Toast.makeText(getApplicationContext(), "Connection Problem! Try Again.", Toast.LENGTH_LONG).show();
            } else {
                // Response has the form "<status>=<wrapped json>"
                msg = result.trim().split("=", 2);
                String status = msg[0].trim();
                String jSonObjectResult = msg[1].trim();
                // Strips the first and last characters of the payload; for example
                // "[{"fname":"A"}]" becomes "{"fname":"A"}".
                String jObjectLast = jSonObjectResult.substring(1, jSonObjectResult.length() - 1);

                // Only this exact status counts as failure; any other status leads to the
                // verification popup.
                if (status.equals("Login Failed")) {
                    Toast.makeText(getApplicationContext(), "LogIn Failed", Toast.LENGTH_SHORT).show();
                    onLoginFailed();
                } else {
                    LoginData = jObjectLast;
                    verifyPopup();
                }
            }
        }
    }

}

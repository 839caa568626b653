/*
 * Collects a new group's name, category, admin name and mobile, description, member count and an
 * optional cropped icon, then posts them as a URL-encoded form in a background task. The gallery
 * result handler stores the icon as a Base64 JPEG in imageString, which the upload later reads.
 * The create button validates the fields, copies their text into the g* string fields and starts
 * addGroup, whose doInBackground reads those shared fields off the UI thread. A progress dialog
 * opens before the task starts and is dismissed in onPostExecute, which toasts the server's
 * trimmed reply, or a no-connection message when the request yields null.
 */
package com.jaldanex.findwag;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class AddGroupActivity extends AppCompatActivity {
    /**
     * Request code that ties the picker's result back to onActivityResult; results with any other
     * code are ignored there.
     */
    private static final int SELECT_PICTURE = 2;
    ProgressDialog progressDialog;
    MaterialBetterSpinner materialDesignSpinner;
    TextView gn, ga, gam, gd, gm;
    String gname, gcat, gadmin, gamobile, gdesc, gmcount;
    ImageView imageViewPicture, imageViewIconOpen;
    String imageString;//To Store Base64 String Of Picked Image

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group);
        imageViewPicture = (ImageView) findViewById(R.id.imageView_open_group_pict);
        imageViewIconOpen = (ImageView) findViewById(R.id.imageView_open_group_icon);
        imageViewIconOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The crop, aspectX/aspectY and return-data extras ask a picker that honours them
                // for a 1:1 crop returned inline as a bitmap under "data", which onActivityResult
                // reads.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Set type to Image
                intent.setType("image/*");
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                try {
                    intent.putExtra("return-data", true);
                    startActivityForResult(Intent.createChooser(intent, "Complete action using"), SELECT_PICTURE);
                } catch (ActivityNotFoundException ex) {
                }
            }
        });


        // These fixed category names are what the spinner offers; the chosen text is sent verbatim
        // as groupCat.
        List<String> spinnerArray = new ArrayList<String>();
        spinnerArray.add("Adventure");
        spinnerArray.add("Beauty");
        spinnerArray.add("Boys");
        spinnerArray.add("Business");
        spinnerArray.add("Chill");
        spinnerArray.add("City");
        spinnerArray.add("College");
        spinnerArray.add("Cool");
        spinnerArray.add("Doctors");
        spinnerArray.add("Engineers");
        spinnerArray.add("Entertainment");
        spinnerArray.add("Entrepreneurs");
        spinnerArray.add("Family Life");
        spinnerArray.add("Fashion");
        spinnerArray.add("Food");
        spinnerArray.add("Girls");
        spinnerArray.add("Health");
        spinnerArray.add("Hot");
        spinnerArray.add("Inspirational");
        spinnerArray.add("Marketing");
        spinnerArray.add("Movements");
        spinnerArray.add("Music");
        spinnerArray.add("NGO");
        spinnerArray.add("Night Life");
        spinnerArray.add("Organisation");
        spinnerArray.add("Photography");
        spinnerArray.add("Real Estate");
        spinnerArray.add("Sales");
        spinnerArray.add("School");
        spinnerArray.add("Sexy");
        spinnerArray.add("SME's");
        spinnerArray.add("Spiritual");
        spinnerArray.add("Startups");
        spinnerArray.add("Teachers");
        spinnerArray.add("Techie");
        spinnerArray.add("Teens");
        spinnerArray.add("Timepass");
        spinnerArray.add("Travel");
        spinnerArray.add("Weekend");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, spinnerArray);

        materialDesignSpinner = (MaterialBetterSpinner)
                findViewById(R.id.android_material_design_spinner_open);
        materialDesignSpinner.setAdapter(adapter);

        gn = (TextView) findViewById(R.id.input_open_gname);
        gm = (TextView) findViewById(R.id.input_open_member_count);
        ga = (TextView) findViewById(R.id.input_open_admin_name);
        gam = (TextView) findViewById(R.id.input_open_admin_mobile);
        gd = (TextView) findViewById(R.id.input_open_group_desc);
        Button groupCreate = (Button) findViewById(R.id.btn_open_add_group);

        groupCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    // The dialog must exist before the task starts, because onPostExecute
                    // dismisses it through setUIToWait(false).
                    setUIToWait(true);
                        // validate() has already filled these fields; copying them again here
                        // trims the description, so the server gets the trimmed text while
                        // validation counted the untrimmed length.
                        gname = gn.getText().toString();
                        gcat = materialDesignSpinner.getText().toString();
                        gadmin = ga.getText().toString();
                        gamobile = gam.getText().toString();
                        gdesc = gd.getText().toString().trim();
                        gmcount = gm.getText().toString();

                    new addGroup().execute();
                }
            }
        });
        gname = gn.getText().toString();
    }

    /**
     * Calling with false needs an earlier call with true, since progressDialog is only assigned
     * there; each true call replaces the stored reference with a new dialog.
     */
    private void setUIToWait(boolean wait) {
        if (wait) {
            // The dialog has no title or message, and its content is replaced with a bare spinning
            // ProgressBar.
            progressDialog = ProgressDialog.show(this, null, null);
            progressDialog.setContentView(new ProgressBar(this));
        } else
            progressDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        // A rotation while uploading destroys the dialog's window before onPostExecute runs
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick returns RESULT_CANCELED, so the previous preview and imageString are
        // kept.
        if (requestCode == SELECT_PICTURE && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            // A picker that ignores the crop extras returns no bitmap, and imageString stays.
            if (extras != null && extras.getParcelable("data") != null) {
                //get the cropped bitmap from extras
                Bitmap thePic = extras.getParcelable("data");
                //set image bitmap to image view
                imageViewPicture.setImageBitmap(thePic);
                //encode bitmap to base64 for transmitting to server
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The bitmap is encoded as a quality-100 JPEG and then as Base64, which turns
                // every 3 bytes into 4 characters; for example, 96 bytes become 128 characters.
                // Base64.DEFAULT also inserts line breaks into the output.
                thePic.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] b = baos.toByteArray();
                imageString = Base64.encodeToString(b, Base64.DEFAULT);
            }
        }
    }

    /**
     * The String params are not read. The result is the response body, or null when any exception
     * is thrown during the request.
     */
    private class addGroup extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            try {
                // A new client is built for each upload.
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost("https://app.example/android_addgroup.php");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("groupName", gname));
                nameValuePairs.add(new BasicNameValuePair("groupCat", gcat));
                nameValuePairs.add(new BasicNameValuePair("groupAdmin", gadmin));
                nameValuePairs.add(new BasicNameValuePair("AdminMobile", gamobile));
                nameValuePairs.add(new BasicNameValuePair("desc", gdesc));
                nameValuePairs.add(new BasicNameValuePair("mcount", gmcount));
                // The sender's own mobile number is read from the static MainActivity.mobilenumber
                // field rather than from this form.
                nameValuePairs.add(new BasicNameValuePair("usermobile", MainActivity.mobilenumber));
                // imageString is still null here if no icon was picked in this activity.
                nameValuePairs.add(new BasicNameValuePair("iconimage", imageString));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                // BasicResponseHandler returns the body for 2xx responses and throws for other
                // statuses. That exception, like network errors, is caught below, so
                // responseString stays null.
                responseString = httpclient.execute(httppost, responseHandler);
            } catch (Exception e) {
            }
            return responseString;
        }
        @Override
        protected void onPostExecute(String message) {
            if (message != null) {
                // Trimming strips surrounding whitespace, such as a trailing newline from the
                // server, before the reply is compared and shown.
                message = message.trim();
            }
            // The dialog is dismissed before any toast, on every path.
            setUIToWait(false);
            // A null message comes from any exception in doInBackground, including non-2xx HTTP
            // replies.
            if (message == null) {
                Toast.makeText(getApplicationContext(), "No Internet Connection!", Toast.LENGTH_SHORT).show();
            } else if (message.equals("Group Submited for Verification.")) {
                Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Every field is checked instead of stopping at the first failure, so all errors show at once;
     * the method returns true only if all checks pass. It also stores the untrimmed field text
     * into the g* fields.
     */
    public boolean validate() {
        boolean valid = true;
        gname = gn.getText().toString();
        gcat = materialDesignSpinner.getText().toString();
        gadmin = ga.getText().toString();
        gamobile = gam.getText().toString();
        gdesc = gd.getText().toString();
        gmcount = gm.getText().toString();
        if (gname.isEmpty()) {
            gn.setError("Not Empty");
            valid = false;
        } else {
            gn.setError(null);
        }
        if (gcat.isEmpty()) {
            materialDesignSpinner.setError("Not Empty");
            valid = false;
        } else {
            materialDesignSpinner.setError(null);
        }
        if (gadmin.isEmpty()) {
            ga.setError("Not Empty");
            valid = false;
        } else {
            ga.setError(null);
        }
        // The number passes with 10 or more characters of any kind; for example, "98765" (5
        // characters) fails and "9876543210" passes, and digits are not checked.
        if (gamobile.isEmpty() || gamobile.length() < 10) {
            gam.setError("enter a valid 10 digit mobile number.");
            valid = false;
        } else {
            gam.setError(null);
        }
        // The description passes at 10 or more characters, counted before trimming; for example,
        // "Hello team" (10 characters) passes.
        if (gdesc.isEmpty() || gdesc.length() < 10) {
            gd.setError("Enter at least 25 characters.");
            valid = false;
        } else {
            gd.setError(null);
        }

        return valid;
    }
}

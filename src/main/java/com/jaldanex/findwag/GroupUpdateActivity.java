/*
 * Lets a group's admin replace the group's join link; the group id and name arrive in the intent
 * from the group list screen. On a tap, the entered text is checked against Android's web URL
 * pattern, and only a match starts getGroup, which POSTs the id and link to the server. groupLink
 * is a field set on the main thread before execute and read by the worker, so it must be assigned
 * first. The server's reply, or a no-internet notice when the request fails, is shown in the
 * updating label.
 */
package com.jaldanex.findwag;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class GroupUpdateActivity extends AppCompatActivity {
    String groupID,groupName;
    String groupLink;
    ProgressBar progressBar;
    LinearLayout progressBackground;
    EditText groupUpdateLink;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_update);
        // The id is the group's "srno" value, passed in by the list screen's update link.
        groupID = getIntent().getStringExtra("KEY_groupId");
        groupName = getIntent().getStringExtra("KEY_groupName");
        setTitle("Update Group Link");
        Spannable text = new SpannableString(getSupportActionBar().getTitle());
        text.setSpan(new ForegroundColorSpan(Color.BLACK), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        getSupportActionBar().setTitle(text);
        TextView groupname = (TextView)findViewById(R.id.textViewGroupName);
        groupname.setText(groupName);
        groupUpdateLink =(EditText)findViewById(R.id.editTextGroupJoinLink);
        progressBar = (ProgressBar) findViewById(R.id.progressBarLinkUpdate);
        progressBackground = (LinearLayout)findViewById(R.id.progessBarBackground);
        Button updateLink =(Button)findViewById(R.id.buttonUpdateLink);
        updateLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                groupLink = groupUpdateLink.getText().toString().trim();
                // The lowercased copy is used only for matching; the trimmed text is posted as
                // typed, so "Site.example/Join" is checked in lower case but sent unchanged.
                String url = groupLink.toLowerCase();
                if( Patterns.WEB_URL.matcher(url).matches() )
                {
                    //PROCEED
                    progressBackground.setVisibility(View.VISIBLE);
                    new getGroup().execute();
                }else {
                    //SHOW ERROR
                    groupUpdateLink.setError("Url Look Invalid, Enter Valid Url!");
                }
            }
        });
    }
    private class getGroup extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost("http://backend.example/app/android_updatelink.php");
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("groupId",groupID));
                nameValuePairs.add(new BasicNameValuePair("groupLink",groupLink));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                responseString = httpclient.execute(httppost, responseHandler);
            } catch (Exception e) {
            }
            // Null means an exception occurred, including any status of 300 or above, which
            // BasicResponseHandler turns into an exception.
            return responseString;
        }
        @Override
        protected void onPostExecute(final String message) {
            if (message == null)
            {
                TextView load = (TextView) findViewById(R.id.textViewUpdating);
                load.setText("Internet Not Found");
                progressBar.setVisibility(View.GONE);
                progressBackground.setVisibility(View.INVISIBLE);
            }
            else {
                TextView load = (TextView) findViewById(R.id.textViewUpdating);
                // Whatever text the server returns is shown verbatim as the outcome of the update.
                load.setText(message);
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}

/*
 * Shows the groups of one category by POSTing the category to the server and parsing the JSON
 * array reply into four parallel lists, which the inner adapter turns into rows. onCreate reads
 * the category from the intent, and the user's name, email and mobile from a JSON string in shared
 * preferences. It then starts getGroups, whose onPostExecute fills the lists and installs the
 * adapter. Each row's join action either opens the group's link or starts joinGroup. joinGroup
 * posts the user and admin details held in activity fields that the click sets just before the
 * task runs. The requested set remembers sent join requests while the activity lives, so recycled
 * rows show the right mark.
 */
package com.jaldanex.findwag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupListActivity extends AppCompatActivity {
    /**
     * gname, gdesc, gmcount and groupdetailsobject are parallel: index i of each belongs to the
     * i-th object of the server reply, and groupdetailsobject keeps that whole object as JSON
     * text.
     */
    ArrayList<String> gname = new ArrayList<String>();
    ArrayList<String> gdesc  = new ArrayList<String>();
    ArrayList<String> gmcount = new ArrayList<String>();
    ArrayList<String> groupdetailsobject = new ArrayList<String>();
    ProgressBar progressBar;
    LinearLayout progess;
    /**
     * Static, so it is shared by every instance of this activity; the adapter reads it for each
     * row's category label and for the share text.
     */
    static String catGroup;
    /**
     * Overwritten with the "srno" value each time a row is bound, so it only holds the last bound
     * row's value.
     */
    String imageUrl;
    String uname;
    /**
     * groupName, adminName and adminMobile are set on the main thread by a join click and then
     * read by joinGroup on its worker thread.
     */
    String groupName,adminName,adminMobile;
    String email,mobilenumber;
    /**
     * Keys are whole group JSON strings, so two rows share a requested mark only if their JSON
     * text is identical.
     */
    HashSet<String> requested = new HashSet<String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        catGroup =getIntent().getStringExtra("KEY_groupCat");
        setTitle("Category: "+catGroup);
        // The title is wrapped in a span covering its full length so the whole action bar title is
        // drawn in black.
        Spannable text = new SpannableString(getSupportActionBar().getTitle());
        text.setSpan(new ForegroundColorSpan(Color.BLACK), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        getSupportActionBar().setTitle(text);
        progess = (LinearLayout) findViewById(R.id.progessBarLayout);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        catGroup =getIntent().getStringExtra("KEY_groupCat");
        ListView myList = (ListView)findViewById(R.id.listViewGroups);
        // The empty header view shifts every list position by one, which is why the item click
        // handler subtracts one.
        myList.addHeaderView(new View(getApplicationContext()));
        myList.addFooterView(new View(getApplicationContext()));
        SharedPreferences profile = getSharedPreferences("JsonObject",MODE_PRIVATE);
        // If no profile was saved, the default string is not valid JSON: the parse throws, and
        // uname, email and mobilenumber stay null, so join clicks later refuse to send.
        String json = profile.getString("jsonString","jSonObject");
        try {
            JSONObject jsonObject = new JSONObject(json);
            uname =jsonObject.getString("fname")+" "+jsonObject.getString("lname");
            email =jsonObject.getString("email");
            mobilenumber =jsonObject.getString("mobile");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        // Started last, because onPostExecute relies on the progress views and the list found
        // above.
        new getGroups().execute();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //USER WANTS TO GO HOME
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Runs the category query off the main thread and hands the body, or null on any failure, to
     * onPostExecute on the main thread.
     */
    private class getGroups extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost("http://backend.example/app/android_groups.php");
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("category",catGroup));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                responseString = httpclient.execute(httppost, responseHandler);
            } catch (Exception e) {
            }
            // BasicResponseHandler throws for status 300 or above; that, like any network or
            // encoding failure, is swallowed by the empty catch, so the result is null.
            return responseString;
        }
        @Override
        protected void onPostExecute(final String message) {
            // A null reply covers every request failure, and each one is reported to the user as
            // no internet.
            if (message == null)
            {
                TextView load = (TextView) findViewById(R.id.textViewLoadingData);
                load.setText("Internet Not Found");
                progressBar.setVisibility(View.GONE);
            }
            else if (message.trim().equals("1"))
            {
                // The server answers with a bare "1" when the category has no groups; the trim
                // lets a reply such as "1\n" match too.
                TextView load = (TextView) findViewById(R.id.textViewLoadingData);
                load.setText("No Group Found");
                progressBar.setVisibility(View.GONE);
            }
            else {
                try {
                    // If a later element fails to parse, the groups already added stay in the
                    // lists and are still shown.
                    JSONArray myListsAll = new JSONArray(message);
                    for (int i=0;i<myListsAll.length();i++) {
                        JSONObject jsonObject = myListsAll.getJSONObject(i);
                        gname.add(jsonObject.getString("groupname"));
                        gdesc.add(jsonObject.getString("descr"));
                        gmcount.add(jsonObject.getString("members"));
                        groupdetailsobject.add(jsonObject.toString());

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ListView groupList = (ListView)findViewById(R.id.listViewGroups);
                // The adapter keeps references to these same lists, so it sees exactly the entries
                // added above.
                BaseAdapterMenu adapter = new BaseAdapterMenu(GroupListActivity.this, gname,gdesc,gmcount,groupdetailsobject);
                groupList.setAdapter(adapter);
                groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(getApplicationContext(), GroupDetailsActivity.class);
                        // Positions count the header view, so the first group is at position 1;
                        // tapping the third group gives position 3, which reads index 2.
                        intent.putExtra("KEY_jsonObject", groupdetailsobject.get(position - 1));
                        startActivity(intent);
                    }
                });
                progressBar = (ProgressBar)findViewById(R.id.progressBar);
                progess.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Builds one row per group from the shared lists. Each row reparses its group's JSON for the
     * admin, icon id and link, then wires the update, join and share actions for that group.
     */
    public class BaseAdapterMenu extends BaseAdapter {
        private LayoutInflater inflater=null;
        private Activity activity;
        ImageLoader imageLoader=AppController.getInstance().getImageLoader();
        private ArrayList  gname;
        private  ArrayList descrs;
        private  ArrayList mem;
        private  ArrayList groupdetails;
        public BaseAdapterMenu(Activity a, ArrayList gname,  ArrayList gdescr,  ArrayList membsers, ArrayList gdetails) {
            activity = a;
            this.gname= gname;
            descrs = gdescr;
            mem = membsers;
            groupdetails = gdetails;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            // The row count follows gname alone, so the other three lists must be at least as
            // long.
            return gname.size();
        }
        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the group's data.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi=convertView;
            // A recycled row keeps its old views, so everything below is reassigned on each bind,
            // including the click listeners, so the row acts for the group it now shows.
            if(convertView==null)
                vi = inflater.inflate(R.layout.single_item, null);

            TextView grpname =  (TextView)vi.findViewById(R.id.textViewGroupName_SingleItem);
            final String groName = gname.get(position).toString();
            grpname.setText(groName);

            TextView grpcat =  (TextView)vi.findViewById(R.id.textViewGroupCat_SingleItem);
            grpcat.setText(catGroup);

            TextView grpdesc =  (TextView)vi.findViewById(R.id.textViewGroupDesc_SingleItem);
            String grpDesc = descrs.get(position).toString();
            grpdesc.setText(grpDesc);

            TextView grpmemb =  (TextView)vi.findViewById(R.id.textViewMemberCount_SingleItem);
            String membersCount = mem.get(position).toString();
            grpmemb.setText(membersCount);

            final TextView groupdetils =  (TextView)vi.findViewById(R.id.textViewGroupDetailsHidden_SingleItem);

            final String grpdetails = groupdetails.get(position).toString();
            groupdetils.setText(grpdetails);

            final TextView groupadmins =  (TextView)vi.findViewById(R.id.textViewGroupAdmin);
            String groupShareLink = null;
            // Wrapping the object in brackets lets it parse as a one-element array, from which
            // element 0 is read.
            String groupJson = "[" + grpdetails + "]";
            String adminMobileNo=null;

            // If a key is missing, the reads before it still take effect; for example, a missing
            // "grouplink" leaves groupShareLink null, so the link text shows empty.
            try {
                JSONArray myListsAll = new JSONArray(groupJson);
                JSONObject jsonObject = myListsAll.getJSONObject(0);
                adminMobileNo  = jsonObject.getString("adminmobile");
                adminName  = jsonObject.getString("adminname");
                // The "srno" value serves twice: as the icon file name built below and as the
                // group id sent to the update screen.
                imageUrl = jsonObject.getString("srno");
                groupShareLink = jsonObject.getString("grouplink").trim();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            groupadmins.setText(adminName);

            TextView tvGroupsharelink = (TextView)vi.findViewById(R.id.textViewGroupLink);
            tvGroupsharelink.setText(groupShareLink);

            final TextView groupupdatelink = (TextView)vi.findViewById(R.id.textView_Update_Link);

            imageLoader = AppController.getInstance().getImageLoader();

            NetworkImageView groupIcon = (NetworkImageView)vi.findViewById(R.id.imageViewGroupIcon_SingleItem);

            final ImageView joinGroupSent =(ImageView)vi.findViewById(R.id.imageViewJoinGroupRequested);
            // A recycled row shows the requested mark only for the group it now holds
            joinGroupSent.setVisibility(requested.contains(grpdetails) ? View.VISIBLE : View.INVISIBLE);

            LinearLayout i_joinGroup = (LinearLayout)vi.findViewById(R.id.linearLayoutJoinGroup);

            String imgUrl = "http://site.example/groupicons/"+imageUrl+".jpg";
            groupIcon.setImageUrl(imgUrl, imageLoader);

            // Copied into a final local because the field changes on the next bind, while this
            // row's listener must keep this row's id.
            final String groupID = imageUrl;

            // Read back from the view, so it equals the trimmed link set above, or empty when none
            // was parsed.
            final String getLink = tvGroupsharelink.getText().toString().trim();

            // The update link shows only when the row's admin mobile equals
            // MainActivity.mobilenumber, that is, when the signed-in user is listed as the group's
            // admin.
            if (adminMobileNo.equals(MainActivity.mobilenumber)){
                groupupdatelink.setVisibility(View.VISIBLE);
            } else {
                groupupdatelink.setVisibility(View.GONE);
            }

            groupupdatelink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(GroupListActivity.this.getApplicationContext(),GroupUpdateActivity.class);
                    intent.putExtra("KEY_groupId",groupID);
                    intent.putExtra("KEY_groupName",groName);
                    startActivity(intent);
                }
            });

            i_joinGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // "NOLINK" marks a group without a join link; any other value is parsed as
                        // a URI and handed to whatever app handles ACTION_VIEW.
                        if (!getLink.equals("NOLINK")) {
                            Uri uri = Uri.parse(getLink);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }else {
                            // These fields are set before joinGroup starts so that its request
                            // carries this row's group and admin rather than another row's.
                            groupName = groName;
                            String groupJson = "[" + grpdetails + "]";
                            try {
                                JSONArray myListsAll = new JSONArray(groupJson);
                                JSONObject jsonObject = myListsAll.getJSONObject(0);
                                adminMobile = jsonObject.getString("adminmobile");
                                adminName = jsonObject.getString("adminname");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // A visible mark means a request was already sent for this group, so a
                            // second one is refused.
                            if (joinGroupSent.getVisibility() == View.VISIBLE) {
                                Toast.makeText(getApplicationContext(), "Request already sent.", Toast.LENGTH_SHORT).show();
                            } else {
                                // Sending needs an active connection and the profile values read
                                // in onCreate; otherwise only the no-internet toast appears.
                                if (isNetworkAvailable() && mobilenumber != null && uname != null) {
                                    new joinGroup().execute();
                                    TextView load = (TextView) findViewById(R.id.textViewLoadingData);
                                    load.setText("Proccessing....");
                                    progess.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.VISIBLE);
                                    // The mark is set at once, before any reply, so further taps
                                    // are refused even if this request later fails.
                                    joinGroupSent.setVisibility(View.VISIBLE);
                                    requested.add(grpdetails);
                                } else {
                                    Toast.makeText(getApplicationContext(), "NO INTERNET", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                }
            });
            ImageView shareGroup = (ImageView)vi.findViewById(R.id.imageView_ShareGrooup);
            shareGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Offers the group and category names as plain text through the system
                    // chooser.
                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String shareBody = "Please download the FindWAG app and connect to '" + groName + "' under category '" + catGroup +"'" +"\n\n https://play.google.com/store/apps/details?id=YOUR_APP_ID";
                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "FindWAG");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sharingIntent, "Share Group"));
                }
            });

            return vi;
        }
    }
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    /**
     * Posts the user's name and mobile with the chosen group and its admin. The reply text is
     * shown as a toast, and the progress overlay is hidden either way.
     */
    private class joinGroup extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost("http://backend.example/app/android_joingroupsms.php");
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("name", uname));
                nameValuePairs.add(new BasicNameValuePair("mobile", mobilenumber));
                nameValuePairs.add(new BasicNameValuePair("adminname", adminName));
                nameValuePairs.add(new BasicNameValuePair("groupname", groupName));
                nameValuePairs.add(new BasicNameValuePair("adminmobile", adminMobile));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                responseString = httpclient.execute(httppost, responseHandler);
            } catch (Exception e) {
            }
            return responseString;
        }
        @Override
        protected void onPostExecute(final String message) {
            if (message == null)
            {
                Toast.makeText(getApplicationContext(), "No Internet Connection!", Toast.LENGTH_SHORT).show();
                progess.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.GONE);
            }else {
                // Any non-null reply is shown exactly as the server sent it, and the row's
                // requested mark stays set.
                Toast.makeText(getApplicationContext(), ""+message, Toast.LENGTH_SHORT).show();
                progess.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}

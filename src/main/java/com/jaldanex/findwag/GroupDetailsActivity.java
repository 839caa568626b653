/*
 * Shows one group's description, category, name and admin, parsed from a JSON object string passed
 * in the "KEY_jsonObject" extra, with an icon and a share button. The icon is a drawable named
 * after the static GroupListActivity.catGroup value, not after the JSON. If parsing or a key
 * lookup fails, the fields from that point onward keep their layout text.
 */
package com.jaldanex.findwag;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetailsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_details);

        //Initialize The actionBar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        //Retrieve JSON OBJECT from Parent
        Intent i = getIntent();
        String groupJson = i.getStringExtra("KEY_jsonObject");
        // Wrapping the object turns, for example, {"groupname":"X"} into [{"groupname":"X"}],
        // which is read back with getJSONObject(0).
        groupJson = "["+groupJson+"]";
        TextView groupDetails = (TextView) findViewById(R.id.textView_group_description);
        final TextView groupCat = (TextView) findViewById(R.id.textViewGroupCat);
        final TextView groupName = (TextView) findViewById(R.id.textView_group_name);
        TextView groupAdmin = (TextView) findViewById(R.id.textView_admin_name);
        ImageView groupIcon = (ImageView) findViewById(R.id.imageViewGroupIcons);
        Button shareGroup = (Button) findViewById(R.id.button_share_group);

        assert groupIcon != null;
        // The category name is lowercased to form the drawable name, so "Food" resolves to a
        // drawable named food; getIdentifier returns 0 when no such drawable exists.
        int resId = getResources().getIdentifier(GroupListActivity.catGroup.toLowerCase(), "drawable", getPackageName()); groupIcon.setImageResource(resId);
        try {
            JSONObject jsonObject = new JSONArray(groupJson).getJSONObject(0);
            groupDetails.setText(jsonObject.getString("descr"));
            groupCat.setText(jsonObject.getString("groupcat"));
            groupName.setText(jsonObject.getString("groupname"));
            groupAdmin.setText(jsonObject.getString("adminname"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        shareGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The share text is read from the TextViews at click time, so it carries whatever
                // name and category parsing set.
                String shareBody = "Please download the FindWAG app and connect to '"+groupName.getText()+"' under category '"+groupCat.getText()+"'" + "\n\n https://play.google.com/store/apps/details?id=skewtech.findwag";
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "FindWAG");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share Group"));
            }
        });
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The action bar's up arrow finishes this screen; there is no break, so control still
            // falls through to the super call.
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }




}

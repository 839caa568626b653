/*
 * Reads the mobile number passed in the MobileNo extra. When the sign-up button is tapped, it
 * sends that number and the four typed fields to MobileVerificationActivity under the keys
 * MobileNo, FirstName, LastName, Email and Password.
 */
package com.jaldanex.findwag;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Takes the new user's details for the mobile number that failed to log in, then opens
 * MobileVerificationActivity with them.
 */
public class SignupActivity extends AppCompatActivity {
    String mobile;
    EditText fname, lname, email, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // This is null when the starting intent has no MobileNo extra, and that null is then
        // passed on unchanged.
        mobile = getIntent().getStringExtra("MobileNo");
        fname = (EditText) findViewById(R.id.input_fname);
        lname = (EditText) findViewById(R.id.input_lname);
        email = (EditText) findViewById(R.id.input_email);
        password = (EditText) findViewById(R.id.input_password);
        Button signup = (Button) findViewById(R.id.btn_signup);
        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read when the button is tapped, not when the screen opens. They
                // go over exactly as typed, empty strings included, because this screen applies no
                // checks of its own.
                Intent intent = new Intent(getApplicationContext(), MobileVerificationActivity.class);
                intent.putExtra("MobileNo", mobile);
                intent.putExtra("FirstName", fname.getText().toString());
                intent.putExtra("LastName", lname.getText().toString());
                intent.putExtra("Email", email.getText().toString());
                intent.putExtra("Password", password.getText().toString());
                startActivity(intent);
            }
        });
    }
}

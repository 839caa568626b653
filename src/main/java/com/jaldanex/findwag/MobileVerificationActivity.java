package com.jaldanex.findwag;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.security.SecureRandom;

public class MobileVerificationActivity extends AppCompatActivity {
    String mobileno,fname,lname,email,password;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_verification);
        mobileno=getIntent().getStringExtra("MobileNo");
        Toast.makeText(getApplicationContext(),""+mobileno,Toast.LENGTH_SHORT).show();
        //fetch the extra values.
        fname=getIntent().getStringExtra("FirstName");
        lname=getIntent().getStringExtra("LastName");
        email=getIntent().getStringExtra("Email");
        password=getIntent().getStringExtra("Password");
        SecureRandom rand = new SecureRandom();

        // six-digit verification code
        int n = rand.nextInt(900000) + 100000;
        Toast.makeText(getApplicationContext(),""+n,Toast.LENGTH_SHORT).show();

    }
    public void onSignupSuccess() {
        finish();
    }

    public void onSignupFailed() {
        Toast.makeText(getBaseContext(), "Sign Up Failed", Toast.LENGTH_LONG).show();

    }
}

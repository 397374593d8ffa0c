/*
 * Shows a feedback form with a name field and a message field; when both hold text it shows a
 * thank-you toast and closes the screen, otherwise it marks each empty field with an error. The Up
 * arrow in the action bar acts like Back.
 */
package aaaaaaaaa.cyber.asdcca.pingmaster;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class GiveFeedback extends AppCompatActivity {

    EditText name, feedback;
    Button sendbt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the layout or the views fail to load, a toast says the device is not supported;
        // sendbt may then be null, and the listener setup below throws into its own catch.
        try
        {

            setContentView(R.layout.give_feedback);

            try {
                ActionBar actionBar = this.getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            name = findViewById(R.id.name);
            feedback = findViewById(R.id.feedback);
            sendbt = findViewById(R.id.sendbt);

        }
        catch (Exception e)
        {
            Toast.makeText(GiveFeedback.this, "Device not Supported", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

        try {
            // Closes the screen only when checkEmptyFields passes; otherwise the error markers it
            // set stay on the fields for the user to fix.
            sendbt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (checkEmptyFields()) {
                        try {

                            Toast.makeText(GiveFeedback.this, "Thank you", Toast.LENGTH_SHORT).show();
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * True for any non-empty text, and TextUtils.isEmpty treats null and the empty string alike; a
     * string of only spaces still counts as text.
     */
    private boolean hasText(String text)
    {
        try {

            if (TextUtils.isEmpty(text))
            {
                return false;
            }
            else
            {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Checks both fields before deciding, so every empty field gets its marker at once; for
     * example, an empty name with filled feedback marks only name and returns false. An exception,
     * such as a missing field, lets the form pass.
     */
    private boolean checkEmptyFields()
    {
        try
        {
            boolean ok1 = true, ok2 = true;

            if(!hasText(name.getText().toString()))
            {
                name.setError(getText(R.string.PLentername));
                ok1 = false;
            }

            if(!hasText(feedback.getText().toString()))
            {
                feedback.setError(getText(R.string.PlenterFeeback));
                ok2 = false;
            }


            if((!ok1)||(!ok2))
            {
                return false;
            }
            else
            {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Treats the Up arrow like Back, closing the form without checking the fields.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}

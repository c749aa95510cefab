/*
 * Lists four settings sections and opens the matching screen for the tapped row, while the action
 * bar's up button closes the list.
 */
package com.talnevex;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Row order drives navigation: the listener maps positions 0 to 3 to screens in this order, so
     * reordering or adding an entry needs the matching branch changed.
     */
    String [] settingsItems = {"Basic Details","Privacy","Blocked Contacts","Change Password"};




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.settings_list_item,settingsItems);
        ListView listView = (ListView) findViewById(R.id.mobile_list);
        listView.setAdapter(adapter);

        ActionBar ab = getSupportActionBar();
        ab.setTitle("Settings");
        ab.setDisplayHomeAsUpEnabled(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Separate ifs, not else-if, but the positions are exclusive, so at most one
                // screen starts per tap.
                if(position==0){
                    startActivity(new Intent(SettingsActivity.this,BasicSettings.class));
                }
                if(position==1){
                    startActivity(new Intent(SettingsActivity.this,PrivacySettings.class));
                }

                if(position==2){
                    startActivity(new Intent(SettingsActivity.this,BlockedContacts.class));
                }

                if(position==3){
                    startActivity(new Intent(SettingsActivity.this,ChangePassword.class));
                }


            }
        });



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Handle item selection
        if(menuItem.getItemId()==android.R.id.home){
            // Up only finishes, returning to whichever screen started settings.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }


}

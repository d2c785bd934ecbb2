/*
 * Hosts a ScaleFragment for one port, identified by the portId and portCode extras, under a custom
 * action bar whose back button finishes the activity. The user icon opens a themed popup menu
 * whose refresh item reloads the fragment's scales and its inspection question answer types. Both
 * port values are saved in the instance state, so a recreated activity rebuilds the fragment for
 * the same port. After the fragment is attached, write access to external storage is requested.
 * Choosing a ship from the list opens InspecaoActivity with that ship's id.
 */
package pt.jul.ship.safety.ui.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Objects;

import pt.jul.ship.safety.R;
import pt.jul.ship.safety.model.Ship;
import pt.jul.ship.safety.ui.fragments.HomeFragment;
import pt.jul.ship.safety.ui.fragments.ScaleFragment;

public class ScalesActivity extends AppCompatActivity implements HomeFragment.OnListFragmentInteractionListener {

    /**
     * Request code sent with the storage permission request, so its result can be matched to it.
     */
    public static final int RC_HANDLE_STORAGE_PERM = 3;
    private String portID;
    private String portCode;
    /**
     * Assigned near the end of onCreate. The refresh handler only runs after the user opens the
     * menu, and by then this field is set.
     */
    ScaleFragment scaleFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);

        Objects.requireNonNull(getSupportActionBar()).setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.action_bar);
        //AÇÂO DO BOTÂO DO ACTION BAR
        View acView = getSupportActionBar().getCustomView();
        ImageButton button = acView.findViewById(R.id.back_button);
        button.setVisibility(View.VISIBLE);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ScalesActivity.this.finish();
            }
        });

        TextView title = acView.findViewById(R.id.acTitle);
        title.setText(getString(R.string.title_activity_vesselCalls));

        // When an extra is missing, finish is called but does not return from onCreate. The rest
        // of the method still runs with that field left null.
        if (getIntent().hasExtra("portId")) {
            portID = getIntent().getStringExtra("portId");
        } else {
            Toast.makeText(this, getString(R.string.no_port_id), Toast.LENGTH_SHORT).show();
            this.finish();
        }
        if (getIntent().hasExtra("portCode")) {
            portCode = getIntent().getStringExtra("portCode");
        } else {
            Toast.makeText(this, getString(R.string.no_port_id), Toast.LENGTH_SHORT).show();
            this.finish();
        }

        ImageView userAccount = findViewById(R.id.imageView);
        userAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // The wrapper applies the popup style to the menu.
                Context wrapper = new ContextThemeWrapper(ScalesActivity.this, R.style.YOURSTYLE);
                final PopupMenu popup = new PopupMenu(wrapper, userAccount);

                // setGravity on PopupMenu exists only from API 23 (M), hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    popup.setGravity(Gravity.END);
                // Force the popup menu to show item icons via its internal helper
                try {
                    // Finds a private field named mPopup and calls setForceShowIcon(true) on its
                    // object by reflection. If anything fails, the stack trace is printed and the
                    // menu shows without forced icons.
                    Field[] fields = popup.getClass().getDeclaredFields();
                    for (Field field : fields) {
                        if ("mPopup".equals(field.getName())) {
                            field.setAccessible(true);
                            Object menuPopupHelper = field.get(popup);
                            Class<?> popupHelper = Class.forName(menuPopupHelper.getClass().getName());
                            Method setForceIcons = popupHelper.getMethod("setForceShowIcon", boolean.class);
                            setForceIcons.invoke(menuPopupHelper, true);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
                // The item with id R.id.two is hidden on this screen.
                MenuItem logOutItem = popup.getMenu().findItem(R.id.two);
                //if logOutItem is not created, then you need to check for null.
                if (logOutItem != null) logOutItem.setVisible(false);

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Items are matched by title against the refresh string, so any other item
                        // only closes the menu. Returning true marks every click as handled.
                        if (item.getTitle().equals(getString(R.string.refresh))) {
                            scaleFragment.refreshScalesFromRefreshButton();
                            scaleFragment.getInspectionAreaQuestionAnswerTypes();
                        }
                        return true;
                    }

                });

                popup.show();//showing popup menu


            }


        });
        // On recreation, the saved values overwrite the ones read from the intent.
        if (savedInstanceState != null) {
            portID = savedInstanceState.getString("portID");
            portCode = savedInstanceState.getString("portCode");
        }

        // A new fragment replaces the container's content on every onCreate. commitNow attaches it
        // synchronously, before the permission request runs.
        scaleFragment = ScaleFragment.newInstance(this.portID, this.portCode);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, scaleFragment)
                .commitNow();

        requestStoragePermission();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("portID", this.portID);
        outState.putString("portCode", this.portCode);
    }

    /**
     * Skips the request only when a rationale should be shown and the permission is already
     * granted. In every other case it asks again with RC_HANDLE_STORAGE_PERM.
     */
    public void requestStoragePermission() {//get permissions to the storage
        final String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_STORAGE_PERM);
    }

    @Override
    public void onListFragmentInteraction(Ship item) {
        System.out.println(item.getName());
        Intent i = new Intent(this, InspecaoActivity.class);
        i.putExtra("vesselId", item.getId());
        startActivity(i);
    }

    protected void onStop() {
        super.onStop();
    }

}

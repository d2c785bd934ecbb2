/*
 * Shows the ports list screen: onCreate sets a custom action bar, attaches a HomeFragment, wires
 * the account icon to a popup menu and enqueues the unique NetworkWorker. The popup's handlers
 * reach straight into the fragment's Ports list, adapter and loading views, so they rely on
 * homeFragment having been set in onCreate before any tap. Choosing a ship in the fragment calls
 * back into onListFragmentInteraction, which opens InspecaoActivity. Logging out blanks the stored
 * credentials, wipes the Realm data and restarts at LoginActivity in a cleared task.
 */
package pt.jul.ship.safety.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Objects;

import pt.jul.ship.safety.Helpers.EntityHelper;
import pt.jul.ship.safety.Helpers.GenericHelpers;
import pt.jul.ship.safety.R;
import pt.jul.ship.safety.model.Ship;
import pt.jul.ship.safety.ui.fragments.HomeFragment;
import pt.jul.ship.safety.worker.NetworkWorker;

/**
 * An activity for the First page in the app
 */

public class HomeActivity extends AppCompatActivity implements HomeFragment.OnListFragmentInteractionListener {
    /**
     * Set once in onCreate and read by the popup menu handlers; it is null only until onCreate
     * reaches the fragment transaction.
     */
    HomeFragment homeFragment = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);

        // requireNonNull fails fast if the theme gives no action bar, and the later calls rely on
        // that check. Only the custom view is shown, so the title comes from the acTitle text view
        // in the action_bar layout.
        Objects.requireNonNull(getSupportActionBar()).setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.action_bar);

        TextView title = getSupportActionBar().getCustomView().findViewById(R.id.acTitle);
        title.setText(getString(R.string.title_activity_ports));

        final ImageView userAccount = findViewById(R.id.imageView);
        userAccount.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The popup is built with a themed wrapper so the YOURSTYLE style applies to the
                // menu, and it is anchored to the account icon.
                ContextThemeWrapper wrapper = new ContextThemeWrapper(HomeActivity.this, R.style.YOURSTYLE);
                final PopupMenu popup = new PopupMenu(wrapper, userAccount);
                //add icons programatically to menu itens
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                    popup.setGravity(Gravity.END);
                }
                // Reflection finds PopupMenu's private mPopup helper and calls its
                // setForceShowIcon(true) so the icons in popup_menu are drawn. If the field or the
                // method is not found, the exception is printed and the menu is shown without
                // icons.
                try {
                    Field[] fields = popup.getClass().getDeclaredFields();
                    for (Field field : fields) {
                        if ("mPopup".equals(field.getName())) {
                            field.setAccessible(true);
                            Object menuPopupHelper = field.get(popup);
                            Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                            Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                            setForceIcons.invoke(menuPopupHelper, true);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Items are matched by their title text against the string resources, so a
                        // menu title must equal one of these strings to be handled.
                        if(item.getTitle().equals(getString(R.string.refresh))){
                            // The loading state is only entered when the previous load has
                            // finished, so a tap during a load leaves that load's state alone.
                            if(homeFragment.getLoadDone()) {
                                homeFragment.setLoadDone(false);
                                homeFragment.showLoading();
                            }
                            // Offline, the list is refilled from the ports saved locally and
                            // hideLoading is told whether any were found. Online, getPorts fetches
                            // them again.
                            if (!GenericHelpers.isNetworkConnected(HomeActivity.this, true, true)) {
                                homeFragment.Ports.clear();
                                homeFragment.Ports.addAll(homeFragment.lookForPortsSaved());
                                homeFragment.adapter.notifyDataSetChanged();

                                if(homeFragment.Ports.size()>0){
                                    homeFragment.hideLoading(true);
                                }else{
                                    homeFragment.hideLoading(false);
                                }
                            } else {
                                homeFragment.getPorts();

                            }
                        } else if(item.getTitle().equals(getString(R.string.logOut))) {
                            logOut();
                            popup.dismiss(); // Dismiss popup menu
                        }else if(item.getTitle().equals(getString(R.string.delete_day))) {
                            // Wipes the local Realm data and empties the shown list; since the
                            // list is empty after clear, the no-results view becomes visible.
                            EntityHelper.cleanupRealm();
                            homeFragment.Ports.clear();
                            homeFragment.adapter.notifyDataSetChanged();
                            if (homeFragment.Ports.isEmpty()) {
                                homeFragment.infoNoResults.setVisibility(View.VISIBLE);
                            } else {
                                homeFragment.infoNoResults.setVisibility(View.GONE);
                            }
                        }
                        // Returning true marks the click as handled for every item, including
                        // titles that matched none of the branches.
                        return true;
                    }
                });
                popup.show();
            }
        });

        // commitNow attaches the fragment synchronously, so it is in place before onCreate returns
        // and before any popup tap can use it.
        homeFragment = new HomeFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, homeFragment).commitNow();

        // The session starts here: NetworkWorker is enqueued so that offline work is uploaded
        // when Wi-Fi comes. KEEP leaves a worker that has not run yet in place.
        WorkManager.getInstance(getApplicationContext()).enqueueUniqueWork("NetworkWorker",
                ExistingWorkPolicy.KEEP, new OneTimeWorkRequest.Builder(NetworkWorker.class).build());
    }

    private void logOut() {
        // All four keys go through one editor. apply writes the first change in the background,
        // and each commit synchronously writes every change made so far, so after the last commit
        // all four keys are blanked or zeroed.
        SharedPreferences.Editor e = getSharedPreferences("OAuthData", Context.MODE_MULTI_PROCESS).edit();
        e.putString("UserMail", "").apply();
        e.putString("UserPassword", "").commit();
        e.putString("AccessToken", "").commit();
        e.putInt("ExpirationToken", 0).commit();
        // Local Realm data is cleared as well, so no cached records remain after logout.
        EntityHelper.cleanupRealm();
        Intent i = new Intent(this, LoginActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK); // This flag ensures that all Activities are cleared.
        startActivity(i);
        finish();
    }

    @Override
    public void onListFragmentInteraction(Ship item) {
        // Prints the ship name to standard output, then opens the inspections screen with the
        // ship's id under the vesselId extra.
        System.out.println(item.getName());
        Intent intent = new Intent(this, InspecaoActivity.class);
        intent.putExtra("vesselId", item.getId());
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}

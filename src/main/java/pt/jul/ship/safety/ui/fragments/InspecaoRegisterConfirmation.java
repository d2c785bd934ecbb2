/*
 * Shows a dialog with no title bar over a background dimmed to half opacity, using the inspection
 * confirmation layout. Its single button only closes the dialog.
 */
package pt.jul.ship.safety.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import pt.jul.ship.safety.R;

public class InspecaoRegisterConfirmation extends DialogFragment {

    public InspecaoRegisterConfirmation() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.inspecao_register_confirmation_fragment, container);

        // The title feature is removed here, before DialogFragment sets this view as the dialog
        // content, which it does after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setDimAmount(0.5F);

        // The button with id btnPhoto here only dismisses the dialog.
        Button btnPhoto = v.findViewById(R.id.btnPhoto);

        btnPhoto.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}

/*
 * Shows a dialog that presents one numbered inspection question, taken from the "question" and
 * "questionIndex" arguments, with two buttons. The photo button creates a cache file named after
 * the current time in milliseconds, passes that file's URI to the register fragment and starts the
 * camera from that fragment. The btnNaoAplica button only closes the dialog. Both buttons assume
 * the first fragment in the fragment manager is an InspecaoRegisterFragment; any other type throws
 * a ClassCastException.
 */
package pt.jul.ship.safety.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import java.io.File;

import pt.jul.ship.safety.R;

public class InspecaoRegisterConfirmationPhoto extends DialogFragment {

    public InspecaoRegisterConfirmationPhoto() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.inspecao_register_confirmation_photo_fragment, container);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setDimAmount(0.5F);

        // Arguments must be set before the dialog is shown. A missing title falls back to
        // "default" and a missing index to 0.
        String title = getArguments().getString("question", "default");
        int index = getArguments().getInt("questionIndex");

        TextView tv = v.findViewById(R.id.questionDetail);

        // The index is zero-based and shown plus one: index 2 with title "Hull" displays "3 -
        // Hull".
        tv.setText((index + 1) + " - " + title);

        Button btnPhoto = v.findViewById(R.id.btnPhoto);
        Button btnNaoAplica = v.findViewById(R.id.btnNaoAplica);

        btnPhoto.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {


                // Naming the file by the current time gives each capture its own file, for example
                // 123456.jpg in the external cache directory.
                String file = System.currentTimeMillis() + ".jpg";
                final File newfile = new File(getContext().getExternalCacheDir(), file);
                Uri outputFileUri = Uri.fromFile(newfile);

                // Precondition: the fragment manager's first fragment is the register fragment;
                // otherwise this cast throws.
                InspecaoRegisterFragment fragment = (InspecaoRegisterFragment) getFragmentManager().getFragments().get(0);
                // The register fragment reads the photo from this path when the camera returns.
                fragment.setCurrentPhotoPathString(outputFileUri.toString());

                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // From API 24 the camera gets the file through the FileProvider; a file: URI would
                // be refused.
                i.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? FileProvider.getUriForFile(getContext(), "pt.jul.ship.safety.filepath", newfile) : outputFileUri);
                // Started from the register fragment with request code 10, so its onActivityResult
                // adds the photo to the question on screen, not this dialog.
                fragment.startActivityForResult(i, 10);
                // The dialog closes right away; the camera result goes to the register fragment,
                // not here.
                dismiss();

            }
        });

        btnNaoAplica.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {

                InspecaoRegisterFragment fragment = (InspecaoRegisterFragment) getFragmentManager().getFragments().get(0);

                // Not applying the question records nothing here; the dialog just closes.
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

/*
 * Shows a single inspection question as one RecyclerView row, with a take-photo button, a photo
 * preview, a remove-photo button, an answer group and a note field. getItemCount is fixed at 1, so
 * the one question given at construction is bound at position 0 and numbered "1.". The photo
 * controls switch between two states: removerPhoto shows only the take-photo button, while
 * adicionarPhoto, which outside code can call with the holder, shows the preview and the remove
 * button instead.
 */
package pt.jul.ship.safety.ui.adapters;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import pt.jul.ship.safety.R;
import pt.jul.ship.safety.data.models.QuestionsModel;
import pt.jul.ship.safety.ui.fragments.InspecaoRegisterFragment;

public class InspecaoRegisterAdapter extends RecyclerView.Adapter<InspecaoRegisterAdapter.ViewHolder> {

    private final QuestionsModel question;
    private String fileName;
    private final InspecaoRegisterFragment.OnListFragmentInteractionListener mListener;


    /**
     * The question may be null; the row is then still inflated, but nothing in it is bound.
     */
    public InspecaoRegisterAdapter(QuestionsModel question, InspecaoRegisterFragment.OnListFragmentInteractionListener listener) {
        this.question = question;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.inspecao_register_fragment_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Log.v("QUESTION", "DEBUG HERE");
        if (question != null) {
            holder.mItem = question;

            final QuestionsModel currentQuestion = holder.mItem;

            // setOnClickListener replaces any earlier handler, so rebinding the row leaves a
            // single handler on each of these views.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });


            Button btnTakePhoto = holder.mView.findViewById(R.id.btnTakePhoto);
            btnTakePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            Button btnRemoverPhoto = holder.mView.findViewById(R.id.btnRemoverPhoto);
            btnRemoverPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The remove button changes the photo controls only when a listener was passed
                    // in; with a null listener a tap does nothing.
                    if (null != mListener) {
                        removerPhoto(holder, currentQuestion);

                    }
                }
            });

            holder.note.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


            // Numbering is position plus one, so the single row at position 0 reads "1. " followed
            // by the question text.
            holder.question.setText((position + 1) + ". " + question.getQuestion());

        }
    }

    /**
     * INVISIBLE keeps the space of the preview and the remove button in the layout, so hiding them
     * does not change the row's size.
     */
    private void removerPhoto(final ViewHolder holder, QuestionsModel currentQuestion) {
        holder.btnTakePhoto.setVisibility(View.VISIBLE);
        holder.imageView.setVisibility(View.INVISIBLE);
        holder.btnRemoverPhoto.setVisibility(View.INVISIBLE);
    }

    /**
     * Does the reverse of removerPhoto: hides the take-photo button and shows the preview and the
     * remove button; the holder must be one this adapter created.
     */
    public void adicionarPhoto(final ViewHolder holder, QuestionsModel currentQuestion) {
        holder.btnTakePhoto.setVisibility(View.INVISIBLE);
        holder.btnRemoverPhoto.setVisibility(View.VISIBLE);
        holder.imageView.setVisibility(View.VISIBLE);
    }


    @Override
    public int getItemCount() {
        // Always one row, whatever the question; a null question still yields one row with nothing
        // bound.
        return 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView question;
        public final Button btnTakePhoto;
        public final ImageView imageView;
        public final Button btnRemoverPhoto;
        public final RadioGroup answerGroup;
        public final EditText note;
        public QuestionsModel mItem;

        public ViewHolder(View view) {
            super(view);

            mView = view;
            question = view.findViewById(R.id.question);
            btnTakePhoto = view.findViewById(R.id.btnTakePhoto);
            imageView = view.findViewById(R.id.imageView);
            btnRemoverPhoto = view.findViewById(R.id.btnRemoverPhoto);
            answerGroup = view.findViewById(R.id.answerGroup);
            note = view.findViewById(R.id.note);

        }

        @Override
        public String toString() {
            return super.toString() + " '" + question.getText() + "'";
        }
    }
}

package pt.jul.ship.safety.ui.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.hypertrack.hyperlog.HyperLog;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import pt.jul.ship.safety.Helpers.LogHelper;
import pt.jul.ship.safety.R;

/**
 * Pager over pre-built page views, each showing either a video with a play button or an image with
 * an expand button. The views list holds the page order, and the index in it is the page position.
 */
public class CarrousselMultimediaAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<View> views = new ArrayList<View>();

    public CarrousselMultimediaAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getItemPosition(Object item) {
        // Views no longer in the list get POSITION_NONE so the pager drops them; the rest move to
        // their current index.
        int position = this.views.indexOf(item);
        if (position == -1)
            return POSITION_NONE;
        else
            return position;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same View instance is handed out every time, so it must have been removed from the
        // container before it is added again, or addView throws.
        View view = views.get(position);
        view.findViewById(R.id.multimedia).setVisibility(View.VISIBLE);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removal is by position, so views must still hold this page at that index; removeView
        // detaches the adapter first for this reason.
        container.removeView(views.get(position));
    }

    @Override
    public int getCount() {
        return views.size();
    }

    /**
     * Adds a video page at position, which must be 0..size, and returns it. The file path is
     * resolved only on tap, so the file may appear after the page is built.
     */
    public int addView(View view, String videoPath, int position) {

        ImageView image = view.findViewById(R.id.video_detail);
        image.setVisibility(View.VISIBLE);

        ImageView play = view.findViewById(R.id.video_detail_play);
        play.setVisibility(View.VISIBLE);


        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, videoPath "a.mp4" resolves to "<public
                // Downloads>/julpilotageVideos/a.mp4".
                String videoUrl = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/julpilotageVideos/" + videoPath;
                try {
                    // Stored HyperLog entries are cleared first, so only entries from this attempt
                    // remain when the logs are pushed at the end of the handler.
                    HyperLog.deleteLogs();
                    File fileVideo = new File(videoUrl);
                    if (fileVideo.exists()) {
                        // From API 24 another app gets the file through the FileProvider, with a
                        // read grant; a file: URI would be refused.
                        Uri videoUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                ? FileProvider.getUriForFile(mContext, "pt.jul.ship.safety.filepath", fileVideo)
                                : Uri.fromFile(fileVideo);
                        Intent intent = new Intent(Intent.ACTION_VIEW, videoUri);
                        // setDataAndType replaces the constructor's data and sets the type to
                        // video/mp4 whatever the file's extension.
                        intent.setDataAndType(videoUri, "video/mp4");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        mContext.startActivity(intent);
                    } else {
                        Toast toast = Toast.makeText(mContext, R.string.no_video_display, Toast.LENGTH_SHORT);
                        toast.show();
                        HyperLog.e("InspectionRegisterFragment", "Video file does not exist: " + videoUrl);

                    }

                } catch (Exception e) {
                    // Any failure, including no app able to open the intent, logs the path and
                    // full stack trace and shows the same toast as a missing file.
                    HyperLog.e("InspectionRegisterFragment", "Exception in loading video: " + videoUrl);
                    HyperLog.e("InspectionRegisterFragment", e.getMessage());
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    String exceptionAsString = sw.toString();
                    HyperLog.e("InspectionRegisterFragment", exceptionAsString);

                    Toast toast = Toast.makeText(mContext, R.string.no_video_display, Toast.LENGTH_SHORT);
                    toast.show();
                }
                // Runs on every tap, whether or not the video opened.
                LogHelper.pushLogsToRequestBin();
            }
        });

        // Later pages shift right by one; the caller must call notifyDataSetChanged afterwards.
        views.add(position, view);
        return position;
    }

    /**
     * Image variant of addView: the bitmap is captured by the expand listener and shown zoomable
     * in a dialog.
     */
    public int addView(View view, Bitmap bitmap, int position) {


        ImageView image = view.findViewById(R.id.image_detail);
        image.setVisibility(View.VISIBLE);
        image.setImageBitmap(bitmap);


        ImageView expand = view.findViewById(R.id.image_expand);
        expand.setVisibility(View.VISIBLE);

        expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View customView = inflater.inflate(R.layout.dialog_custom_layout, null);

                PhotoView photoView = customView.findViewById(R.id.imageView);
                photoView.setImageBitmap(bitmap);

                alert.setView(customView);

                AlertDialog dialog = alert.create();
                dialog.show();
            }
        });


        views.add(position, view);
        return position;
    }

    // Allows you to remove a given View from the ViewPager
    public int removeView(ViewPager pager, View view) {
        // The view must be in the list, otherwise indexOf gives -1 and the removal throws.
        return removeView(pager, views.indexOf(view));
    }

    // Allows you to remove a View at a specific position in the ViewPager
    public int removeView(ViewPager pager, int position) {
        // ViewPager doesn't have a delete method; the closest is to set the adapter
        // again. When doing so, it deletes all its views. Then we can delete the view
        // from the adapter and finally set the adapter to the pager again. Note
        // that we set the adapter to null before removing the view from "views" - that's
        // because while ViewPager deletes all its views, it will call destroyItem which
        // will in turn cause a null pointer ref. on "views".
        pager.setAdapter(null);
        views.remove(position);
        pager.setAdapter(this);

        return position;
    }

    // Retrieve the View at a given position
    public View getView(int position) {
        return views.get(position);
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

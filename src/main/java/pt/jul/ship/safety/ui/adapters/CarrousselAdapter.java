/*
 * Feeds a ViewPager with one page per bitmap in the list it holds, and opens a zoomable dialog of
 * the same bitmap when a page is tapped. ViewPager calls getCount, then instantiateItem for each
 * page it shows and destroyItem when a page leaves; isViewFromObject links the two by using the
 * page view itself as the page key. The list is held by reference, and setmImages swaps it without
 * notifying the pager, so the caller must call notifyDataSetChanged for the pager to see the
 * change.
 */
package pt.jul.ship.safety.ui.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;

import pt.jul.ship.safety.R;

public class CarrousselAdapter extends PagerAdapter {

    private Context mContext;
    private Activity mActivity;
    private ArrayList<Bitmap> mImages = new ArrayList<>();


    /**
     * The activity supplies the layout inflater for the dialog, and the context builds the page
     * views; the list is kept as given.
     */
    public CarrousselAdapter(Activity activity, Context context, ArrayList<Bitmap> images) {
        this.mContext = context;
        this.mActivity = activity;
        this.mImages = images;
    }


    @Override
    public int getCount() {
        return mImages.size();
    }

    public void setmImages(final ArrayList<Bitmap> images) {
        this.mImages = images;
    }


    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // CENTER_CROP scales the bitmap to cover the whole page and crops what overflows, so
        // bitmaps of any aspect ratio fill the page.
        ImageView mImageView = new ImageView(mContext);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mImageView.setImageBitmap(mImages.get(position));
        // The listener reads mImages with this page's position at tap time, so it shows whatever
        // bitmap the current list holds at that index.
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                LayoutInflater inflater = mActivity.getLayoutInflater();
                View customView = inflater.inflate(R.layout.dialog_custom_layout, null);

                PhotoView photoView = customView.findViewById(R.id.imageView);
                photoView.setImageBitmap(mImages.get(position));

                alert.setView(customView);

                AlertDialog dialog = alert.create();
                dialog.show();
            }
        });
        container.addView(mImageView, 0);
        return mImageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView) object);
    }

    @Override
    public int getItemPosition(Object item) {
        // Any object not found in the image list gets POSITION_NONE, which makes ViewPager drop
        // and re-create that page on notifyDataSetChanged.
        int position = mImages.indexOf(item);
        if (position == -1) {
            return POSITION_NONE;
        } else
            return position;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

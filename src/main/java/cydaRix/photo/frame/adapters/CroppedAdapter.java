/*
 * Shows local image files as square thumbnails one third of the screen width wide and returns the
 * tapped one as the hosting Activity's result. Each bind stores the file path in the
 * SizeFitImageView's tagUrl, loads the file through Picasso and downsizes it with
 * ResizeTransformation. The click puts the path under the "result" extra with RESULT_OK and
 * finishes the Activity, so the Context passed in must be an Activity.
 */
package cydaRix.photo.frame.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.ArrayList;

import cydaRix.photo.frame.R;
import cydaRix.photo.frame.utils.DataSingletonUtil;
import cydaRix.photo.frame.views.SizeFitImageView;

public class CroppedAdapter extends RecyclerView.Adapter {
    private ArrayList<String> mData;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private float itemWidth;

    public CroppedAdapter(Context context, ArrayList<String> data) {
        this.mContext = context;
        this.mData = data;
        mLayoutInflater = LayoutInflater.from(context);
        // Read once from DataSingletonUtil when the adapter is built and used for both sides of
        // every square image.
        itemWidth = DataSingletonUtil.getInstance().getScreenWidth(mContext) / 3;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_size_fit_image, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        String demoImage = mData.get(position);
        // Removes the bitmap from the holder's previous binding so it does not show while the new
        // file loads.
        viewHolder.image.setImageBitmap(null);
        viewHolder.image.getLayoutParams().width = (int) itemWidth;
        viewHolder.image.getLayoutParams().height = (int) itemWidth;
        // widthSize and tagUrl are reassigned on every bind because holders get reused for other
        // positions.
        viewHolder.image.widthSize = itemWidth;
        viewHolder.image.tagUrl = mData.get(position);
        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is taken from the clicked view rather than a captured position, so a
                // reused holder returns its current item.
                String url=((SizeFitImageView)v).tagUrl;

                Intent returnIntent = new Intent();
                returnIntent.putExtra("result", url);
                ((Activity)mContext).setResult(Activity.RESULT_OK, returnIntent);
                ((Activity)mContext).finish();
            }
        });

        // The string is opened as a File, so every entry must be a file system path.
        Picasso.with(mContext).load(new File(demoImage)).placeholder(R.drawable.pic_loading).transform(new ResizeTransformation()).into(viewHolder.image);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private SizeFitImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
        }
    }

    public class ResizeTransformation implements Transformation {

        @Override
        public Bitmap transform(Bitmap source) {
            // Only images wider than a third of the screen are scaled to that width, and the
            // aspect ratio is kept. Example: screen width 1080 gives 360, so a 1000x500 source
            // becomes 360x180, while a 300-wide source is returned untouched.
            int targetWidth = DataSingletonUtil.getInstance().getScreenWidth(mContext) / 3,targetHeight;
            if (targetWidth < source.getWidth()) {
                targetHeight = (targetWidth * source.getHeight()) / source.getWidth();
                Bitmap b  = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
                // Picasso requires the input bitmap to be recycled when a new one is returned.
                if(b != source ){
                    source.recycle();
                }
                source=b;
            }

            return source;
        }


        @Override
        public String key() {
            // Picasso uses this string in its cache key for transformed images.
            return "resize()";
        }
    }

}

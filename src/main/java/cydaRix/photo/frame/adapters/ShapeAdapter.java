/*
 * Lists shape images as square cells one third of the screen width wide and hands the tapped one
 * back to the hosting Activity. Binding writes the source string into the SizeFitImageView's
 * tagUrl and loads it through Picasso, narrowing wide bitmaps with ResizeTransformation. On click
 * the string goes into a result Intent under "result" with RESULT_OK and the Activity finishes,
 * which requires mContext to be an Activity.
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

import java.util.ArrayList;

import cydaRix.photo.frame.R;
import cydaRix.photo.frame.utils.DataSingletonUtil;
import cydaRix.photo.frame.views.SizeFitImageView;

public class ShapeAdapter extends RecyclerView.Adapter {
    private ArrayList<String> mData;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private float itemWidth;

    public ShapeAdapter(Context context, ArrayList<String> data) {
        this.mContext = context;
        this.mData = data;
        mLayoutInflater = LayoutInflater.from(context);
        // Computed once from DataSingletonUtil at construction; each cell is this many pixels on
        // both sides.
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
        // Clears any bitmap a reused holder still shows before the new load begins.
        viewHolder.image.setImageBitmap(null);
        viewHolder.image.getLayoutParams().width = (int) itemWidth;
        viewHolder.image.getLayoutParams().height = (int) itemWidth;
        // Both fields are set per bind since the same view serves different positions over time.
        viewHolder.image.widthSize = itemWidth;
        viewHolder.image.tagUrl = mData.get(position);
        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The source is read from the tapped view, so the returned value matches whatever
                // that view was last bound to.
                String url=((SizeFitImageView)v).tagUrl;
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result",url);
                ((Activity)mContext).setResult(Activity.RESULT_OK, returnIntent);
                ((Activity)mContext).finish();
            }
        });
        // Unlike the cropped list, the string is passed straight to Picasso as a path or URI
        // string, not wrapped in a File.
        Picasso.with(mContext).load(demoImage).placeholder(R.drawable.pic_loading).transform(new ResizeTransformation()).into(viewHolder.image);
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
            // Scales down only when the source is wider than a third of the screen. Example: a
            // 720-wide screen gives 240, so an 800x400 source becomes 240x120; narrower sources
            // pass through unchanged.
            int targetWidth = DataSingletonUtil.getInstance().getScreenWidth(mContext) / 3, targetHeight;
            if (targetWidth < source.getWidth()) {
                targetHeight = (targetWidth * source.getHeight()) / source.getWidth();
                Bitmap b = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
                // Picasso requires the original to be recycled whenever a different bitmap is
                // returned.
                if (b != source) {
                    source.recycle();
                }
                source = b;
            }

            return source;
        }


        @Override
        public String key() {
            // Picasso includes this string in the cache key for the transformed bitmap.
            return "resize()";
        }
    }
}

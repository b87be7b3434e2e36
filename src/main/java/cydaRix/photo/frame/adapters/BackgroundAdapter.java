/*
 * Shows a list of image sources as square thumbnails and marks one as selected by padding its row.
 * Each bind sizes the row, stores the position in the row's tag and the source string in the
 * image's tag, and loads the image through Picasso with ResizeTransformation. A click passes the
 * source string to the DataInterface, clears padding on every row kept in views, pads the clicked
 * row and stores its position in iSelected. Later binds then draw the same selection.
 */
package cydaRix.photo.frame.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

import cydaRix.photo.frame.R;
import cydaRix.photo.frame.interfaces.DataInterface;
import cydaRix.photo.frame.utils.FunctionUtil;

public class BackgroundAdapter extends RecyclerView.Adapter {
    private ArrayList<String> mData;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * Read from the heightBackground dimension and truncated to whole pixels by the int cast. It
     * is used for both sides of a row and as the resize target.
     */
    private float itemSize;
    private DataInterface dataInterface;

    /**
     * Every root view inflated by onCreateViewHolder, kept so resetPadding can unpad rows that are
     * recycled or offscreen, not just the visible ones.
     */
    private ArrayList<View> views;
    /**
     * Position of the selected row; it starts at 0, so the first item is padded before any click.
     */
    private int iSelected;
    /**
     * Pixel value returned by FunctionUtil.convertDpToPixel for 4f, applied to all four sides of
     * the selected row.
     */
    private int padding;

    public BackgroundAdapter(Context context, ArrayList<String> data,DataInterface dataInterface) {
        this.mContext = context;
        this.mData = data;
        mLayoutInflater = LayoutInflater.from(context);
        this.itemSize = (int) context.getResources().getDimension(R.dimen.heightBackground);
        this.padding = FunctionUtil.convertDpToPixel(4f, context);
        iSelected = 0;
        views = new ArrayList<View>();
        this.dataInterface = dataInterface;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_image, parent, false);
        views.add(view);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        String demoImage = mData.get(position);
        viewHolder.itemView.getLayoutParams().width = (int) itemSize;
        viewHolder.itemView.getLayoutParams().height = (int) itemSize;
        viewHolder.itemView.setTag(position);

        // Both branches set padding because a recycled row may still carry padding from the
        // position it showed before.
        if (iSelected == position)
            viewHolder.itemView.setPadding(padding, padding, padding, padding);
        else viewHolder.itemView.setPadding(0, 0, 0, 0);

        // Removes the bitmap left from the holder's previous binding before the new load starts.
        viewHolder.image.setImageBitmap(null);
        viewHolder.image.setTag(mData.get(position));
        // The listener reads tags instead of capturing position, so a recycled holder reports the
        // values of its current binding.
        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = (String) v.getTag();
                dataInterface.onResult(tag);
                resetPadding();
                ViewGroup vSelected = (ViewGroup) v.getParent();
                vSelected.setPadding(padding, padding, padding, padding);
                // The row's tag holds the Integer position set at bind time, so parsing its text
                // gives back the selected index.
                iSelected = Integer.parseInt(vSelected.getTag().toString());
            }
        });
        Picasso.with(mContext).load(demoImage).placeholder(R.color.colorEditor).transform(new ResizeTransformation()).into(viewHolder.image);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            image = itemView.findViewById(R.id.image);
        }
    }

    public class ResizeTransformation implements Transformation {

        @Override
        public Bitmap transform(Bitmap source) {
            int targetWidth, targetHeight;
            Bitmap result = source;

            // Scale down so the shorter side matches the item size
            if ((int) itemSize < source.getWidth() && (int) itemSize < source.getHeight()) {
                // Only images larger than itemSize on both sides are scaled. Example: itemSize 100
                // and a 400x300 source take the else branch, giving height 100 and width
                // 100*400/300 = 133; a 90x300 source is returned unchanged.
                if (source.getHeight() > source.getWidth()) {
                    targetWidth = (int) itemSize;
                    targetHeight = (targetWidth * source.getHeight()) / source.getWidth();
                } else {
                    targetHeight = (int) itemSize;
                    targetWidth = (targetHeight * source.getWidth()) / source.getHeight();
                }
                result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, true);
                // Picasso requires the input to be recycled when a different bitmap is returned;
                // createScaledBitmap can hand back the same object when no scaling is needed,
                // hence the check.
                if (result != source) {
                    source.recycle();
                }
            }

            return result;
        }


        @Override
        public String key() {
            // Picasso uses this string in its cache key for the transformed result.
            return "resize()";
        }
    }

    /**
     * Unpads every row created so far; the click handler then pads the newly chosen row.
     */
    private void resetPadding() {
        for (View v : views) {
            v.setPadding(0, 0, 0, 0);
        }
    }
}

/*
 * Shows the photos that DataUtil.loadCroppedPhoto returns in a three-column vertical staggered
 * grid through a CroppedAdapter.
 */
package cydaRix.photo.frame.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import java.util.ArrayList;

import cydaRix.photo.frame.R;
import cydaRix.photo.frame.adapters.CroppedAdapter;
import cydaRix.photo.frame.utils.DataUtil;

public class CroppedPhotoActivity extends AppCompatActivity {

    public static final int COL_COUNT = 3;
    private RecyclerView recyclerShape;
    private ArrayList<String> dataCropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shape);
        recyclerShape = findViewById(R.id.recyclerShape);

        dataCropped = DataUtil.loadCroppedPhoto();
        // The tip view is shown only for an empty list, but the adapter and grid are still set up,
        // so the screen shows just the tip.
        if (dataCropped.size() <= 0)
            findViewById(R.id.tvTip).setVisibility(View.VISIBLE);

        CroppedAdapter mDataAdapter = new CroppedAdapter(this, dataCropped);
        recyclerShape.setAdapter(mDataAdapter);

        // The span count COL_COUNT sets the number of columns, so each photo gets about a third of
        // the width.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(COL_COUNT,
                StaggeredGridLayoutManager.VERTICAL);
        recyclerShape.setLayoutManager(manager);
    }
}

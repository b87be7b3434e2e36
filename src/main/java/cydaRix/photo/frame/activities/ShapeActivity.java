/*
 * Shows shape or asset paths in a three-column vertical staggered grid. The list comes from
 * DataUtil, and ShapeAdapter receives the activity and the list.
 */
package cydaRix.photo.frame.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;

import cydaRix.photo.frame.R;
import cydaRix.photo.frame.adapters.ShapeAdapter;
import cydaRix.photo.frame.utils.DataUtil;

public class ShapeActivity extends AppCompatActivity {
    private RecyclerView recyclerShape;
    private ArrayList<String> dataFrames;
    public final static int COL_COUNT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shape);
        recyclerShape = findViewById(R.id.recyclerShape);
        // A non-empty "type" extra selects the asset list for that type; a missing or empty one
        // falls back to the shape list.
        String type = getIntent().getStringExtra("type");
        if (type != null && type.length() > 0)
            dataFrames = DataUtil.loadAsset(this, type);
        else
            dataFrames = DataUtil.loadShape(this);
        ShapeAdapter mDataAdapter = new ShapeAdapter(this, dataFrames);
        recyclerShape.setAdapter(mDataAdapter);
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(COL_COUNT, StaggeredGridLayoutManager.VERTICAL);
        recyclerShape.setLayoutManager(manager);
    }
}

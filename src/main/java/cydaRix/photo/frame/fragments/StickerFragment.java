/*
 * Shows the stickers of one asset folder in a three-column vertical staggered grid. Each time the
 * view is created, the folder name is read back from the arguments and passed to
 * DataUtil.loadStickers. The asset URIs it returns then feed a StickersAdapter.
 */
package cydaRix.photo.frame.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import cydaRix.photo.frame.R;
import cydaRix.photo.frame.adapters.StickersAdapter;
import cydaRix.photo.frame.utils.DataUtil;

/**
 * The sticker folder name is passed through the constructor and kept in the arguments, so a
 * fragment recreated by the system through the no-argument constructor gets it back.
 */
@SuppressLint("ValidFragment")
public class StickerFragment extends Fragment {
    public static final int COL_COUNT = 3;

    private RecyclerView recyclerShape;
    private String sticker;
    private ArrayList<String> dataStickers;

    public StickerFragment() {
    }

    public StickerFragment(String sticker) {
        this.sticker = sticker;
        Bundle arguments = new Bundle();
        arguments.putString("sticker", sticker);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inInflater, ViewGroup container, Bundle savedInstanceState) {
        sticker = getArguments().getString("sticker");
        // The layout is inflated without attaching it, because the fragment manager adds the
        // returned view to the container itself.
        View view = inInflater.inflate(R.layout.fragment_stickers, container, false);
        recyclerShape = view.findViewById(R.id.recyclerShape);

        dataStickers = DataUtil.loadStickers(getActivity(), sticker);

        final StickersAdapter mDataAdapter = new StickersAdapter(getActivity(), dataStickers);
        recyclerShape.setAdapter(mDataAdapter);
        final StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(COL_COUNT, StaggeredGridLayoutManager.VERTICAL);
        recyclerShape.setLayoutManager(manager);
        return view;
    }
}

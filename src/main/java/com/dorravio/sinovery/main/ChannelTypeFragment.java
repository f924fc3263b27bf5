/*
 * Fills a two-column grid with channel types fetched from the server, lets the user toggle which
 * ones are selected, and hands the selection to MainActivity. The type list and the selected-id
 * list are created once in init and shared by reference with the adapter, so later loads and
 * toggles change the same lists the adapter reads. Each fetch replaces the type list's contents
 * and redraws the grid on the UI thread. MainActivity calls setSelectedIds before opening the
 * drawer, and the done button passes the list back for filtering.
 */
package com.dorravio.sinovery.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.VFragment;
import com.dorravio.sinovery.main.bean.ChannelTypeModel;
import com.dorravio.sinovery.network.HomeAPI;
import com.dorravio.sinovery.utils.VGson;
import com.dorravio.sinovery.widget.VCallback;
import com.solbetro.develop.library.tools.adapter.VCommonListener;

import java.util.ArrayList;
import java.util.List;

public class ChannelTypeFragment extends VFragment {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private ChannelTypeAdapter adapter;
    private GridLayoutManager layoutManager;

    private List<ChannelTypeModel> channelTypes;
    private List<String> selectedIds;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_type, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    private void init() {
        // Both lists must exist before initRecyclerView, because the adapter keeps these exact
        // objects; loadData later fills the type list in place rather than replacing it.
        channelTypes = new ArrayList<>();
        selectedIds = new ArrayList<>();
        initRecyclerView();
        queryData();
        setItemListener();
    }

    private void initRecyclerView() {
        layoutManager = new GridLayoutManager(activity, 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);

        adapter = new ChannelTypeAdapter(activity, channelTypes, selectedIds);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

    }

    private void setItemListener() {
        adapter.setItemListener(new VCommonListener() {
            @Override
            public void onItemAction(int action, Object object) {
                ChannelTypeModel model = (ChannelTypeModel) object;
                switch (action) {
                    // item clicked: toggle its selection
                    case 0: {
                        checkSelectedIds(model.typeId);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Toggles by typeId: a present id is removed and an absent one added, so a second click undoes
     * the first. The list changed is whichever one setSelectedIds last supplied, so the caller's
     * list is altered in place.
     */
    private void checkSelectedIds(String typeId) {
        if (selectedIds.contains(typeId)) {
            selectedIds.remove(typeId);
        } else {
            selectedIds.add(typeId);
        }
    }

    private void refreshUI() {
        // The network callback may arrive off the main thread, and notifyDataSetChanged has to run
        // on it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void loadData(List<ChannelTypeModel> data) {
        // Clearing and refilling keeps the adapter's reference valid; an empty result leaves an
        // empty grid.
        channelTypes.clear();
        channelTypes.addAll(data);
    }

    private void queryData() {
        HomeAPI.getInstance().queryChannelType(new VCallback() {
            @Override
            public void onDone(Object object) {
                loadData(VGson.parseChannelType(object.toString()));
                refreshUI();
            }
            @Override
            public void onError(int code, String desc) {

            }
        });
    }

    /**
     * The fragment and the adapter both switch to the new list; otherwise toggles would change one
     * list while the grid marks items from another. The new query then rebinds every item with the
     * new marks.
     */
    public void setSelectedIds(List<String> selectedIds) {
        this.selectedIds = selectedIds;
        adapter.setSelectedIds(selectedIds);
        queryData();
    }

    @OnClick(R.id.tv_done)
    public void onClick() {
        ((MainActivity) activity).filterChannelType(selectedIds);
    }

}

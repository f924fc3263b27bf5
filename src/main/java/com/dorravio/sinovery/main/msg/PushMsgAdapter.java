/*
 * RecyclerView adapter that renders push messages from a list it shares with its creator and
 * tracks ticked rows in edit mode. Each bind fills the title, the formatted time, the text and the
 * image. It also installs a click listener that toggles the row's tick in edit mode and then
 * always reports action 0 with the model to the VCommonListener. setEdit switches the mode, and
 * leaving edit mode clears the selection.
 */
package com.dorravio.sinovery.main.msg;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.imageloader.VImageLoader;
import com.dorravio.sinovery.main.bean.MsgPushModel;
import com.solbetro.develop.library.tools.adapter.VCommonListener;
import com.solbetro.develop.library.tools.utils.VMDateUtil;

import java.util.ArrayList;
import java.util.List;

public class PushMsgAdapter extends RecyclerView.Adapter<PushMsgAdapter.PushMsgViewHolder> {

    private Context context;
    /**
     * Held by reference, so getItemCount and onBindViewHolder see whatever the owner last put in
     * the list.
     */
    private List<MsgPushModel> msgPushModels;
    /**
     * Used only to redraw ticks on recycled rows; the activity keeps its own selection for
     * deletion.
     */
    private List<MsgPushModel> selectedModels;
    /**
     * May be null, in which case onItemAction drops the event.
     */
    private VCommonListener    listener;

    private boolean isEdit = false;

    public PushMsgAdapter(Context context, List<MsgPushModel> msgPushModels) {
        this.context = context;
        this.msgPushModels = msgPushModels;
        selectedModels = new ArrayList<>();
    }

    @Override
    public PushMsgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_push_msg, parent, false);
        return new PushMsgViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PushMsgViewHolder holder, int position) {
        final MsgPushModel msgPushModel = msgPushModels.get(position);

        holder.titleView.setText(msgPushModel.title);
        holder.timeView.setText(VMDateUtil.parseTime(msgPushModel.createTime));
        holder.describeView.setText(msgPushModel.text);

        VImageLoader.loadBanner(context, msgPushModel.images, holder.pushImageView);


        // The listener is set on every bind so it captures the model and holder now at this
        // position. isEdit is read when the tap happens, and the tick is kept in selectedModels
        // so a rebound row shows it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEdit){
                    // The current tick is read from the checkbox state, which the binding below
                    // sets to match selectedModels.
                    if (holder.checkboxView.isSelected()){
                        holder.checkboxView.setSelected(false);
                        selectedModels.remove(msgPushModel);
                    }else{
                        holder.checkboxView.setSelected(true);
                        selectedModels.add(msgPushModel);
                    }
                }
                // Reported outside edit mode too; the listener decides between opening and
                // selecting.
                onItemAction(0, msgPushModel);
            }
        });

        // Holders are recycled, so both visibility and tick are set on every bind, or a row would
        // keep an earlier row's tick.
        if (isEdit){
            holder.checkboxView.setVisibility(View.VISIBLE);
            if (selectedModels.contains(msgPushModel)){
                holder.checkboxView.setSelected(true);
            }else{
                holder.checkboxView.setSelected(false);
            }
        }else{
            holder.checkboxView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return msgPushModels.size();
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
        // The selection is cleared only when edit mode is switched off.
        if (!isEdit){
            selectedModels.clear();
        }
    }

    public void onItemAction(int action, Object object) {
        if (listener != null) {
            listener.onItemAction(action, object);
        }
    }

    public void setItemListener(VCommonListener itemListener) {
        this.listener = itemListener;
    }

    /**
     * The holder binds its views through ButterKnife in the constructor, so they are ready before
     * onBindViewHolder uses them.
     */
    static class PushMsgViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.text_title)
        TextView titleView;
        @BindView(R.id.text_time)
        TextView timeView;
        @BindView(R.id.text_describe)
        TextView describeView;
        @BindView(R.id.img_push)
        ImageView pushImageView;
        @BindView(R.id.img_checkbox)
        ImageView checkboxView;

        public PushMsgViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}

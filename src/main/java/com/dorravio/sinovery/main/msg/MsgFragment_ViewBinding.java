/*
 * Binds the views of the message fragment's layout into MsgFragment fields and wires its four
 * clickable views to the fragment's onClick. The constructor looks up each required view by id in
 * source and stores it on the target. It keeps the four clicked views in its own fields so that
 * unbind can detach their listeners. Every listener forwards the tapped view unchanged, so the
 * fragment tells the clicks apart by view id. unbind clears the fields and listeners and may run
 * only once per binding.
 */
package com.dorravio.sinovery.main.msg;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorravio.sinovery.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.solbetro.develop.library.tools.widget.VMSwipeLayout;

public class MsgFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; setting it to null marks the binding as cleared.
   */
  private MsgFragment target;

  /**
   * The clickable views are held here as well as on the target, because unbind needs them to
   * remove listeners after the target's fields are nulled.
   */
  private View pushDeleteView;

  private View sysDeleteView;

  private View sysMsgClickView;

  private View pushMsgClickView;

  @UiThread
  public MsgFragment_ViewBinding(final MsgFragment target, View source) {
    this.target = target;

    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", TwinklingRefreshLayout.class);
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.layout_empty, "field 'emptyLayout'", LinearLayout.class);
    target.pushMsgLayout = Utils.findRequiredViewAsType(source, R.id.layout_push_msg, "field 'pushMsgLayout'", LinearLayout.class);
    target.pushSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_push_msg, "field 'pushSwipeLayout'", VMSwipeLayout.class);
    target.pushMessageView = Utils.findRequiredViewAsType(source, R.id.text_push_message, "field 'pushMessageView'", TextView.class);
    target.pushNotifyView = Utils.findRequiredView(source, R.id.view_push_notify, "field 'pushNotifyView'");
    // The view is fetched as a plain View first because it serves both a field and a click method;
    // the description names both so a missing-view error says which binding failed.
    View view = Utils.findRequiredView(source, R.id.img_btn_push_delete, "field 'pushDeleteBtn' and method 'onClick'");
    target.pushDeleteBtn = Utils.castView(view, R.id.img_btn_push_delete, "field 'pushDeleteBtn'", ImageButton.class);
    pushDeleteView = view;
    // Clicks go through DebouncingOnClickListener, so rapid repeat taps are filtered before they
    // reach the fragment's onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.sysMsgLayout = Utils.findRequiredViewAsType(source, R.id.layout_sys_msg, "field 'sysMsgLayout'", LinearLayout.class);
    target.sysSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_sys_msg, "field 'sysSwipeLayout'", VMSwipeLayout.class);
    target.sysMessageView = Utils.findRequiredViewAsType(source, R.id.text_sys_message, "field 'sysMessageView'", TextView.class);
    target.sysNotifyView = Utils.findRequiredView(source, R.id.view_sys_notify, "field 'sysNotifyView'");
    view = Utils.findRequiredView(source, R.id.img_btn_sys_delete, "field 'sysDeleteBtn' and method 'onClick'");
    target.sysDeleteBtn = Utils.castView(view, R.id.img_btn_sys_delete, "field 'sysDeleteBtn'", ImageButton.class);
    sysDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // This view backs only a click method, with no target field, so only the binding keeps a
    // reference to it.
    view = Utils.findRequiredView(source, R.id.layout_sys_msg_click, "method 'onClick'");
    sysMsgClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_push_msg_click, "method 'onClick'");
    pushMsgClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MsgFragment target = this.target;
    // A second unbind throws instead of failing later on the already-nulled click views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.emptyLayout = null;
    target.pushMsgLayout = null;
    target.pushSwipeLayout = null;
    target.pushMessageView = null;
    target.pushNotifyView = null;
    target.pushDeleteBtn = null;
    target.sysMsgLayout = null;
    target.sysSwipeLayout = null;
    target.sysMessageView = null;
    target.sysNotifyView = null;
    target.sysDeleteBtn = null;

    // Removing the listeners drops the anonymous classes, which capture the fragment, from the
    // views.
    pushDeleteView.setOnClickListener(null);
    pushDeleteView = null;
    sysDeleteView.setOnClickListener(null);
    sysDeleteView = null;
    sysMsgClickView.setOnClickListener(null);
    sysMsgClickView = null;
    pushMsgClickView.setOnClickListener(null);
    pushMsgClickView = null;
  }
}

/*
 * A list adapter that shows each WidgetSelector as a row with an icon, a title and a switch, and
 * saves switch changes and reorderings through WidgetRepo on background threads. Turning on the
 * calories widget while the stored user has no weight opens a weight dialog instead of saving. A
 * valid weight is sent as a ChangeProfileRequest. onRequestComplete then either marks the calories
 * selector selected and saves it, or shows an error and flips the switch back. caloriesSwitch,
 * caloriesSelector and manualChecked carry state between the dialog, the request callback and the
 * switch listener. The widgets list must stay index-aligned with widgetList, so
 * notifyDataSetChanged rebuilds it.
 */
package com.dorrador.tracknblog.adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.ChangeProfileRequest;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.models.UserRegister;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.WidgetRepo;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.db.models.WidgetSelector;
import com.dorrador.tracknblog.utils.RetinaIconsFont;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.dorrador.tracknblog.widget.Widget;

import java.util.ArrayList;
import java.util.List;

public class WidgetChooserAdapter extends BaseAdapter implements AsyncRequestExecutor.RequestListener{

    /**
     * The list passed to the constructor is held directly, so moveItem reorders the caller's list
     * as well.
     */
    public List<WidgetSelector> widgetList;
    /**
     * Widget models built from widgetList. getView reads them by the same position, so this list
     * must be rebuilt whenever widgetList changes order or size.
     */
    public List<Widget> widgets = new ArrayList<>();
    public FragmentActivity activity;
    public Handler handler = null;
    public LayoutInflater inflater;
    /**
     * The cached user whose weight decides the calories behaviour. It is re-read after a
     * successful profile update so later checks see the new weight.
     */
    public User user;
    /**
     * These hold the switch and selector from the most recent weight dialog. returnChecker and
     * onRequestComplete act on them, so only one pending dialog's state is kept at a time.
     */
    public SwitchCompat caloriesSwitch;
    public WidgetSelector caloriesSelector;
    /**
     * Set just before returnChecker flips the switch in code, so the listener skips exactly that
     * one callback instead of treating it as a user change.
     */
    public boolean manualChecked;
    /**
     * The progress dialog shown while the profile request runs. It is null when none is showing.
     */
    public ProgressDialog prDialog;

    public DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    public WidgetChooserAdapter(List<WidgetSelector> widgetList, FragmentActivity activity){
        this.widgetList = widgetList;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        user = UserRepo.getInstance().getUser(User.loadUserID());
        widgets = Widget.getWidgets(widgetList, 0);
        handler = new Handler();
    }

    @Override
    public int getCount() {
        return widgetList.size();
    }

    @Override
    public Object getItem(int i) {
        return widgetList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(getItem(i) instanceof WidgetSelector){
            // The recycled view argument is ignored. A fresh row is inflated on each call, so each
            // call also attaches a new listener to a new switch.
            view = inflater.inflate(R.layout.widget_choose_item, viewGroup, false);
            TextView txtIcon = (TextView)view.findViewById(R.id.icon);
            TextView txtName = (TextView)view.findViewById(R.id.txt_name);
            final SwitchCompat checkBox = (SwitchCompat)view.findViewById(R.id.checkbox);
            txtIcon.setTypeface(RetinaIconsFont.getInstance());
            final WidgetSelector widget = (WidgetSelector) getItem(i);

            Widget widgetModel = widgets.get(i);
            Widget.setWidgetIcon(activity, widgetModel, txtIcon);

            txtName.setText(widget.getTitle());
            // The calories row is shown off whenever the user's weight is null or 0, whatever the
            // stored selection says.
            if (widget.getWidgetID() == Widget.WIDGET_CALORIES && (user.getWeight() == null || user.getWeight() == 0)){
                 checkBox.setChecked(false);
            }else {
                checkBox.setChecked(widget.isSelected());
            }
            // The listener is attached after setChecked, so filling in the initial state does not
            // trigger a save.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // a change made by returnChecker() is ignored once
                    if (manualChecked){
                        manualChecked = false;
                    }else if (isChecked && widget.getWidgetID() == Widget.WIDGET_CALORIES && (user.getWeight() == null || user.getWeight() == 0)){
                        showWeightAlert(widget, checkBox);
                    }else {
                        widget.setSelected(isChecked);

                        // The selector is updated on the UI thread first, and only the database
                        // write runs on the worker thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                WidgetRepo.getInstance().saveWidgetSelector(widget);
                            }
                        }).start();
                    }
                }
            });

            return view;
        }
        return null;
    }

    private void showWeightAlert(final WidgetSelector selector, final SwitchCompat checkBox){
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);

        // Remembered for returnChecker and for onRequestComplete, which runs after the dialog is
        // gone.
        caloriesSwitch = checkBox;
        caloriesSelector = selector;

        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(activity);
        View weightDialog = layoutInflaterAndroid.inflate(R.layout.weight_dialog, null);
        final EditText etWeight = (EditText) weightDialog.findViewById(R.id.etWeight);
        alert.setTitle(R.string.enter_your_weight);
        alert.setView(weightDialog);

        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                returnChecker();
                dialog.dismiss();
            }
        });
        // Not cancelable, so the dialog closes only through OK or Cancel, each of which leaves the
        // switch in a defined state.
        alert.setCancelable(false);
        final AlertDialog alertDialog = alert.create();
        alertDialog.show();
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Empty text, text that does not parse, and values above 500 are rejected with an
                // alert while the dialog stays open. For example, "72.5" is accepted and "600" is
                // rejected. Any value up to 500, including 0 or a negative number, passes.
                String sWeight = etWeight.getText().toString().trim();
                if(sWeight.isEmpty()){
                    showAlertDialog(activity.getString(R.string.weight_incorrect), dismissListener);
                }else {
                    Double weight;
                    try {
                        weight = Double.valueOf(sWeight);
                        if (weight == null || weight > 500) {
                            showAlertDialog(activity.getString(R.string.weight_incorrect), dismissListener);
                            return;
                        }
                    } catch (NumberFormatException e) {
                        showAlertDialog(activity.getString(R.string.weight_incorrect), dismissListener);
                        return;
                    }
                    // The dialog is closed before the request starts. The switch stays on until
                    // onRequestComplete decides the outcome.
                    alertDialog.dismiss();
                    sendProfileUpdateRequest(weight);
                }
            }
        });
    }

    /**
     * Flips the remembered switch, setting the flag first so the listener ignores the flip. For
     * example, after Cancel the switch is on, this turns it off, and the listener clears
     * manualChecked without saving anything.
     */
    private void returnChecker() {
        manualChecked = true;
        caloriesSwitch.setChecked(!caloriesSwitch.isChecked());
    }

    /**
     * Builds a profile update carrying only the weight, re-reads the current user id, and starts
     * the request with this adapter as the listener.
     */
    private void sendProfileUpdateRequest(Double weight){
        UserRegister register = new UserRegister();
        if(weight != null){
            register.setWeight(weight);
        }

        User user = UserRepo.getInstance().getUser(User.loadUserID());
        Long id = user.getUserId();

        ChangeProfileRequest request = new ChangeProfileRequest(register, String.valueOf(id), null);
        AsyncRequestExecutor executor = new AsyncRequestExecutor<>(this, request);
        executor.start();
        prDialog = ViewUtils.showProgressDialog(activity, R.string.please_wait);
    }

    private void showAlertDialog(String message, DialogInterface.OnClickListener listener){
        ViewUtils.showAlert(activity, -1, message,
                new ViewUtils.DialogButton(listener, R.string.dialog_ok, ViewUtils.DialogButton.POSITIVE));
    }

    /**
     * newPos is an index in the list after removal. For example, [A,B,C] with moveItem(0,2) first
     * becomes [B,C], then [B,C,A].
     */
    public void moveItem(int oldPos, int newPos){
        WidgetSelector widget = widgetList.get(oldPos);
        widgetList.remove(oldPos);
        widgetList.add(newPos, widget);

        // A copy is saved so that the background thread does not see later changes made to
        // widgetList.
        final List<WidgetSelector> snapshot = new ArrayList<>(widgetList);
        new Thread(new Runnable() {
            @Override
            public void run() {
                WidgetRepo.getInstance().saveWidgetSelector(snapshot);
            }
        }).start();

        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // The widgets list is rebuilt before super notifies observers, so getView reads models
        // aligned with the new order.
        widgets = Widget.getWidgets(widgetList, 0);
        super.notifyDataSetChanged();
    }

    public void dismissProgressDialog(){
        if (prDialog != null){
            prDialog.dismiss();
            prDialog = null;
        }
    }

    @Override
    public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult requestResult) {
        dismissProgressDialog();
        if(requestResult.getResultCode() == ServerRequest.SUCCESS){
            user = UserRepo.getInstance().getUser(User.loadUserID());
            // The switch is already on from the user's tap, so only the model and storage need
            // updating.
            caloriesSelector.setSelected(true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    WidgetRepo.getInstance().saveWidgetSelector(caloriesSelector);
                }
            }).start();
        }else if (requestResult.getResultCode() == ServerRequest.VALIDATION_ERROR){
            showAlertDialog(activity.getString(R.string.weight_incorrect), dismissListener);
            // After a rejected weight, returnChecker turns the calories switch back off.
            returnChecker();
        }else {
            int errorId = requestResult.getErrorText();
            String errorText = activity.getString(errorId);

            showAlertDialog(errorText, dismissListener);
            // On any other failure, the server's error message is shown and the switch is reverted
            // in the same way.
            returnChecker();
        }
    }
}

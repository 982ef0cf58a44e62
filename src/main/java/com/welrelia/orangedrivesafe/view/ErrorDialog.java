package com.welrelia.orangedrivesafe.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.welrelia.orangedrivesafe.R;
import com.welrelia.orangedrivesafe.SplashActivity;
import com.welrelia.orangedrivesafe.controller.Utils;

/**
 * View for manage dialogs
 */
public class ErrorDialog {

    /**
     * Shows a dialog with a custom message and custom actions
     * @param activity activity in which the dialog should be shown
     * @param title title to show in the dialog
     * @param content message to show in the dialog
     * @param okButton custom text to show on ok button
     * @return returns the dialog
     */
    public static Dialog showDialogError(final Activity activity, final String title, final String content,
                                         final String okButton) {
        // The activity is the context because a dialog needs an activity window, so the activity
        // must still be alive when the dialog is shown.
        final Dialog errorDialog = new Dialog(activity);
        // Configuration runs through runOnUiThread, which runs at once on the UI thread and is
        // posted otherwise, so callers should call show() from the UI thread after this returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The window feature must be requested before setContentView, because Android
                // rejects feature requests once content has been added.
                errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Only outside touches are ignored; the back key can still cancel the dialog,
                // which skips the button's action.
                errorDialog.setCanceledOnTouchOutside(false);

                errorDialog.setContentView(R.layout.dialog_error);
                // A transparent window background lets the layout draw its own background, and a
                // dimAmount of 0.85 darkens the activity behind by 85 percent.
                errorDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                errorDialog.getWindow().getAttributes().dimAmount = 0.85f;

                TextView txtTitle = (TextView) errorDialog.findViewById(R.id.txtDialogErrorTitle);
                txtTitle.setText(title);

                TextView txtContent = (TextView) errorDialog.findViewById(R.id.txtDialogErrorDetails);
                txtContent.setText(content);

                Button btnConfirm = (Button) errorDialog.findViewById(R.id.btnDialogErrorConfirm);
                btnConfirm.setText(okButton);
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        errorDialog.dismiss();
                    }
                });
            }
        });

        // The dialog is returned without being shown, so the caller must call show().
        return errorDialog;
    }


    /**
     * Shows a dialog with a custom message and custom actions.
     * It also finishes the current activity
     * @param activity activity in which the dialog should be shown
     * @param title title to show in the dialog
     * @param content message to show in the dialog
     * @param okButton custom text to show on ok button
     * @return returns the dialog
     */
    public static Dialog showDialogErrorAndFinishActivity(final Activity activity, final String title, final String content,
                                                          final String okButton) {
        final Dialog errorDialog = new Dialog(activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                errorDialog.setCanceledOnTouchOutside(false);

                errorDialog.setContentView(R.layout.dialog_error);
                errorDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                errorDialog.getWindow().getAttributes().dimAmount = 0.85f;

                TextView txtTitle = (TextView) errorDialog.findViewById(R.id.txtDialogErrorTitle);
                txtTitle.setText(title);

                TextView txtContent = (TextView) errorDialog.findViewById(R.id.txtDialogErrorDetails);
                txtContent.setText(content);

                Button btnConfirm = (Button) errorDialog.findViewById(R.id.btnDialogErrorConfirm);
                btnConfirm.setText(okButton);
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing before finishing keeps the dialog window from staying
                        // attached to a finishing activity.
                        errorDialog.dismiss();
                        activity.finish();
                        // System.exit(0) ends the whole process, not just this activity, so any
                        // other activities in the task are gone as well.
                        System.exit(0);
                    }
                });
            }
        });

        return errorDialog;
    }


    /**
     * Shows a dialog with a custom message and custom actions.
     * It also loads another activity and finish the current one
     * @param activityOld activity in which the dialog should be shown
     * @param activityNew activity class to load then, after the dialog action
     * @param title title to show in the dialog
     * @param content message to show in the dialog
     * @param okButton custom text to show on ok button
     * @return returns the dialog
     */
    public static Dialog showDialogErrorAndLoadAnotherActivity(final Activity activityOld, final Class<?> activityNew,
                                                               final String title, final String content,
                                                               final String okButton) {
        final Dialog errorDialog = new Dialog(activityOld);
        activityOld.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                errorDialog.setCanceledOnTouchOutside(false);

                errorDialog.setContentView(R.layout.dialog_error);
                errorDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                errorDialog.getWindow().getAttributes().dimAmount = 0.85f;

                TextView txtTitle = (TextView) errorDialog.findViewById(R.id.txtDialogErrorTitle);
                txtTitle.setText(title);

                TextView txtContent = (TextView) errorDialog.findViewById(R.id.txtDialogErrorDetails);
                txtContent.setText(content);

                Button btnConfirm = (Button) errorDialog.findViewById(R.id.btnDialogErrorConfirm);
                btnConfirm.setText(okButton);
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        errorDialog.dismiss();
                        // The new activity is started before the old one finishes, so the task
                        // always has an activity to show.
                        Utils.goToActivity(activityOld, activityNew);
                        activityOld.finish();
                    }
                });
            }
        });

        return errorDialog;
    }


    /**
     * Shows a dialog with a custom message and custom actions.
     * It also loads SplashActivity (restart the application) and finish the current activity
     * @param activity activity in which the dialog should be shown
     * @param title title to show in the dialog
     * @param content message to show in the dialog
     * @param okButton custom text to show on ok button
     * @return returns the dialog
     */
    public static Dialog showDialogErrorAndRestartActivity(final Activity activity, final String title, final String content,
                                                           final String okButton) {
        final Dialog errorDialog = new Dialog(activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                errorDialog.setCanceledOnTouchOutside(false);

                errorDialog.setContentView(R.layout.dialog_error);
                errorDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                errorDialog.getWindow().getAttributes().dimAmount = 0.85f;

                TextView txtTitle = (TextView) errorDialog.findViewById(R.id.txtDialogErrorTitle);
                txtTitle.setText(title);

                TextView txtContent = (TextView) errorDialog.findViewById(R.id.txtDialogErrorDetails);
                txtContent.setText(content);

                Button btnConfirm = (Button) errorDialog.findViewById(R.id.btnDialogErrorConfirm);
                btnConfirm.setText(okButton);
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        errorDialog.dismiss();
                        // The app restarts by opening SplashActivity and then finishing the
                        // current activity, while the process keeps running.
                        Utils.goToActivity(activity, SplashActivity.class);
                        activity.finish();
                    }
                });
            }
        });

        return errorDialog;
    }


    /**
     * Shows a dialog with a custom message and custom actions.
     * It also sends the user to the GPS settings
     * @param activity activity in which the dialog should be shown
     * @param title title to show in the dialog
     * @param content message to show in the dialog
     * @param cancelButton custom text to show on dialog cancel button.
     * @param okButton custom text to show on ok button
     * @return returns the dialog
     */
    public static Dialog showDialog(final Activity activity, final String title, final String content,
                                    final String cancelButton, final String okButton) {
        final Dialog errorDialog = new Dialog(activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                errorDialog.setCanceledOnTouchOutside(false);

                errorDialog.setContentView(R.layout.dialog_choice_message);
                errorDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                errorDialog.getWindow().getAttributes().dimAmount = 0.85f;

                TextView txtTitle = (TextView) errorDialog.findViewById(R.id.txtDialogTitle);
                txtTitle.setText(title);

                TextView txtContent = (TextView) errorDialog.findViewById(R.id.txtDialogDetails);
                txtContent.setText(content);

                Button btnDialogCancel = (Button) errorDialog.findViewById(R.id.btnDialogCancel);
                btnDialogCancel.setText(cancelButton);

                Button btnDialogOk = (Button) errorDialog.findViewById(R.id.btnDialogConfirm);
                btnDialogOk.setText(okButton);

                btnDialogCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // cancel() also dismisses, and because no cancel listener is set it acts
                        // the same as dismiss().
                        errorDialog.cancel();
                    }
                });

                btnDialogOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes before the location settings screen opens, so it is
                        // gone when the user comes back.
                        errorDialog.cancel();
                        //lanzamos un intent a los ajustes de ubicación
                        Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        activity.startActivity(settingsIntent);
                    }
                });
            }
        });

        // Unlike the dialogs above, this one is shown here, so callers need not call show().
        errorDialog.show();

        return errorDialog;
    }


    /**
     * Same layout and behaviour as showDialog: cancel only closes, confirm closes and opens the
     * location settings, and the dialog is shown before returning.
     */
    public static Dialog showDialogNoGPS(final Activity activity, final String title, final String content,
                                    final String cancelButton, final String okButton) {
        final Dialog errorDialog = new Dialog(activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                errorDialog.setCanceledOnTouchOutside(false);

                errorDialog.setContentView(R.layout.dialog_choice_message);
                errorDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                errorDialog.getWindow().getAttributes().dimAmount = 0.85f;

                TextView txtTitle = (TextView) errorDialog.findViewById(R.id.txtDialogTitle);
                txtTitle.setText(title);

                TextView txtContent = (TextView) errorDialog.findViewById(R.id.txtDialogDetails);
                txtContent.setText(content);

                Button btnDialogCancel = (Button) errorDialog.findViewById(R.id.btnDialogCancel);
                btnDialogCancel.setText(cancelButton);

                Button btnDialogOk = (Button) errorDialog.findViewById(R.id.btnDialogConfirm);
                btnDialogOk.setText(okButton);

                btnDialogCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        errorDialog.cancel();
                    }
                });

                btnDialogOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        errorDialog.cancel();
                        //lanzamos un intent a los ajustes de ubicación
                        Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        activity.startActivity(settingsIntent);
                    }
                });
            }
        });

        errorDialog.show();

        return errorDialog;
    }


    /**
     * Shows the custom error dialog for when there is no internet connection
     * @param activity activity in which the dialog should be shown
     */
    public static void showDialogErrorNoInternet(Activity activity) {

        // Pressing QUIT finishes the activity and exits the whole process through
        // showDialogErrorAndFinishActivity.
        Dialog errorDialog = ErrorDialog.showDialogErrorAndFinishActivity(
                activity,
                "Warning",
                "Unable to connect to server.\nPlease check your internet connection and try again",
                "QUIT");
        // This show() is needed because the helper returns the dialog without showing it.
        errorDialog.show();
    }


    /**
     * Shows the custom error dialog for when there is no internet connection in firs load of app
     * @param activity activity in which the dialog should be shown
     */
    public static void showDialogErrorNoInternetFirstLoad(Activity activity) {

        Dialog errorDialog = ErrorDialog.showDialogErrorAndFinishActivity(
                activity,
                "Warning",
                "Sorry, unable to proceed. You must have internet connection to complete the installation..",
                "QUIT");
        errorDialog.show();
    }


    /**
     * Shows the custom error dialog for when there is not internet connection and GPS disabled
     * @param activity activity in which the dialog should be shown
     * @return returns the dialog
     */
    public static Dialog showDialogErrorInternetOrGPS(final Activity activity) {
        // Returned without being shown, so the caller must call show() from the UI thread.
        final Dialog errorDialog = new Dialog(activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The texts are fixed here rather than passed in by the caller.
                String title = "Warning";
                String content = "You must have either internet connection or GPS enabled to use this application.";
                String okButton = "QUIT";

                errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                errorDialog.setCanceledOnTouchOutside(false);

                errorDialog.setContentView(R.layout.dialog_error);
                errorDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                errorDialog.getWindow().getAttributes().dimAmount = 0.85f;

                TextView txtTitle = (TextView) errorDialog.findViewById(R.id.txtDialogErrorTitle);
                txtTitle.setText(title);

                TextView txtContent = (TextView) errorDialog.findViewById(R.id.txtDialogErrorDetails);
                txtContent.setText(content);

                Button btnConfirm = (Button) errorDialog.findViewById(R.id.btnDialogErrorConfirm);
                btnConfirm.setText(okButton);
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        errorDialog.dismiss();
                        // Only this activity finishes; unlike showDialogErrorAndFinishActivity,
                        // the process is not exited.
                        activity.finish();
                    }
                });
            }
        });

        return errorDialog;
    }


    /**
     * Shows a dialog informing the user that is important to activate the GPS
     * @param activity activity in which the dialog should be shown
     * @return returns the dialog
     */
    public static Dialog showDialogErrorGPS(final Activity activity) {
        // Returned without being shown, so the caller must call show() from the UI thread.
        final Dialog errorDialog = new Dialog(activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                String title = "Warning";
                String content = "Drive Safe requires Location to be able to detect nearby road hazards. Turn Location on now?";
                String okButton = "SETTINGS";

                errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                errorDialog.setCanceledOnTouchOutside(false);

                errorDialog.setContentView(R.layout.dialog_error);
                errorDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                errorDialog.getWindow().getAttributes().dimAmount = 0.85f;

                TextView txtTitle = (TextView) errorDialog.findViewById(R.id.txtDialogErrorTitle);
                txtTitle.setText(title);

                TextView txtContent = (TextView) errorDialog.findViewById(R.id.txtDialogErrorDetails);
                txtContent.setText(content);

                Button btnConfirm = (Button) errorDialog.findViewById(R.id.btnDialogErrorConfirm);
                btnConfirm.setText(okButton);
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        errorDialog.dismiss();
                    }
                });
            }
        });

        return errorDialog;
    }

}

/*
 * Saves the edited photo off the main thread and then opens SaveActivity with the saved file's
 * path. doInBackground first asks EditionActivity to save its original bitmap; if that throws an
 * Exception or runs out of memory, saveFile writes the image held by the ImageViewAlpha view
 * instead. Only a failure of that fallback is kept in error, which onPostExecute reads on the main
 * thread to choose between an alert and starting SaveActivity. The activity and progress dialog
 * are held through weak references, so the task does nothing once either is gone or the activity
 * is finishing.
 */
package br.com.jalsavex.photo.blackwhite.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import br.com.jalsavex.photo.blackwhite.EditionActivity;
import br.com.jalsavex.photo.blackwhite.R;
import br.com.jalsavex.photo.blackwhite.SaveActivity;
import br.com.jalsavex.photo.blackwhite.componentts.ImageViewAlpha;

import java.io.File;
import java.lang.ref.WeakReference;

public class SaveTask extends AsyncTask<Void, Void, String> {

    /**
     * Weak so a running save does not keep a closed activity in memory; get() may return null at
     * any later point.
     */
    private WeakReference<EditionActivity> activityReference;
    private WeakReference<Dialog> dialogWeakReference;
    /**
     * Set on the worker thread only when the fallback save also fails; AsyncTask makes it visible
     * to onPostExecute on the main thread.
     */
    private Throwable error = null;

    // only retain a weak reference to the activity
    public SaveTask(EditionActivity context, Dialog dialog) {
        this.activityReference = new WeakReference<EditionActivity>(context);
        dialogWeakReference = new WeakReference<>(dialog);
    }

    // doInBackground methods runs on a worker thread
    @Override
    protected String doInBackground(Void... objs) {


        // get a reference to the activity if it is still there
        final EditionActivity activity = activityReference.get();
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        // Looked up before the try so both fallback branches can use it.
        ImageViewAlpha fragment = activity.findViewById(R.id.fragmentEdicao);
        try {
            return activity.saveOriginalBitmap(activity.getRef());

        } catch (Exception e) {
            e.printStackTrace();
            // fall back to saving the displayed image
            try {
                return saveFile(activity, fragment);
            } catch (Exception ee) {
                error = ee;
            } catch (OutOfMemoryError e2) {
                error = e2;
            }
        } catch (OutOfMemoryError ooO) {
            ooO.printStackTrace();
            // fall back to saving the displayed image
            try {
                return saveFile(activity, fragment);
            } catch (Exception ee) {
                error = ee;
            } catch (OutOfMemoryError e2) {
                error = e2;
            }
        }


        return null;
    }

    // onPostExecute displays the results of the doInBackground and also we
    // can hide progress dialog.
    @Override
    protected void onPostExecute(String savedFile) {

        System.out.println("SaveTask.onPostExecute " + savedFile);

        EditionActivity activity = activityReference.get();

        Dialog dialog = dialogWeakReference.get();

        // Without the dialog the result is dropped, even when a file was already written.
        if (activity == null || activity.isFinishing() || dialog == null) {
            return;
        }
        dialog.dismiss();
        // Only a recorded failure shows the alert; a path from either save route starts
        // SaveActivity with that path in the savedFile extra.
        if (savedFile == null && error != null) {
            showErrorMessage(error.getMessage(), activity);
        } else {
            dialog.dismiss();
            System.out.println("SaveTask.onPostExecute savedFile : " + savedFile);
            Intent intent = new Intent(activity, SaveActivity.class);
            intent.putExtra("savedFile", savedFile);

            activity.startActivity(intent);

        }
    }


    private void showErrorMessage(final String message, final Activity ac) {
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ac);
                // set title
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setTitle("Error");

                // set dialog message
                alertDialogBuilder
                        .setMessage(message);

                alertDialogBuilder.show();


            }
        });
    }

    /**
     * Builds the target from CameraUtil's final folder plus a generated name and .jpg, creates
     * missing folders, writes the view's image there, tells the gallery about the new file and
     * returns the path.
     */
    public String saveFile(Activity activity, ImageViewAlpha fragment) throws Exception {

        CameraUtil cu = new CameraUtil();
        String name = cu.generateName();


        String path = cu.getFinalPathFolder() + "/" + name + ".jpg";

        // Primeiro cria a pasta se não existir
        boolean newPathFolder = new File(path).getParentFile().mkdirs();
        // mkdirs also reports false when the folder already exists, so false here does not by
        // itself mean the write will fail.
        System.out.println("SaveDialog.saveFile pasta criada : " + newPathFolder + " , arquivo : " + path);

        fragment.saveToFile(path);

        cu.notifyGallery(activity , new File(path));

        return path;

    }

}

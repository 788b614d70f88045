/*
 * Loads one picture named by the launching intent, shows it sized to the root view, and lets the
 * user preview and apply black-and-white filters before saving a full-size copy. After decoding,
 * updateBitmap keeps the unfiltered bitmap in backupBitmap and builds six filtered thumbnails for
 * the bottom menu fragment. Choosing a filter swaps in a filter fragment, and executeEffect
 * filters a clone of backupBitmap off the UI thread and hands the result and its EFFECT to the
 * main ImageViewAlpha. Saving first needs write permission, then a size dialog writes save
 * dimensions into ref, and saveOriginalBitmap decodes the source again at that size, reapplies the
 * view's effect and writes a JPEG.
 */
package br.com.jalsavex.photo.blackwhite;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import br.com.jalsavex.photo.blackwhite.componentts.ImageViewAlpha;
import br.com.jalsavex.photo.blackwhite.util.AdsUtil;
import br.com.jalsavex.photo.blackwhite.util.BitmapReference;
import br.com.jalsavex.photo.blackwhite.util.CameraUtil;
import br.com.jalsavex.photo.blackwhite.util.Persistence;
import br.com.jalsavex.photo.blackwhite.util.SaveTask;
import br.com.jalsavex.photo.blackwhite.util.UIUtil;
import br.com.jalsavex.util.filters.EFFECT;
import br.com.jalsavex.util.filters.EffectPARAM;
import br.com.jalsavex.util.filters.NativeFilter;

import com.appbrain.AppBrain;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;

public class EditionActivity extends AppCompatActivity {

    /**
     * Shared by the display loaders, which receive it while decoding, and by the save dialog,
     * which reads its width and height to offer sizes and writes the chosen save width and height
     * back into it; getRef exposes it.
     */
    private BitmapReference ref = new BitmapReference();

    public BitmapReference getRef() {
        return ref;
    }

    /* Thumbnails que serão usados no menu para mostrar o efeito */
    private Bitmap scaledThumbBlackWhite;
    private Bitmap scaledThumbOldPhoto;
    private Bitmap scaledThumbDramaticBlackWhite;
    private Bitmap scaledThumbBlackWhiteEmboss;
    private Bitmap scaledThumbBlackWhiteColorMix;
    private Bitmap scaledThumbBlackWhiteColorMixVignette;

    /**
     * The fragment last passed to updateFragments; updateBitmap refreshes the menu only when it is
     * a FragmentMenuInferior.
     */
    private Fragment currentFragment;

    /**
     * Unfiltered bitmap as decoded for display; every executeEffect call starts from a clone of
     * it, so effects replace each other instead of stacking.
     */
    private Bitmap backupBitmap;

    /**
     * Stays null when the ad purchase is recorded or the device is a Firebase test device, and is
     * passed on unchanged to AdsUtil.showInterstitialAndClose.
     */
    private InterstitialAd intersticial = null;
    /**
     * Set as soon as executeEffect is called, before the filtered bitmap reaches the view; saving
     * reads the effect from the view, not from this field.
     */
    private EFFECT currentEffect;


    /**
     * Inflates the action menu whose save item is routed to showSaveOption in
     * onOptionsItemSelected.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.edition_action, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView; requesting one after the
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_edition);

        final View rootView = findViewById(R.id.rootView);

        System.out.println("EditionActivity.onCreate rootView antes : " + rootView.getMeasuredWidth() + " x " + rootView.getMeasuredHeight());

        // The spinner stays visible until updateBitmap hides it after the picture is decoded.
        showWait(true);

        rootView.measure(rootView.getMeasuredWidth(), rootView.getMeasuredHeight());

        System.out.println("EditionActivity.onCreate rootView depois : " + rootView.getMeasuredWidth() + " x " + rootView.getMeasuredHeight());

        // Posting defers decoding until the root view has been laid out, so the loaders get its
        // real measured size as the decode target instead of zeros.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                loadPicture(rootView);
            }
        });

        // The menu fragment is not put on the back stack, so with it showing the back stack is
        // empty and onBackPressed asks for confirmation.
        updateFragments(new FragmentMenuInferior(), false);

        // An interstitial is prepared only when ads were not purchased and the device is not a
        // Firebase test device.
        if (Persistence.isAdPurchase(this)==false && AdsUtil.isFirebaseTestDevice(this)==false)
            intersticial = AdsUtil.configureADMOBIntersticial(this, "ca-app-pub-0000000000000000/0000000000");

        configureToolbar();
        // AppBrain failures are only logged, so the editor still opens.
        try {
            AppBrain.init(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }




    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void configureToolbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow goes through onBackPressed, so it gets the same confirm-or-pop handling
        // as the back key.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.save:
                showSaveOption();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Filter fragments go on the back stack, so back returns to the previous fragment instead of
     * leaving the screen.
     */
    private void updateFragments(Fragment fragment) {
        updateFragments(fragment, true);
    }

    private void updateFragments(Fragment fragment, boolean addToBackStack) {

        // Recorded before the transaction commits; commit runs later, so this can name a fragment
        // that is not yet attached.
        this.currentFragment = fragment;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.replace(R.id.fragmentInferior, fragment);

        if (addToBackStack)
            ft.addToBackStack(null);

        ft.commit();
    }

    private void showWait(boolean active) {
        ContentLoadingProgressBar loadingView = findViewById(R.id.mainWait);
        executeWait(loadingView, active);
    }

    /**
     * Tints the indeterminate drawable with colorAccent on each call, then shows or hides the bar;
     * a missing view is ignored.
     */
    private void executeWait(ContentLoadingProgressBar loadingView, boolean active) {
        if (loadingView != null) {

            if (loadingView.getIndeterminateDrawable() != null) {
                //define a cor
                int colorAccent = ContextCompat.getColor(this, R.color.colorAccent);
                loadingView.getIndeterminateDrawable().setColorFilter(colorAccent, PorterDuff.Mode.SRC_ATOP);
            }

            if (active)
                loadingView.setVisibility(View.VISIBLE);
            else
                loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Source precedence is the parcelable "uri" extra, then the "filePath" extra, then the intent
     * data; with none of them nothing is decoded and the spinner keeps showing.
     */
    private void loadPicture(View rootView) {

        Bundle extras = getIntent().getExtras();

        if (extras != null && extras.getParcelable("uri") != null) {
            loadFromGallery(rootView, extras.getParcelable("uri"));
        }
        else if (extras != null && extras.containsKey("filePath")) {
            loadFromCamera(extras.get("filePath").toString(), rootView);
        }
        else if (getIntent().getData() != null) {
            loadFromGallery(rootView, getIntent().getData());
        }
    }

    /**
     * Errors from updateBitmap end in the alert dialog, whose OK button closes the activity.
     */
    private void loadBitmap(Bitmap bitmap) {
        try {
            updateBitmap(bitmap);
        }
        catch (Exception ex) {
            showAlertDialog(ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Filters the given bitmap in place with fixed preview params: pixels are read into an int
     * array with row stride equal to the width, passed to the native filter, and written back, so
     * the bitmap must be mutable. An id that matches no branch runs with a default EffectPARAM.
     */
    private void generateThumb(Bitmap bitmap, int id) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel; a 128 x 96 thumbnail needs 12288 entries.
        int totalArea = width * height;

        int[] pixels = new int[totalArea];

        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        EffectPARAM param = new EffectPARAM();

        if (id == EFFECT.BLACK_WHITE.getId()) {
            param.param1 = 0.6d;
            param.param4 = 10;
        } else if (id == EFFECT.OLD_PHOTO.getId()) {
            param.param1 = 0.0576d;
            param.param2 = 0.622d;
        }
        else if (id == EFFECT.BLACK_WHITE_EMBOSS.getId()) {
            param.param4 = 127;
        }
        else if (id == EFFECT.DRAMATIC_BLACK_WHITE.getId()) {
            param.param1 = 0.15d;
        }
        else if (id == EFFECT.BLACK_WHITE_COLOR_MIX.getId()) {
            param.param4 = 0xFFFFFFFF; //-1
            param.param5 = 0xA27D36; //10648886
        }
        else if (id == COLOR_MIX_VIGNETTE) {
            param.param1 = 0.15d;
            param.param5 = 0xF6B331; //16167729
            param.param2 = -0.2d;
            param.param4 = 0;
            id = EFFECT.BLACK_WHITE_COLOR_MIX.getId();
        }

        // Receives the possibly rewritten id, so the rewrite above must happen before this call.
        NativeFilter.applyWithParams(pixels,
                width,
                height,
                totalArea,
                id,
                param.param1,
                param.param2,
                param.param3,
                param.param4,
                param.param5,
                param.param6);

        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Scales the picture once to thumb_size pixels high, keeping the aspect ratio, then filters
     * six independent mutable ARGB_8888 copies. For a 4000 x 3000 picture with a 96 px thumb_size,
     * the ratio is 1.333, so each thumbnail is 128 x 96.
     */
    public void createThumbs(Bitmap bitmap) {
        double imageRatio = (double)bitmap.getWidth() / (double)bitmap.getHeight();

        float thumbSize = getResources().getDimension(R.dimen.thumb_size);
        // The int cast truncates the width before it is stored, so 127.9 becomes 127.
        float thumbWidth = (int) (thumbSize * imageRatio);

        System.out.println("EditionActivity.createThumbs thumbsize : " + thumbSize + " x " + thumbWidth);

        // The last argument turns bilinear filtering off for the downscale.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) thumbWidth, (int) thumbSize, false);

        // Each effect needs its own mutable copy because generateThumb writes its pixels back in
        // place.
        this.scaledThumbBlackWhite = scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.scaledThumbOldPhoto = scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.scaledThumbBlackWhiteEmboss = scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.scaledThumbDramaticBlackWhite = scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.scaledThumbBlackWhiteColorMix = scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.scaledThumbBlackWhiteColorMixVignette = scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);


        generateThumb(this.scaledThumbBlackWhite, EFFECT.BLACK_WHITE.getId());
        generateThumb(this.scaledThumbOldPhoto, EFFECT.OLD_PHOTO.getId());
        generateThumb(this.scaledThumbBlackWhiteEmboss, EFFECT.BLACK_WHITE_EMBOSS.getId());
        generateThumb(this.scaledThumbDramaticBlackWhite, EFFECT.DRAMATIC_BLACK_WHITE.getId());
        generateThumb(this.scaledThumbBlackWhiteColorMix, EFFECT.BLACK_WHITE_COLOR_MIX.getId());
        generateThumb(this.scaledThumbBlackWhiteColorMixVignette, COLOR_MIX_VIGNETTE);
    }



    /**
     * Order matters: the spinner is hidden once the picture is shown, and the menu is refreshed
     * only after all six thumbnails exist. The unfiltered bitmap is shown with a null effect.
     */
    private void updateBitmap(Bitmap bitmap) {
        this.backupBitmap = bitmap;

        ImageViewAlpha mainImage = findViewById(R.id.fragmentEdicao);
        mainImage.setImageBitmap(bitmap, null);

        showWait(false);

        createThumbs(bitmap);

        if (this.currentFragment!=null && this.currentFragment instanceof FragmentMenuInferior)
            ((FragmentMenuInferior)currentFragment).updateMenu();

        // Forces a redraw of the main image with the new bitmap.
        mainImage.invalidate();
    }

    /**
     * Converts dp to pixels with the screen's display metrics; 8 dp at density 2.0 gives 16 px.
     */
    float getDp(float dp){
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * The decode target is the root view's measured size, which is why loadPicture runs from a
     * posted Runnable.
     */
    private void loadFromGallery(View rootView, Uri data) {
        try {
            CameraUtil util = new CameraUtil();

            // ref is handed to the loader here, unlike the save path, which passes null.
            Bitmap bitmap = util.loadStream(getContentResolver(), data, rootView.getMeasuredWidth(), rootView.getMeasuredHeight(), this.ref);
            updateBitmap(bitmap);
        } catch (Exception e) {
            showAlertDialog(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Same as loadFromGallery but decodes a file path; any failure ends in the alert dialog that
     * closes the activity.
     */
    private void loadFromCamera(String filePath, View rootView) {
        try {
            CameraUtil util = new CameraUtil();
            Bitmap bitmap = util.loadSample(filePath, rootView.getMeasuredWidth(), rootView.getMeasuredHeight(), this.ref);
            updateBitmap(bitmap);
        } catch (Exception ex) {
            ex.printStackTrace();
            showAlertDialog(ex.getMessage());
        }
    }

    /**
     * Not cancelable, so the only way out is OK, which finishes the activity; a failed load
     * therefore leaves the editor.
     */
    private void showAlertDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }


    public void onStart() {
        super.onStart();

    }

    public void onStop() {
        super.onStop();
    }


    /**
     * When permission is missing a request is started instead and onRequestPermissionsResult opens
     * the dialog after a grant.
     */
    public void evtSavePicture(View view) {
        System.out.println("EditionActivity.evtSavePicture");

        if (verifyStoragePermissions(this))
            showSaveOption();
    }

    /**
     * Decodes the original again, this time at the size picked in the save dialog, applies the
     * displayed effect, if any, with its own params, and writes a JPEG at quality 100 to the
     * gallery folder. It returns the file path. It expects one of the three intent sources,
     * because the decoded bitmap is dereferenced without checks.
     */
    public String saveOriginalBitmap(BitmapReference ref) throws Exception{
        Bundle extras = getIntent().getExtras();
        Bitmap bitmap = null;

        // The effect comes from the view, so the saved file matches what was last displayed, even
        // while a newer executeEffect call is still running.
        EFFECT currentEffect = ((ImageViewAlpha) findViewById(R.id.fragmentEdicao)).getCurrentEffect();

        /* carrega o arquivo original */
        System.out.println("EditionActivity.saveOriginalBitmap tamanho para salvar " + ref.getSaveWidth() + " x " + ref.getSaveHeight());

        if (extras != null && extras.getParcelable("uri") != null) {
            Uri uri = extras.getParcelable("uri");

            CameraUtil util = new CameraUtil();
            bitmap = util.loadStream(getContentResolver(), uri, ref.getSaveWidth(), ref.getSaveHeight(), null);
        }
        else if (extras != null && extras.containsKey("filePath")) {
            String filePath = extras.get("filePath").toString();

            bitmap = new CameraUtil().loadSample(filePath, ref.getSaveWidth(), ref.getSaveHeight(), null);
        }
        else if (getIntent().getData() != null) {
            Uri uri = getIntent().getData();

            System.out.println("EditionActivity.saveOriginalBitmap ref: " + ref);

            CameraUtil util = new CameraUtil();
            bitmap = util.loadStream(getContentResolver(), uri, ref.getSaveWidth(), ref.getSaveHeight(), null);
        }

        // A mutable ARGB_8888 copy is made because setPixels below needs a mutable bitmap and the
        // decoded one may not be.
        Bitmap effectCopy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = effectCopy.getWidth();
        int height = effectCopy.getHeight();

        System.out.println("EditionActivity.saveOriginalBitmap carregou bitmap " + width + " x " + height);

        // At 4000 x 3000 this array holds 12,000,000 ints.
        int totalArea = width * height;

        int[] pixels = new int[totalArea];

        effectCopy.getPixels(pixels, 0, width, 0, 0, width, height);

        // With no effect chosen yet, the picture is saved as it was loaded.
        if (currentEffect != null) {
            EffectPARAM param = currentEffect.getParam();

            NativeFilter.applyWithParams(pixels,
                    width,
                    height,
                    totalArea,
                    currentEffect.getId(),
                    param.param1,
                    param.param2,
                    param.param3,
                    param.param4,
                    param.param5,
                    param.param6);
        }

        effectCopy.setPixels(pixels, 0, width, 0, 0, width, height);

        /* depois de tudo feito, salva na galeria */
        CameraUtil util = new CameraUtil();
        String name = util.generateName();
        String path = util.getFinalPathFolder() + "/" + name + ".jpg";
        // mkdirs also returns false when the folder already exists, so the result is only logged.
        boolean result = new File(path).getParentFile().mkdirs();
        System.out.println("SEditionActivity.saveOriginalBitmap pasta criada : " + result + " , arquivo : " + path);
        // try-with-resources closes the stream even if compress throws; exceptions reach the
        // caller through the throws clause.
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            effectCopy.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The gallery is notified after the stream is closed, so the file is complete.
        util.notifyGallery(this, new File(path));
        return path;
    }

    /**
     * Shows the wait dialog and hands it with this activity to SaveTask, which runs on its own.
     */
    private void saveFile() {
        Dialog wait = new Dialog(this);
        wait.setContentView(R.layout.popup_wait);
        wait.setTitle("Enter your new email");

        wait.show();
        SaveTask task = new SaveTask(this, wait);
        task.execute();
    }

    /**
     * Rebuilds the size dialog on every open. Save size is reset to half on each open because the
     * radio listeners fire only on a change. For a 4000 x 3000 picture: normal 2000 x 1500, max
     * 4000 x 3000, min 1000 x 750; integer division truncates, so 4001 / 2 is 2000.
     */
    private void showSaveOption() {
        if (verifyStoragePermissions(this)) {
            System.out.println("EditionActivity.showSaveOption");
            System.out.println("EditionActivity.showSaveOption tamanho do bitmap original : " + ref.getWidth() + " x " + ref.getHeight());
            final Dialog openedPopup = new Dialog(this);
            openedPopup.requestWindowFeature(Window.FEATURE_NO_TITLE);

            //getting layout inflater
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialog = inflater.inflate(R.layout.save_size_option, null);

            openedPopup.setContentView(dialog);

            // Set after setContentView so the dialog spans the screen width.
            openedPopup.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            RadioButton radioNormal = dialog.findViewById(R.id.radioNormal);
            RadioButton radioMax = dialog.findViewById(R.id.radioMax);
            RadioButton radioMinimo = dialog.findViewById(R.id.radioMinimo);

            /* define o preset para a normal sempre */
            ref.setSaveWidth(ref.getWidth()/2);
            ref.setSaveHeight(ref.getHeight()/2);

            // Each listener acts only when its button becomes checked; the unchecked call for the
            // other button is ignored.
            radioNormal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    System.out.println("EditionActivity.onCheckedChanged radioNormal");
                    if (b) {
                        ref.setSaveWidth(ref.getWidth()/2);
                        ref.setSaveHeight(ref.getHeight()/2);
                    }

                }
            });

            radioMax.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    System.out.println("EditionActivity.onCheckedChanged radioMaximo");
                    if (b) {
                        ref.setSaveWidth(ref.getWidth());
                        ref.setSaveHeight(ref.getHeight());
                    }
                }
            });

            radioMinimo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    System.out.println("EditionActivity.onCheckedChanged radioMin");
                    if (b) {
                        ref.setSaveWidth(ref.getWidth()/4);
                        ref.setSaveHeight(ref.getHeight()/4);
                    }
                }
            });


            // Labels use the same divisions as the listeners, so the shown size is the one written
            // into ref.
            radioNormal.setText((ref.getWidth()/2) + " x " + (ref.getHeight()/2));
            radioMax.setText((ref.getWidth()) + " x " + (ref.getHeight()));
            radioMinimo.setText((ref.getWidth()/4) + " x " + (ref.getHeight()/4));

            //adding button click event
            dialog.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The size dialog is dismissed first, then the wait dialog from saveFile takes
                    // its place.
                    openedPopup.dismiss();
                    saveFile();
                }
            });


            openedPopup.show();
        }
    }

    static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Thumbnail-only id that generateThumb maps to BLACK_WHITE_COLOR_MIX with its own params.
     */
    private static int COLOR_MIX_VIGNETTE = 290;

    /**
     * Only the first grant result is checked; results follow the order of PERMISSIONS_STORAGE, so
     * index 0 is the read permission.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode==REQUEST_EXTERNAL_STORAGE) {
            if (grantResults != null && grantResults.length>0 && grantResults[0]== PackageManager.PERMISSION_GRANTED) {
                showSaveOption();
            }
        }
    }

    /**
     * Checks only write permission but requests both. False means a request was started, so the
     * caller must wait for onRequestPermissionsResult.
     */
    public static boolean verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int writePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
            return false;
        }

        return true;
    }

    /**
     * Filters a clone of backupBitmap in doInBackground and puts it on screen in onPostExecute on
     * the UI thread. With no backup bitmap the view keeps its image and only the spinner is
     * hidden. Each call starts its own task, so when calls overlap the last task to finish decides
     * the shown image.
     */
    public void executeEffect(EFFECT effect) {

        currentEffect = effect;

        showWait(true);

        new AsyncTask<Void, Void, Void>() {
            private Bitmap newBitmap;

            protected Void doInBackground(Void... av) {
                System.out.println("EditionActivity.doInBackground executando efeito " + String.valueOf(effect));
                if (backupBitmap != null) {
                    newBitmap = CameraUtil.cloneBitmap(backupBitmap, true);

                    int width = newBitmap.getWidth();
                    int height = newBitmap.getHeight();
                    int totalArea = width * height;

                    int[] pixels = new int[totalArea];
                    newBitmap.getPixels(pixels, 0, width, 0, 0, width, height);

                    // Unlike the thumbnails, the full image uses the params the effect carries,
                    // which the filter fragments can set.
                    EffectPARAM param = effect.getParam();

                    System.out.println("EditionActivity.doInBackground effect id : " + effect.getId() + " param : " + param);

                    NativeFilter.applyWithParams(pixels,
                            width,
                            height,
                            totalArea,
                            effect.getId(),
                            param.param1,
                            param.param2,
                            param.param3,
                            param.param4,
                            param.param5,
                            param.param6);

                    newBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                }
                return null;
            }

            protected void onPostExecute(Void v) {
                super.onPostExecute(v);

                if (newBitmap!=null) {
                    System.out.println("EditionActivity.onPostExecute fim do efeito tamanho do bitmap: " + newBitmap.getWidth() + "x" + newBitmap.getHeight());

                    /* atualiza a imagem principal com o efeito aplicado */
                    ImageViewAlpha mainImage = findViewById(R.id.fragmentEdicao);
                    // The effect is handed to the view with the bitmap; saveOriginalBitmap later
                    // asks the view for its current effect.
                    mainImage.setImageBitmap(newBitmap, effect);
                    mainImage.invalidate();
                }

                showWait(false);
            }
        }.execute();
    }

    /**
     * Uses the tapped label's text as the argument of the filter fragment, which goes on the back
     * stack.
     */
    public void evtBlackWhiteEmboss(View view) {
        TextView tv = (TextView)view;
        updateFragments(FragmentBlackWhiteEmboss.newInstance(tv.getText().toString()));
    }

    public void evtDramaticBlackWhite(View view) {
        TextView tv = (TextView)view;
        updateFragments(FragmentDramaticBlackWhiteFilter.newInstance(tv.getText().toString()));
    }

    public void evtOldPhoto(View view) {
        TextView tv = (TextView)view;
        updateFragments(FragmentOldPhotoFilter.newInstance(tv.getText().toString()));
    }

    public void evtDarkFilter(View view) {
        TextView tv = (TextView)view;
        updateFragments(FragmentDarkFilter.newInstance(tv.getText().toString()));
    }

    /**
     * Null until createThumbs has run for the loaded picture.
     */
    public Bitmap getScaledThumbBlackWhite() {
        return scaledThumbBlackWhite;
    }

    public Bitmap getScaledThumbOldPhoto() {
        return scaledThumbOldPhoto;
    }

    public Bitmap getScaledThumbBlackWhiteEmboss() {
        return scaledThumbBlackWhiteEmboss;
    }

    public Bitmap getScaledThumbDramaticBlackWhite() {
        return scaledThumbDramaticBlackWhite;
    }

    public EFFECT getCurrentEffect() {
        return currentEffect;
    }

    /**
     * Tries the market URI first; when no app handles it, ActivityNotFoundException falls back to
     * the store web page.
     */
    public void evtRateApp(View view) {
        try{
            System.out.println("EditionActivity.evtRateApp()");
            Uri marketUri =  Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
            System.out.println("ActivityAbout.evtRateApp() via google play");
            startActivity(goToMarketIntent);
        }
        catch(ActivityNotFoundException ex) {
            System.out.println("ActivityAbout.evtRateApp() via navegador");
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    @Override
    public void onBackPressed() {
        System.out.println("EditionActivity.onBackPressed");

        // An empty back stack means the menu fragment is showing, so leaving needs confirmation;
        // otherwise the title is reset and the last filter fragment is popped.
        if (getSupportFragmentManager().getBackStackEntryCount()==0)
            confirmReturn();
        else {
            UIUtil.setTitleBar(this, getTitle().toString());
            super.onBackPressed();
        }
    }

    /**
     * Discard shows the interstitial and closes through AdsUtil; cancel has no listener, so it
     * only dismisses the dialog.
     */
    private void confirmReturn() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(getString(R.string.dialog_return_main));
        alertDialog.setPositiveButton(getString(R.string.discard), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AdsUtil.showInterstitialAndClose(EditionActivity.this, intersticial);
            }
        });
        alertDialog.setNegativeButton(getString(R.string.cancel), null);
        alertDialog.show();
    }

    /**
     * Unlike the other handlers this casts to AppCompatTextView, so the tapped view must be one.
     */
    public void evtBlackWhiteColorMix(View view) {
        AppCompatTextView tv = (AppCompatTextView)view;
        updateFragments(FragmentBlackWhiteColorMixFilter.newInstance(tv.getText().toString()));
    }

    public void evtBlackWhiteColorMixVignette(View view) {
        AppCompatTextView tv = (AppCompatTextView)view;
        updateFragments(FragmentBlackWhiteColorMixVignetteFilter.newInstance(tv.getText().toString()));
    }

    /**
     * Null until createThumbs has run.
     */
    public Bitmap getScaledThumbBlackWhiteColorMixVignette() {
        return scaledThumbBlackWhiteColorMixVignette;
    }

    public Bitmap getScaledThumbBlackWhiteColorMix() {
        return scaledThumbBlackWhiteColorMix;
    }
}

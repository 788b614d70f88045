/*
 * Serves as the home screen. It restores share and camera state, styles the title, starts the ad
 * libraries and wires the camera, gallery, about and buy cards. If the app was opened with a
 * shared or viewed image, it forwards that image once to EditionActivity. Camera, gallery and
 * purchase flows leave through startActivityForResult and come back to onActivityResult, where the
 * request code picks the branch. A gallery result is forwarded as a URI, and a camera result as
 * the File kept in the static photoFile. A completed "ad_removal" purchase is persisted and the ad
 * views are cleared.
 */
package br.com.jalsavex.photo.blackwhite;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import br.com.jalsavex.photo.blackwhite.gallery.ActivityGallery;
import br.com.jalsavex.photo.blackwhite.inapp.InAppUtil;
import br.com.jalsavex.photo.blackwhite.util.AdsUtil;
import br.com.jalsavex.photo.blackwhite.util.CameraUtil;
import br.com.jalsavex.photo.blackwhite.util.Persistence;

import com.appbrain.AppBrain;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Request codes let onActivityResult tell results apart. These codes, RESULT_LOAD_GALLERY and
     * InAppUtil.BUY_ACTION must all differ from one another.
     */
    private static final int        SHARE_ITEM = 1889;
    private static final int        CAMERA_REQUEST = 1888;
    private static       int        RESULT_LOAD_GALLERY = 84;
    /**
     * The field is static and is also written to the saved state. The camera app runs while this
     * activity is in the background, and onActivityResult needs the target file afterwards.
     */
    private static       File       photoFile;
    private              InAppUtil  inapp;
    /**
     * Records that the incoming shared image was already forwarded. It is saved and restored so
     * that a re-created activity holding the same intent does not open the editor again.
     */
    private              boolean    shareInit = false;


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        System.out.println("MainActivity.onSaveInstanceState");
        if ( outState!=null ) {
            outState.putBoolean("shareInit",shareInit);
            // File is Serializable, so it can be stored directly in the bundle.
            outState.putSerializable("photoFile", photoFile);
        }
        super.onSaveInstanceState(outState);
    }




    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if ( savedInstanceState!=null ) {
            System.out.println("MainActivity.onRestoreInstanceState "+savedInstanceState.getBoolean("shareInit"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // State is restored before receiveOutsideImage is checked further down, so the shareInit
        // guard sees the saved value.
        if ( savedInstanceState!=null ) {
            shareInit = savedInstanceState.getBoolean("shareInit");
            photoFile = (File) savedInstanceState.getSerializable("photoFile");
        }

        // The window feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        TextView appTitle = findViewById(R.id.appTitle);

        // If the HTML title or the asset font fails, the error is only printed and the title keeps
        // its layout text.
        try {
            String html = "<font color='black'>Black</font> <font color='#666666'>a</font><font color='#888888'>n</font><font color='#eeeeee'>d</font> White";
            appTitle.setText(Html.fromHtml(html), TextView.BufferType.SPANNABLE);

            Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/LakkiReddy-Regular.ttf");
            appTitle.setTypeface(tf);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        AdsUtil.startTestDevices();




        // A failure here is printed and the rest of onCreate still runs.
        try {

            AppBrain.init(this);

            final View pnlMain = findViewById(R.id.pnlFreeApps);
            AppBrain.getAds().setOfferWallClickListener(this, pnlMain, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    System.out.println("MainActivity.onClick OFFERWALL");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        AppBrain.addTestDevice("TEST_DEVICE_ID");


        Uri outsideImage = receiveOutsideImage();
        // The guard makes the forward happen once per incoming intent, even across re-creation.
        if (outsideImage != null && shareInit == false) {

            // Passo imagem para direto para tela de processo de edicao...
            Bundle extras = new Bundle();
            extras.putParcelable("uri", outsideImage);
            Intent intent = new Intent(MainActivity.this, EditionActivity.class);

            intent.putExtras(extras);
            // The flag is set before launching, so onSaveInstanceState stores it while the editor
            // is open.
            shareInit = true;
            startActivityForResult(intent, SHARE_ITEM);

        }//receiveOutsideImage

        inapp = new InAppUtil();
        // When the purchase query reports ownership, the native ad container is emptied and the
        // buy card is hidden.
        inapp.start(this, new InAppUtil.SearchListener() {
            @Override
            public void boughtItem(boolean has) {

                if (has) {
                    System.out.println("MainActivity.boughtItem removendo publicidade pela consulta");
                    final ViewGroup pnlCompactAds = findViewById(R.id.fl_adplaceholder);
                    pnlCompactAds.removeAllViews();
                    findViewById(R.id.cardBuyAds).setVisibility(View.GONE);
                }
            }
        });

        // The stored purchase flag hides the buy card at once, without waiting for the
        // asynchronous query. Test devices keep the card visible.
        if (Persistence.isAdPurchase(this) && AdsUtil.isFirebaseTestDevice(this) == false) {
            findViewById(R.id.cardBuyAds).setVisibility(View.GONE);
        }


        // On test devices the buy card gets no click listener.
        if (AdsUtil.isFirebaseTestDevice(this) == false) {
            findViewById(R.id.cardBuyAds).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        inapp.buyItem(MainActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        findViewById(R.id.cardCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evtOpenCamera(v);
            }
        });
        findViewById(R.id.cardGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evtOpenGallery(v);
            }
        });
        findViewById(R.id.cardAbout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evtAboutUs(v);
            }
        });




        // Native ads load only when no purchase is stored and the device is not a test device,
        // which is the opposite of the condition that hides the buy card.
        if (!Persistence.isAdPurchase(this) && AdsUtil.isFirebaseTestDevice(this)==false) {

            MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

            String UNIT_ID = "ca-app-pub-0000000000000000/0000000001";
                AdsUtil.loadUnifiedNativeAd(UNIT_ID, findViewById(R.id.fl_adplaceholder), this);

        }
    }




    /**
     * Returns the image from a SEND or VIEW intent whose MIME type starts with "image/".
     * EXTRA_STREAM is checked first, then the intent data. For example, ACTION_SEND with type
     * "image/jpeg" and a stream extra returns that stream URI. Any other action, a null type, a
     * non-image type, or an exception yields null.
     */
    private Uri receiveOutsideImage() {

        try {
            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();
            System.out.println("MainActivity.receiveOutsideImage() action |" + action + "| ; type |" + type + "|");

            boolean catched = Intent.ACTION_SEND.equals(action) || Intent.ACTION_VIEW.equals(action);
            System.out.println("MainActivity.receiveOutsideImage intent : " + catched);
            if (catched && type != null) {

                if (type.startsWith("image/")) {
                    Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    if (uri != null) {
                        return uri;
                    }

                    if (intent.getData() != null) {
                        return intent.getData();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public void evtOpenCamera(View v) {
        // When this check returns false, nothing opens here. The camera is opened later by
        // onRequestPermissionsResult once the storage request is granted.
        if (EditionActivity.verifyStoragePermissions(this)) {

            openCamera();

        }
    }


    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app handles image capture, the method does nothing.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // photoFile must be set before the camera starts, because onActivityResult reads it.
            photoFile = new CameraUtil().generateFile();

            // The authority is the package name plus ".provider", and it must match the
            // FileProvider declared for the app.
            Uri photoURI = FileProvider.getUriForFile(this,
                    getPackageName() + ".provider",
                    photoFile);

            // Write and read access is granted to every activity that can handle the intent,
            // because the user may pick any of them.
            final List<ResolveInfo> camList = getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo resInfo : camList) {
                String packageName = resInfo.activityInfo.packageName;
                grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(takePictureIntent, CAMERA_REQUEST);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // If request is cancelled, the result arrays are empty.
        if (requestCode == EditionActivity.REQUEST_EXTERNAL_STORAGE) {
            // Only the first grant result is checked.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            }
        }

    }


    public void evtRateUs(View v) {
        evtRateApp(v);
    }

    /**
     * Tries the market: scheme first. If no app handles it, the ActivityNotFoundException branch
     * opens the web page instead.
     */
    public void evtRateApp(View v) {
        try {
            System.out.println("MainActivity.evtRateApp()");
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            System.out.println("MainActivity.evtRateApp() via google play");
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            System.out.println("MainActivity.evtRateApp() via navegador");
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    public void evtAboutUs(View v) {
        System.out.println("MainActivity.evtAboutUs");
        startActivity(new Intent(this, AboutActivity.class));
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {

        // inapp is still null if onCreate did not reach the point where it is created.
        if (inapp != null) {
            inapp.destroy(this);
        }
        super.onDestroy();
    }


    /**
     * If the system has no picker for ACTION_PICK, the app's own ActivityGallery is used, under
     * the same request code.
     */
    public void evtOpenGallery(View v) {
        try {
            Intent i = new Intent(
                    Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, RESULT_LOAD_GALLERY);
        } catch (android.content.ActivityNotFoundException ifNotHtc) {
            ifNotHtc.printStackTrace();
            Intent intent = new Intent(this, ActivityGallery.class);
            startActivityForResult(intent, RESULT_LOAD_GALLERY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("MainActivity.onActivityResult resultCode : " + resultCode + " requestCode : " + requestCode);

        if (requestCode == InAppUtil.BUY_ACTION) {
            if (data != null) {
                // RESPONSE_CODE defaults to 0 when the extra is absent. It is only logged.
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                System.out.println("MainActivity.onActivityResult responsecode " + responseCode);
                System.out.println("MainActivity.onActivityResult purchaseData " + purchaseData);
                System.out.println("MainActivity.onActivityResult dataSignature " + dataSignature);

                if (resultCode == RESULT_OK) {
                    try {
                        // A JSON error is printed, and in that case no purchase is stored and the
                        // ads stay.
                        JSONObject jo = new JSONObject(purchaseData);
                        String sku = jo.getString("productId");

                        // Only this product ID stores the purchase flag and removes the ad views.
                        // Other products are only logged.
                        if (sku.equals("ad_removal")) {
                            
                            Persistence.storeAdPurchase(this, true);
                            
                            final ViewGroup pnlCompactAds = findViewById(R.id.fl_adplaceholder);
                    		pnlCompactAds.removeAllViews();
                            
                            findViewById(R.id.cardBuyAds).setVisibility(View.GONE);

                            System.out.println("MainActivity.onActivityResult removendo publicidade apos comprar");
                        }

                        System.out.println("MainActivity.onActivityResult voce comprou " + sku);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The picked image URI is passed to the editor as intent data.
        if (requestCode == RESULT_LOAD_GALLERY && resultCode == Activity.RESULT_OK && data != null) {
            System.out.println("MainActivity.onActivityResult resultCode : " + resultCode);

            Intent intent = new Intent(this, EditionActivity.class);
            intent.setData(data.getData());
            startActivity(intent);
        }

        // The photo location comes from photoFile, which was set in openCamera or restored from
        // saved state, not from the result intent.
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {

            System.out.println("MainActivity.onActivityResult() vai iniciar a edicao por camera");
            File f = photoFile;
            if (f != null) {


                System.out.println("MainActivity.onActivityResult() " + f);

                //notifica o sistema que a camera gerou uma imagem
                CameraUtil cu = new CameraUtil();
                // The media gallery is told about the new file before editing starts.
                cu.notifyGallery(this, f);

                Intent intent = new Intent(this, EditionActivity.class);
                // The File is sent as a Serializable extra under the key "filePath".
                intent.putExtra("filePath", f);
                startActivity(intent);

            } else {
                System.out.println("MainActivity.onActivityResult() figura solicitada nao foi encontrada");
            }

        }


    }

}

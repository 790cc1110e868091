/*
 * Shows the finished photo and lets the user save it, share it, move on to the end screen, or ask
 * for a print. onCreate decodes the photo file into currentResult, wires one listener to six
 * buttons, and starts an ImageUpload thread. That thread posts the photo to the server and keeps
 * the returned key in currImageKey. The print dialog's submit button starts a sendPrintRequest
 * thread, which sends that key with the typed name. A print request can only succeed after the
 * upload has stored a key.
 */
package zendevia.org.twapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SharingActivity extends BaseActivity {
    
    public SharingActivity(){
        // The listener is built in the constructor but wired to buttons only in onCreate, which
        // passes it to assignOnClick with six button ids. Every button on this screen goes through
        // this one switch on the view id.
        clickButton = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                case R.id.next_button:
                    Intent it = new Intent(thisActivity,  GameEndActivity.class);
                    startActivityHere(it);
                    break;
                case R.id.save_button:
                    // The whole copy runs on the UI thread between showBusy and hideBusy, and both
                    // the success path and the failure path reach hideBusy.
                    showBusy();
                    // This is the same photo file that onCreate decodes and ImageUpload sends.
                    File f = CommonUtil.newPhotoFile(255);
                    
                    File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    File imageFolder = new File(pictures, "ZendeVia");

                    // mkdirs also creates any missing parent folder on the first save. If the
                    // folder still cannot be made, opening the output stream throws and the
                    // failure toast shows.
                    if (!imageFolder.exists()){
                        imageFolder.mkdirs();
                    }
                    // The name is fixed to the app name, so each save overwrites the previous copy
                    // in the ZendeVia folder.
                    File imageFileName = new File(imageFolder, getString(R.string.app_name) + ".jpg");
                    
                    // Both streams are closed however the copy ends.
                    try(FileInputStream in = new FileInputStream(f);
                        FileOutputStream out = new FileOutputStream(imageFileName)){
                        // The copy works in 4096-byte chunks, and read returns -1 at end of file,
                        // which ends the loop. A 10000-byte file takes three reads, of 4096, 4096
                        // and 1808 bytes.
                        byte[] buf = new byte[4096];
                        int len;
                        while ((len = in.read(buf)) > 0) {
                          out.write(buf, 0, len);
                        }
                        in.close();
                        out.close();

                        // The media-scanner broadcast lets the gallery list the new copy without
                        // waiting for a full rescan.
                        galleryAddPic(imageFileName);
                        Toast.makeText(thisActivity, "圖片已儲存", Toast.LENGTH_LONG).show();
                    }catch(Exception e){
                        Toast.makeText(thisActivity, "圖片未能儲存", Toast.LENGTH_LONG).show();
                    }
                    hideBusy();
                    break;
                case R.id.share_button:
                    sendShare();
                    break;
                case R.id.print_button:
                    showInputDialog();
                    break;
                case R.id.close_dialog_button:
                    findViewById(R.id.popup_input).setVisibility(View.GONE);
                    break;
                case R.id.submit_button:
                    // An empty name stops here with a prompt and no busy indicator. Otherwise the
                    // busy indicator stays up until sendPrintRequest hides it on its success or
                    // failure path.
                    if (((EditText)findViewById(R.id.ed_user_name))
                            .getText().length()==0){
                        Toast.makeText(thisActivity, "請輸入名稱，以便工作人員找尋", Toast.LENGTH_LONG).show();
                    }else{
                        showBusy();
                        // The request runs off the UI thread. The name and the stored Clothes
                        // choice, which is 0 if never saved, are read here on the UI thread and
                        // handed to the runnable.
                        Thread t = new Thread(new sendPrintRequest(
                                ((EditText)findViewById(R.id.ed_user_name)).getText().toString(), 
                                pref.getInt("Clothes", 0)));
                        t.start();
                    }
                    break;
                }
            }
        };
    }
    
    /**
     * Runs only if onCreate decoded a bitmap. On a "success" reply it stores the returned key in
     * currImageKey, which later print requests send; any other outcome shows the failure toast.
     */
    private class ImageUpload implements Runnable{
        public void run(){
            // Nothing is uploaded if onCreate found no photo to decode.
            if (currentResult!=null){
                File f = CommonUtil.newPhotoFile(255);
                // A missing file ends the thread quietly, with no toast.
                if (f.exists()){
                    try{
                        FileInputStream fin = new FileInputStream(f);
                        // The array is sized from available() and filled by a single read call.
                        int byteSize = fin.available();
                        byte[] bytes = new byte[byteSize];
                        
                        fin.read(bytes);
                        fin.close();
                        
                        List<String> myParams = new ArrayList<String>();
                        myParams.add("clothes=" + pref.getInt("Clothes", 0));
                        
                        // Sends the photo bytes under the field name imageFile, with the Clothes
                        // choice as an extra parameter, to the insert_record module of SERVER_URL.
                        String retVal = doPostUpload(SERVER_URL + "?module=/insert_record/", myParams, "imageFile", bytes);
                        Log.v("HERE", "HERE " + retVal);
                        // An empty or non-success reply leaves currImageKey "" and falls through to
                        // the failure toast.
                        if (retVal.length()>0){
                            JSONObject json = new JSONObject(retVal);
                            if (json.getString("status").equals("success")){
                                // keep the key for a later print request
                                currImageKey = json.getString("key");
                                return;
                            }
                        }
                    }catch(Exception e){
                    }
                    // The thread reaches this toast on an empty reply, a non-success status, a
                    // reply that is not JSON or has no status, or any exception while reading or
                    // posting.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(thisActivity, "不能上傳，請檢查你的網絡連線。", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }
    }
    
    /**
     * Sends one print request for the name typed in the dialog. It then returns to the UI thread
     * to close the dialog with a success toast or to show the network failure toast. Both paths
     * call hideBusy.
     */
    private class sendPrintRequest implements Runnable {
        private String username = "";
        private int clothes = 0;
        
        public sendPrintRequest(String name, int clothes){
            username = name;
            this.clothes = clothes;
        }
        
        public void run(){
            try{
                List<String> myParams = new ArrayList<String>();
                myParams.add("name=" + username);
                // Empty until ImageUpload has stored a key. Without one no request is sent, and
                // the failure toast below shows.
                myParams.add("key=" + currImageKey);
                myParams.add("clothes=" + clothes);
                String retVal = currImageKey.length()>0 ? doPost(SERVER_URL + "?module=/require_print/", myParams) : "";
                if (retVal.length()>0){
                    Log.v("HERE", "HERE = " + retVal);
                    
                    // A reply that is not JSON, or that has no status field, throws here, and the
                    // catch falls through to the failure toast.
                    JSONObject json = new JSONObject(retVal);
                    String status = json.getString("status");
                    if (status.equals("success")){
                        runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                hideBusy();
                                findViewById(R.id.popup_input).setVisibility(View.GONE);
                                Toast.makeText(thisActivity, "已經成功上傳，請與工作人員安排編印。", Toast.LENGTH_LONG).show();
                            }
                        });
                        return;
                    }
                    
                }
            }catch(Exception e){
                
            }
            runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    hideBusy();
                    Toast.makeText(thisActivity, "不能上傳，請檢查你的網絡連線。", Toast.LENGTH_LONG).show();
                }
            });
        }
    }
    
    /**
     * Decoded once in onCreate; ImageUpload only checks it for null.
     */
    private Bitmap currentResult = null;
    private View.OnClickListener clickButton;
    /**
     * Written by the ImageUpload thread and read by sendPrintRequest threads.
     */
    private String currImageKey = "";
    /**
     * The base address for both server modules, read from the twapp.server system property or a
     * built-in default. Each request appends a ?module= query to it.
     */
    private final String SERVER_URL = System.getProperty("twapp.server", "https://sharing-server.example/mobile/");
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharing);
        // The visibility changes below need the layout to be inflated first.
        baseSetup();
        
        findViewById(R.id.right_ribbon_00).setVisibility(View.GONE);
        findViewById(R.id.right_ribbon_01).setVisibility(View.GONE);
        findViewById(R.id.right_ribbon_02).setVisibility(View.VISIBLE);
        findViewById(R.id.left_ribbon).setVisibility(View.GONE);
        findViewById(R.id.menu_button).setVisibility(View.GONE);
        findViewById(R.id.top_title_panel).setVisibility(View.GONE);
        // onCreate runs on the UI thread, so runOnUiThread runs this body at once, not later.
        runOnUiThread(new Runnable(){
            @Override
            public void run(){
                File f = CommonUtil.newPhotoFile(255);
                if (f.exists()){
                    // The decoded bitmap is kept in currentResult so the upload thread started
                    // below can tell whether a photo exists.
                    currentResult = BitmapFactory.decodeFile(f.getAbsolutePath());
                    ((ImageView)findViewById(R.id.result_image)).setImageBitmap(currentResult);
                }
                
                int[] ids = new int[]{
                        R.id.next_button,
                        R.id.save_button,
                        R.id.share_button,
                        R.id.print_button,
                        R.id.close_dialog_button,
                        R.id.submit_button
                };
                assignOnClick(findViewById(android.R.id.content), ids, clickButton);
                
                // The upload starts only after currentResult is set. A recreated activity starts a
                // new upload with a fresh, empty key.
                Thread t = new Thread(new ImageUpload());
                t.start();
            }
        });
         
    }
    
    private void showInputDialog(){
        ((EditText)findViewById(R.id.ed_user_name)).setText("");
        findViewById(R.id.popup_input).setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onBackPressed() {
        //Do Nothing
    }
    
    /**
     * Asks the media scanner to index the file at f so that it appears in gallery apps.
     */
    private void galleryAddPic(File f) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        thisActivity.sendBroadcast(mediaScanIntent);
    }

    private void sendShare(){
        try{
            // Shares the original photo file, not the copy made by the save button. Any exception
            // leaves the screen unchanged, with no message.
            File f = CommonUtil.newPhotoFile(255);
            
            Intent shareIntent = new Intent();
    		shareIntent.setAction(Intent.ACTION_SEND);
    		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
    		shareIntent.setType("image/jpeg");
    		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    		startActivity(Intent.createChooser(shareIntent, "分享"));
        }catch(Exception e){
        }
    }
    
}

/*
 * Start-up gate that checks runtime permissions before moving on to Introducing. On API 23 and
 * above it lists four permissions, drops those already granted, and if any remain shows a dialog
 * whose button uses PermissionRequestListener. Otherwise, and always below API 23, it goes
 * straight to openIntroducing. For request code 1, onRequestPermissionsResult opens Introducing
 * only if no result is a denial; otherwise it shows a toast naming the first denied permission and
 * closes.
 */
package ml.vnedu.exscanner.SMajor;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

import ml.vnedu.exscanner.R;

import android.support.v7.app.AlertDialog;
import unnamed.BaseActivity;
import unnamed.PermissionRequestListener;

public class RequiringPermission extends BaseActivity {
    /**
     * Read once when the class loads; it holds the same value as Build.VERSION.SDK_INT.
     */
    public static final int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * Finishing after the start keeps this screen off the back stack.
     */
    public void openIntroducing(){
        Intent i = new Intent(RequiringPermission.this, Introducing.class);
        startActivity(i);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API 21 and above the window is allowed to draw the system bar backgrounds.
        if (Build.VERSION.SDK_INT >= 21) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        setContentView(R.layout.activity_requiring_permission);

        // Becomes true only when at least one of the listed permissions is still missing.
        boolean ok = false;
        if(sdkVersion>=23){
            ArrayList<String> permissions = new ArrayList<String>(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.INTERNET));

            // checkSelfPermission exists only from API 23 (M), so each check is guarded by the
            // version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED)
                permissions.remove(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED)
                permissions.remove(Manifest.permission.READ_EXTERNAL_STORAGE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED)
                permissions.remove(Manifest.permission.CAMERA);

            // INTERNET is a normal permission granted at install, so it is normally removed here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.INTERNET)
                    == PackageManager.PERMISSION_GRANTED)
                permissions.remove(Manifest.permission.INTERNET);

            // For example, if only the camera is missing the list has size 1 and the dialog is
            // shown.
            if(permissions.size()>0){
                ok = true;
            }
        }
        if(ok){

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(getResources().getString(R.string.alert_request_permission_title));
            alertDialog.setIcon(R.drawable.ic_help);
            alertDialog.setMessage(getResources().getString(R.string.alert_request_permission_title_message));
            alertDialog.setCancelable(true);
            alertDialog.setPositiveButton(getResources().getString(R.string.alert_request_permission_title_button),new PermissionRequestListener(this));
            alertDialog.create();
            alertDialog.show();
        }else{
            openIntroducing();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // A null result array skips to the final finish, while an empty array runs no loop
                // pass and opens Introducing.
                if (grantResults == null) break;
                for(int i=0;i<grantResults.length;i++){
                    if(grantResults[i]!= PackageManager.PERMISSION_GRANTED){
                        // Only the first denied permission is named before the activity closes.
                        Toast.makeText(getApplicationContext(), "Permission: "+permissions[i] + " is denied", Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                }
                openIntroducing();
                break;

        }
        // Every path through this method ends the activity, including request codes other than 1.
        finish();
    }
}

/*
 * Shows a splash screen that gathers runtime permissions before opening the main menu. onCreate
 * installs a listener that starts MainMenuActivity and finishes this screen, then asks
 * permissionCheck whether a request was sent. If none was sent, a splashhandler posted on a
 * Handler makes the same move after two seconds. If one was sent, onRequestPermissionsResult
 * decides between calling the listener, asking again or offering the settings screen. Each route
 * that opens the main menu finishes this activity, so it does not stay on the back stack.
 */
package com.gt.android.BTServiceSBongo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Window;

public class LoadingActivity  extends Activity {

    private static final String TAG = "LoadingActivity";

    private Handler handler;
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult ignores any callback
     * that carries a different code.
     */
    private final int PERMISSION_REQUEST = 1000;
    /**
     * Always requested together as one array, so a single missing permission sends all five to
     * requestPermissions.
     */
    private static final String[] NEEDED_PERMISSIONS = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Reached only from onRequestPermissionsResult, when the last entry of grantResults is
     * granted.
     */
    public PermissionCheckListener permissionCheckListener;
    public interface PermissionCheckListener {
        void permissionCheckFinish();
    }

    public void setPermissionCheckListener(PermissionCheckListener permissionCheckListener) {
        this.permissionCheckListener = permissionCheckListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//타이틀 바를 없애기 위한 부분입니다.
        setContentView(R.layout.activity_loading);

        // Registered before permissionCheck runs, so the field is set by the time any permission
        // result can arrive.
        setPermissionCheckListener(new PermissionCheckListener() {
            @Override
            public void permissionCheckFinish() {
                startActivity(new Intent(getApplication(), MainMenuActivity.class));
                LoadingActivity.this.finish();
            }
        });

        //퍼미션 check
        boolean isPermsionNeeded = permissionCheck(NEEDED_PERMISSIONS);

        // A true result means a permission request is in progress and the move to the main menu
        // waits for onRequestPermissionsResult; only when nothing was requested does the timed
        // splash run.
        if(!isPermsionNeeded) {
            handler = new Handler();
            // The no-argument Handler uses the looper of the thread running onCreate, the main
            // thread, so splashhandler runs there after 2000 ms.
            handler.postDelayed(new splashhandler(), 2000); // 2초 후 실행
        }

    }

    /**
     * Returns true once a request has been sent and false when nothing was asked. Below API 23 it
     * returns false at once without checking. On newer systems it stops at the first denied
     * permission and requests the whole array; for example, if only the third entry is denied, the
     * loop requests all five and returns at i = 2.
     */
    public boolean permissionCheck(String[] permissions){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            for(int i = 0; i<permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(this, permissions[i])
                        == PackageManager.PERMISSION_DENIED) {

                    ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST);

                    return true;
                }
            }

        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_REQUEST) {

            Log.e(TAG, "\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u0235\u0230\ufffd\ufffd\ufffd \u022e\ufffd\ufffd\ufffd\u063e\ufffd\ufffd\u0474\ufffd..");

            // Walks the results in order and stops at the first denial. With five results all
            // granted, the check at i = 4 sees length 5 == i + 1 and hands off to the listener.
            // With granted then denied, it handles the denial at index 1 and returns.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 퍼미션이 승인되었는지 검사한다
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Log.w(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u00b6\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd ??? " + permissions[i]);

                        if (grantResults.length == i+1) {
                            Log.e(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u033d\ufffd\ufffd\ufffd \ufffd\u0470\ufffd\ufffd\ufffd \ufffd\ufffd\u01bc\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\u03f5\ufffd\ufffd\ufffd \ufffd\u0474\ufffd...");
                            permissionCheckListener.permissionCheckFinish();
                        }

                    } else {

                        Log.w(TAG, "\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd ??? " + permissions[i]);

                        // True when the user declined but did not choose never to be asked again;
                        // the whole array is then requested once more and this callback runs again
                        // with the new answers.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                            Log.e(TAG, "\ufffd\ufffd\ufffd\ufffd\u06b0\ufffd \ufffd\u067d\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\u02b1\u2fe1 \u00fc\u0169\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\u02b0\ufffd, \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u0337\ufffd\ufffd\ufffd \ufffd\u05b4\ufffd \ufffd\ufffd\ufffd");
                            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST);

                            return;

                        } else {

                            Log.e(TAG, "\ufffd\ufffd\ufffd\ufffd\u06b0\ufffd \ufffd\u067d\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\u02b1\u2fe1 \u00fc\u0169\ufffd\u03f0\ufffd, \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u0337\ufffd\ufffd\ufffd \ufffd\u05b4\ufffd \ufffd\ufffd\ufffd.");

                            // In the other case no system prompt will appear, so the user is
                            // offered the app's settings page or closing the app, and
                            // setCancelable(false) means only one of the two buttons dismisses the
                            // dialog.
                            new AlertDialog.Builder(this)
                                    .setMessage(R.string.permission_denied)
                                    .setNeutralButton(R.string.permission_settings, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //권한설정 창을 띄운다.
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            // The package: URI points the details screen at this
                                            // app's own entry.
                                            intent.setData(Uri.parse("package:" + getPackageName()));
                                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                            startActivity(intent);

                                            // The activity closes after launching settings;
                                            // granting permissions there takes effect only when
                                            // the app is started again and onCreate repeats the
                                            // check.
                                            finish();

                                        }
                                    })
                                    .setPositiveButton(R.string.btn_ok,new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,int which){
                                            finish();
                                        }
                                    })
                                    .setCancelable(false)
                                    .create()
                                    .show();


                            return;

                        }
                    }
                }

            }
        }

    }// onRequestPermissionsResult()


    /**
     * Left empty so the back key cannot close the splash while the permission check or the timer
     * is pending.
     */
    @Override
    public void onBackPressed() {
        //백버튼 제거
    }

    /**
     * Runnable posted by onCreate when no permission request is pending; it makes the same move to
     * MainMenuActivity as the listener.
     */
    class splashhandler implements Runnable{

        public void run() {
            startActivity(new Intent(getApplication(), MainMenuActivity.class)); // 로딩이 끝난후 이동할 Activity
            LoadingActivity.this.finish(); // 로딩페이지 Activity Stack에서 제거
        }
    }

}

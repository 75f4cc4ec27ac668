/*
 * Has no layout of its own: creating it opens the system gallery picker at once. A picked image is
 * shrunk by `PicUtils`, written to head.png, and posted to `users/avatar/` with the session
 * cookie. The screen closes on a cancelled pick or on a successful upload; it stays open after a
 * network error or a rejected upload.
 */
package com.belnelia.app.carsharing.Mydomain;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belnelia.app.carsharing.CommonPara;
import com.belnelia.app.carsharing.MainApplication;
import com.belnelia.app.carsharing.base.BaseTitleActivity;
import com.belnelia.app.carsharing.custom.StandardMultipartUploadRequest;
import com.belnelia.app.carsharing.util.ComParameter;
import com.belnelia.app.carsharing.util.PicUtils;
import com.belnelia.app.carsharing.util.StringUtil;
import com.belnelia.app.carsharing.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 更换头像: pick a local picture, keep a small copy as head.png, where
 * MyDomain.getImageToHead reads it, and upload it as the user's avatar.
 */
public class HeadPortrait extends BaseTitleActivity {

    /**
     * 1 once a new head.png is saved: MyDomain then shows that file instead of the server's avatar.
     */
    public static int IMAGE_FLAG = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleFragment.setTitleName("更换头像");
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The result arrives in `onActivityResult` under `CHOOSE_FROM_LOCAL`.
        startActivityForResult(pick, ComParameter.CHOOSE_FROM_LOCAL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Another request code, a cancelled pick, or missing data closes the screen with nothing
        // saved or sent.
        if (requestCode != ComParameter.CHOOSE_FROM_LOCAL || resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }
        byte[] head = PicUtils.getSmallBitmap(getPicturePath(data.getData()));
        File headFile = new File(Environment.getExternalStorageDirectory() + "/meida/images/accounts/avatars/head.png");
        // Creates any missing folders on the path; the returned boolean is not checked.
        headFile.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(headFile);
            out.write(head);
            out.close();
            // Set only after the bytes are written and the stream is closed. After an
            // `IOException` the flag keeps its old value, but the upload below still runs.
            IMAGE_FLAG = 1;
        } catch (IOException e) {
            e.printStackTrace();
        }
        uploadHead(head);
    }

    /**
     * The file behind a gallery content Uri, or the path of a file Uri.
     */
    private String getPicturePath(Uri uri) {
        // Asks the content resolver for the DATA column. When the query gives no cursor, the Uri's
        // own path is used, as for a file Uri.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        cursor.moveToFirst();
        String path = cursor.getString(0);
        cursor.close();
        return path;
    }

    private void uploadHead(byte[] head) {
        // Read once, when the request is built; `getHeaders` sends this captured value.
        final String cookieMsgCode = ((MainApplication) getApplication()).getCookie();
        StandardMultipartUploadRequest request = new StandardMultipartUploadRequest(Request.Method.POST,
                CommonPara.URL + "users/avatar/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only `UPDATE_USER_PIC_SUCCESS` closes the screen. Any other status hands the
                    // server's message to `StringUtil.judgeMessage`, and a body that is not JSON
                    // is only logged.
                    if (jsonObject.getInt("status") == ComParameter.UPDATE_USER_PIC_SUCCESS) {
                        ToastUtil.showToastInfo(HeadPortrait.this, "头像上传成功");
                        finish();
                    } else {
                        StringUtil.judgeMessage(HeadPortrait.this, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToastInfo(HeadPortrait.this, "网络连接异常");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", cookieMsgCode);
                return headers;
            }
        };
        // Sends the same shrunk bytes that were saved, as part "avatar" with file name head.png.
        request.addFile("avatar", "head.png", head);
        ((MainApplication) getApplication()).getRequestQueue().add(request);
    }
}
